/*
 * All the setters fill one ShareParams object. show passes that same object to the platform when
 * the share runs.
 */
package com.melvitia.wbaobei.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 快捷分享：收集分享内容，show() 后在主线程分享到 {@link #PLATFORM}（不显示平台九宫格）。
 * 回调在分享执行时才读取，所以 show() 之后再 setCallback 也有效，且回调在主线程上。
 */
public class OnekeyShare {
	/**
	 * The ShareSDK platform name, looked up each time show runs.
	 */
	private static final String PLATFORM = "Wechat";

	private final Platform.ShareParams params = new Platform.ShareParams();
	private PlatformActionListener callback;

	/** 授权时不使用客户端SSO；此处没有客户端可用，无需处理 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) { params.setTitle(title); }
	public void setTitleUrl(String titleUrl) { params.setTitleUrl(titleUrl); }
	public void setText(String text) { params.setText(text); }
	public void setImageUrl(String imageUrl) { params.setImageUrl(imageUrl); }
	public void setUrl(String url) { params.setUrl(url); }
	public void setComment(String comment) { params.setComment(comment); }
	public void setSite(String site) { params.setSite(site); }
	public void setSiteUrl(String siteUrl) { params.setSiteUrl(siteUrl); }

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(final Context context) {
		// Posting to the main looper lets show be called from any thread. The share runs after the
		// current main-thread task, so params and callback set right after show on the main thread
		// are still used.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform platform = ShareSDK.getPlatform(context, PLATFORM);
				// The callback is passed as stored, so it is null when setCallback was never
				// called.
				platform.setPlatformActionListener(callback);
				platform.share(params);
			}
		});
	}
}
