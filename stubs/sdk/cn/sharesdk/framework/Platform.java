// Stand-in for ShareSDK's Platform: there is no social network to post to here, so share()
// logs the content and reports the share as completed to the listener, on the calling thread.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		Log.i("ShareSDK", name + " share: " + params.toMap());
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.toMap()));
		}
	}

	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String v) { params.put("title", v); }
		public void setTitleUrl(String v) { params.put("titleUrl", v); }
		public void setText(String v) { params.put("text", v); }
		public void setImageUrl(String v) { params.put("imageUrl", v); }
		public void setUrl(String v) { params.put("url", v); }
		public void setComment(String v) { params.put("comment", v); }
		public void setSite(String v) { params.put("site", v); }
		public void setSiteUrl(String v) { params.put("siteUrl", v); }

		public HashMap<String, Object> toMap() {
			return params;
		}
	}
}
