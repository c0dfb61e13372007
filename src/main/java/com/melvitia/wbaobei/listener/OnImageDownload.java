/*
 * Declares one callback handed the downloaded bitmap, its URL and the ImageView it belongs to.
 */
package com.melvitia.wbaobei.listener;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {

	public void onDownloadSucc(Bitmap bitmap, String url, ImageView imageView);
}
