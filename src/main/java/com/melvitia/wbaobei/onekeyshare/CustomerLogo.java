/*
 * Groups two bitmaps, a label and a click listener as public mutable fields for one custom share
 * entry.
 */
package com.melvitia.wbaobei.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
* 定制化的图标
*/
public class CustomerLogo {
	public Bitmap enableLogo;// 正常情况的图标
	public Bitmap disableLogo;// 不可用时的图标
	public String label;// 分享的文字
	public View.OnClickListener listener;// 自定义的事件响应器
}
