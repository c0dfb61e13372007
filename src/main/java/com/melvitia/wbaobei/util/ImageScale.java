package com.melvitia.wbaobei.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 按尺寸缩小读入图片 */
public class ImageScale {

	private static final int MAX_SIDE = 800;

	public static Bitmap decodeSampledBitmapFromResource(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
