/*
 * Runs one HTTP request off the UI thread as an Android AsyncTask and reports the result to a
 * NetListener on the UI thread. doInBackground takes the first RequestBean, keeps its code, and
 * POSTs the bean's commit data as JSON to the address that Connection.endpoint builds from method.
 * onPostExecute then sorts the reply by the first character of its JSON code field into success,
 * shown failure or silent failure. A listener has to be set by the time onPostExecute runs, or the
 * result is dropped.
 */
package com.melvitia.net;

import android.os.AsyncTask;
import android.os.Build;

import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.event.NetListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

/**
 * 网络任务
 *
 */
public class NetTask extends AsyncTask<RequestBean, Integer, String> {
	private NetListener netListener;
	
	/**
	 * postData passes this name to Connection.endpoint, so the constructor that sets it is the one
	 * a POST needs.
	 */
	private String method;
	private int repeat;
	private int repeat998;
	private String uuid = UUID.randomUUID().toString();
	/**
	 * Copied from the RequestBean in doInBackground and passed back in every callback, so a shared
	 * listener can tell requests apart.
	 */
	private int code;
	
	/**
	 * Only used in the worker thread's name; with the other constructors it shows up there as
	 * null.
	 */
	private String tname = null;
	private boolean getPost = false;
	
	public NetTask() {
		
	}
	public NetTask(String tname) {
		this.tname = tname;
	}
	public NetTask(String method,boolean getPost) {
		this.method = method;
		this.getPost = getPost;
	}
	
	private static TrustManager [] xtmArray = new MytmArray[] {new MytmArray()};//按系统信任的证书校验服务商 
	private static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier(){//主机验证，解决不是同一个证书问题
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};
	
