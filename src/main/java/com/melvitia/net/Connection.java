/*
 * Single shared client that posts a RequestBean to Constants.MAIN_URL plus a path, either on the
 * caller's thread or on a new thread that reports to a listener. It also rewrites URLs when the
 * wbaobei.server system property is set. One listener serves every asynchronous call and is read
 * when each result arrives.
 */
package com.melvitia.net;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.event.NetSeverListener;

import java.net.URL;

/**
 * 以 Constants.MAIN_URL 加相对路径发送请求
 */
public class Connection {

	/** 服务器地址的设置：设了就把请求发到这里，只保留接口路径 */
	public static final String SERVER = "wbaobei.server";

	private static Connection connection;
	private NetSeverListener netSeverListener;

	/**
	 * Lazily creates the one instance; synchronized so two threads cannot each create their own.
	 */
	public static synchronized Connection getConnection() {
		if (connection == null) {
			connection = new Connection();
		}
		return connection;
	}

	public void setNetSeverListener(NetSeverListener netSeverListener) {
		this.netSeverListener = netSeverListener;
	}

	/** 同步发送，返回服务器数据，失败为null */
	public String postDataSerial(RequestBean rb, String path) {
		return new NetTask(Constants.MAIN_URL + path, false).doInBackground(rb);
	}

	/** 异步发送，结果交给NetSeverListener */
	public void postData(final RequestBean rb, final String path) {
		// Listener callbacks run on this background thread, not on the UI thread.
		new Thread() {
			public void run() {
				String result = postDataSerial(rb, path);
				if (netSeverListener == null) {
					return;
				}
				// Success needs a non-null result whose code starts with "1"; a null result and
				// every other code go to netResultFailedNotShow.
				if (result != null && BaseRspBean.fromJson(result, BaseRspBean.class).getcode().startsWith("1")) {
					netSeverListener.netResultSuccess(result, rb.getCode());
				} else {
					netSeverListener.netResultFailedNotShow(result, rb.getCode());
				}
			}
		}.start();
	}

	/** 接口地址：设置了服务器时为 服务器 + 最后两段路径(含参数) */
	public static String endpoint(String url) {
		String server = System.getProperty(SERVER);
		if (server == null) {
			return url;
		}
		// Example: for a url ending ".../api/user/login?x=1" the result is server +
		// "user/login?x=1". The server value is prepended as is, so it must end with its own
		// slash.
		String[] parts = url.split("\\?", 2)[0].split("/");
		String query = url.contains("?") ? url.substring(url.indexOf('?')) : "";
		return server + parts[parts.length - 2] + "/" + parts[parts.length - 1] + query;
	}

	/** 资源(图片、文件)地址：设置了服务器时为 服务器 + 原路径 */
	public static String resource(String url) {
		String server = System.getProperty(SERVER);
		if (server == null) {
			return url;
		}
		try {
			URL u = new URL(url);
			// getFile gives the path plus query, e.g. "/img/a.png?v=2", and the leading slash is
			// dropped before the server is prepended; a malformed url comes back unchanged.
			return server + u.getFile().substring(1);
		} catch (Exception e) {
			return url;
		}
	}
}
