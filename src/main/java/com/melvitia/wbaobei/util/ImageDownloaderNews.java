package com.melvitia.wbaobei.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.melvitia.comm.UserInfoBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.listener.OnImageDownload;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * 后台下载图片，存为 PIC_PATH_NEWS + key，在UI线程回调 onDownloadSucc(bitmap, key, imageView)
 */
public class ImageDownloaderNews {

	/** 正在下载的key，同一key不重复下载 */
	private final Set<String> loading = new HashSet<String>();

	public void imageDownload(final String url, final ImageView imageView, final String key,
			final Activity activity, final OnImageDownload download) {
		synchronized (loading) {
			if (!loading.add(key)) {
				return;
			}
		}
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				InputStream in = null;
				FileOutputStream fos = null;
				try {
					in = new URL(Connection.resource(url)).openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					in.close();
					byte[] data = out.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null) {
						new File(folder()).mkdirs();
						fos = new FileOutputStream(folder() + key);
						fos.write(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					closeQuietly(in);
					closeQuietly(fos);
				}
				final Bitmap result = bitmap;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						synchronized (loading) {
							loading.remove(key);
						}
						// 失败时不回调，避免列表刷新后再次下载
						if (result != null) {
							download.onDownloadSucc(result, key, imageView);
						}
					}
				});
			}
		}.start();
	}

	/** 下载文件存放的目录 */
	protected String folder() {
		return UserInfoBean.PIC_PATH_NEWS;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
