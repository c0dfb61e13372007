package com.melvitia.wbaobei.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 图片与尺寸工具 */
public class ImageUtils {

	public static int dp2px(int dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 第position项的默认图片 */
	public static Bitmap getBitmap(Context context, int resId, int position) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** 按名字找drawable */
	public static int getResource(String name, Context context) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