	private static void trustAllHosts() {//设置按系统证书校验的默认SSL连接工厂
		try 
		{
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, xtmArray, new SecureRandom());//初始化连接
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * onPostExecute calls nothing when this is null, so the result of the request is lost.
	 */
	public void setNetListener(NetListener netListener) {
		this.netListener = netListener;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	//后台运行的方法，内部方法，可以吧值赋给调用者
	@Override
	protected String doInBackground(RequestBean ... requestBean) {
		// Renames the pool thread with tname and its thread id so that log output shows which task
		// ran.
		Thread t= Thread.currentThread();
		t.setName("t_work:"+tname+"_tid："+t.getId());
		
		String strResult = null;
		// Only the first bean is used and any extra arguments are ignored. Calling execute with no
		// arguments makes this index throw.
		RequestBean rb = requestBean[0];
		// A null bean skips the request, which leaves code at 0 and returns null. onPostExecute
		// reports that as a silent failure with "-1".
		if (rb != null) {
			code = rb.getCode();
			strResult = this.post(rb);
		}
		return strResult;
		
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (isCancelled()) {
			return;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if(netListener != null) {
			// null comes from a missing bean, an unknown host, or an error whose HTTP status was
			// not 999.
			if (result == null) {
				netListener.netResultFailedNotShow("-1", this.code);
			}
			else if ("NO_NETWORK".equals(result)) {
				netListener.netResultFailedShow("NO_NETWORK", this.code);
			} else {
				// resultcode stays "0" when the body is not JSON or has no code field. Unparsable
				// replies therefore go to the shown-failure branch, not to default.
				String resultcode ="0";
				String strBadMessage="Parse error";
				try {
					JSONObject JsonObj = new JSONObject(result);
					resultcode=JsonObj.getString("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
				//0、x、9—错误 1—通过
				switch (resultcode.charAt(0)) {
					case '0':
					case '9':
					case 'x': {
						netListener.netResultFailedShow(result, this.code);
						break;
					}
					case '1': {
						netListener.netResultSuccess(result, this.code);
						break;
					}
					default: {
						//错误
						netListener.netResultFailedNotShow(strBadMessage, this.code);
					}
				}
			}

		}
	}
	

	

	/**
	 * Keeps doInBackground on the POST path.
	 */
	private String post(RequestBean rb) {
		return this.postData(rb);
	}

	/**
	 * post传输数据
	 * @param rb
	 * @return 服务返回数据
	 */
	private String postData(RequestBean rb) {
		String strResult = null;
		// On API levels below 11, turns off HTTP keep-alive by setting system properties, which
		// apply to the whole process.
		if (Integer.valueOf(Build.VERSION.SDK_INT) < 11) {
			  System.setProperty("http.keepAlive", "false"); 
			  System.setProperty("https.keepAlive", "false"); 
		}
		HttpURLConnection conn = null;
		try {
			String commitJson = rb.getCommitData();
			String address = Connection.endpoint(method);
			URL url = new URL(address);
			// Chooses by a substring test on the built address. In both branches the object comes
			// from url.openConnection, and only the static type differs.
			if(address.contains("https")) {
				conn = (HttpsURLConnection)url.openConnection();
			}
			else
				conn = (HttpURLConnection)url.openConnection();
			// Connecting and reading each time out after 15 seconds. A timeout lands in the
			// generic catch below.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("content-type","application/json");
			// The JSON body is written and the stream closed before getInputStream, which sends
			// the request and waits for the reply.
			OutputStream os = conn.getOutputStream();
			PrintWriter p = new PrintWriter(os);
			p.print(commitJson);
			p.flush();
			p.close();
			os.close();
			
			InputStream is = conn.getInputStream();
			BufferedReader read = new BufferedReader(new InputStreamReader(is));
			
			
			
			// Reads one char at a time until -1, decoded by InputStreamReader with the default
			// charset.
			StringBuffer result = new StringBuffer();
			int c;
			while ((c = read.read()) != -1) {
				result.append((char)c);
			}
			is.close();
			// Encodes the text with the default charset and decodes it as UTF-8, which gives back
			// the same text when the default is UTF-8, as it is on Android.
			strResult = new String(result.toString().getBytes(), "UTF-8");
		} catch (UnknownHostException e) {//服务器断线
		} catch (Exception e) {//服務器不通
			// For errors other than an unknown host, the HTTP status is checked. A status of 999
			// becomes a JSON body whose code is "01", and its leading '0' sends it to the
			// shown-failure callback. Any other status leaves null. If conn was never opened, the
			// lookup throws and is swallowed, which also leaves null.
			try {
				int status = conn.getResponseCode();
				if (status == 999) {
					BaseRspBean errbean = new BaseRspBean();
					errbean.code = "01";
					String resultstr =  new String(errbean.toJsonString());
					strResult=resultstr;
				}
			} catch (Exception e1) {
			} catch (Throwable e1) {
			}
		} finally {
			// conn is still null when the address could not be turned into a connection. Otherwise
			// the connection is disconnected on every path, including after errors.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return strResult;
	}

	/**
	 * get传输数据，出错或返回998时重试
	 * @param rb
	 * @return 返回数据
	 */
	private String getRepeat(RequestBean rb) {
		String strResult = null;
		try {
			strResult = this.getData(rb);
			JSONObject dataString = new JSONObject(strResult);		
			String re = dataString.getString("result");
			if (re.equals("998")) {
				repeat998++;
				if (repeat998 != 2) {
					strResult = this.getRepeat(rb);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			repeat++;
			if (repeat != 2) {
				strResult = this.getRepeat(rb);
			}
		}
		return strResult;
	}
	
	/**
	 * 
	 * @param rb
	 * @return url返回的数据
	 */
	private String get(RequestBean rb) {
		String strResult = null;
		try {
			strResult = this.getData(rb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	private String getData(RequestBean rb) throws Exception {
		if (Integer.valueOf(Build.VERSION.SDK_INT) < 11) {
			  System.setProperty("http.keepAlive", "false"); 
			  System.setProperty("https.keepAlive", "false"); 
		}
		URL url = new URL(method);
		HttpURLConnection conn;
		if(method.contains("https")) {
			conn = (HttpsURLConnection)url.openConnection();
		}
		else
			conn = (HttpURLConnection)url.openConnection();
		InputStream is = conn.getInputStream();
		BufferedReader read = new BufferedReader(new InputStreamReader(is));
		StringBuffer result = new StringBuffer();;
		int c;
		while ((c = read.read()) != -1) {
			result.append((char)c);
		}
		is.close();
		conn.disconnect();
		String strResult = new String(result.toString());
		return strResult;
	}

}
