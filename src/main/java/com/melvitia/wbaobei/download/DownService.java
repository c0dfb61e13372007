/*
 * Downloads an APK update into app-specific external storage and hands it to the system installer,
 * reporting progress through notification 9, the "down_info" preferences and the activity handler
 * held by DownTemp. onHandleIntent reads the URL from the string-array extra, and downFile then
 * either resumes (state 7) with a Range request that appends at the current file length, or
 * restarts (state 8) by deleting the file and streaming from zero. The read loops in dealContinue
 * and dealReset stop once the volatile pause flag is set by serviceHandler on message 9. Message 6
 * sets cancel, closes the connection and deletes the file, so a read in progress throws and the
 * catch in downFile returns without reporting failure. A completed file is installed only if its
 * package name and signatures match the installed app.
 */
package com.melvitia.wbaobei.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.widget.RemoteViews;

import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.util.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class DownService extends IntentService {

	/**
	 * Version code from extra "A2" (-1 when absent), stored together with the rate by
	 * saveDownInfo.
	 */
	private int vercode = 0;
	private String downUrl;

	private PendingIntent updatePendingIntent;
	private Intent updateIntent;
	private Notification notification;
	private NotificationManager nManager;
	private RemoteViews remoteViews;
	/**
	 * Expected total bytes: loaded from preferences before a download and replaced by
	 * Content-Length on reset; a value of 0 or less makes currentRate report 0.
	 */
	private long length;
	/**
	 * Bytes already in the file; a resume starts it at the file's length, a reset at 0.
	 */
	private long count;
	private File saveFile;
	private HttpURLConnection httpURLConnection;
	private InputStream is;
	private RandomAccessFile randomAccessFile;
	/**
	 * The launching extra; index 2 holds the URL, and the whole array is passed back to the Down
	 * activity through the notification's intent.
	 */
	private String[] strs;
	/**
	 * Volatile because these flags are set by serviceHandler on the thread that created the
	 * service while the worker thread polls them inside the read loops.
	 */
	private volatile boolean pause;
	private volatile boolean cancel;

	// 服务消息
	private Handler serviceHandler = new Handler(new Handler.Callback() {
		// Returning false lets the Handler's own handleMessage run as well after this callback.
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
				case 9:
					// 暂停
					DownConstant.STATUS = 9;
					saveDownStatus(9);
					pause = true;
					break;
				case 6:
					// 取消
					DownConstant.STATUS = 6;
					saveDownStatus(6);
					cancel = true;
					// Closing the stream first breaks a blocked read in the worker loop; initFile
					// then recomputes saveFile so the delete works even before any download has
					// run in this instance.
					closeURL();
					initFile();
					deleteFile();
					// The manager is fetched here if dealNotify never ran, so the notification is
					// cancelled in either case.
					if(nManager != null) {
						nManager.cancel(9);
					} else {
						nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nManager.cancel(9);
					}
					break;
			}
			return false;
		}
	});

	public DownService() {
		super("DownService");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Publishes the handler so the activity can post pause (9) or cancel (6); onHandleIntent
		// later runs on the worker thread.
		DownTemp.getDownTemp().setServiceHandler(serviceHandler);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		strs = intent.getStringArrayExtra("A");
		if(strs != null) {
			downUrl = strs[2];
			if(Tool.isNullString(downUrl)) {
				Tool.toastShow(DownService.this, "下载地址错误");
				return;
			}
			// Only states 7 (resume) and 8 (restart) start a download; any other value, including
			// the -1 default, is ignored.
			int STATE = intent.getIntExtra("A1", -1);
			vercode = intent.getIntExtra("A2", -1);
			if(STATE == 7 || STATE == 8) {
				downFile(downUrl, STATE);
			}
		}
	}

	/**
	 * 下载文件
	 * @param downUrl 下载地址
	 */
	private void downFile(String downUrl, int STATE) {
		// Cleared per intent because the same service instance can handle several queued intents.
		cancel = false;
		dealNotify();

		// 判断sd卡状态及剩余内存
		if(!ExistSDCard() || getSDFreeSize() <= 20) {
			Tool.toastShow(DownService.this, "存储空间不够用,请删除一些文件后重试");
			return;
		}

		// 继续或重置下载
		if(STATE == 7 || STATE == 8) {
			// The stored length supplies the end of the Range header for a resume; dealReset
			// overwrites it.
			length = getDownLength();
			count = 0;
			saveDownStatus(0);
			DownConstant.STATUS = 0;
			if(DownTemp.getDownTemp().getActivityHandler() != null) {
				DownTemp.getDownTemp().getActivityHandler().sendEmptyMessage(0);
			}
			// 初始化文件
			initFile();

			try {
				// 打开链接
				httpURLConnection = openURL(downUrl);
				saveDownStatus(1);
				DownConstant.STATUS = 1;
				if(DownTemp.getDownTemp().getActivityHandler() != null) {
					DownTemp.getDownTemp().getActivityHandler().sendEmptyMessage(1);
				}

				// 继续下载
				if(STATE == 7) {
					dealContinue(httpURLConnection);
				}
				// 重置下载
				else if(STATE == 8) {
					// 删除已存在文件
					deleteFile();
					dealReset(httpURLConnection);
				}

				// 下载暂停
				if(pause) {
					pauseNotify();
					saveDownStatus(9);
					DownConstant.STATUS = 9;
					if(DownTemp.getDownTemp().getActivityHandler() != null) {
						Message msg = DownTemp.getDownTemp().getActivityHandler().obtainMessage();
						msg.what = 9;
						DownTemp.getDownTemp().getActivityHandler().sendMessage(msg);
					}
				}
				else {
					// 校验安装包与当前应用的包名及签名一致
					if(!hasSameSignature(saveFile)) {
						deleteFile();
						throw new SecurityException("安装包签名不一致");
					}
					installNotify();
					saveDownStatus(5);
					DownConstant.STATUS = 5;
					// 安装到手机
					install();
				}

				// 关闭连接
				closeURL();
			} catch(Exception e) {
				closeURL();
				if(cancel) {
					return;
				}
				e.printStackTrace();
				failedNotify();
				DownConstant.STATUS = 4;
				saveDownStatus(4);
				// Stores the percentage reached so far, e.g. "42", with the version code.
				saveDownInfo(currentRate() + "");
				if(DownTemp.getDownTemp().getActivityHandler() != null) {
					Message msg = DownTemp.getDownTemp().getActivityHandler().obtainMessage();
					msg.what = 4;
					DownTemp.getDownTemp().getActivityHandler().sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 初始化文件,不存在则创建
	 */
	private void initFile() {
		// mkdir creates only this one level under the app's external files directory.
		File saveDir = new File(getExternalFilesDir(null), "wbaobei_update");
		if(!saveDir.exists()) {
			saveDir.mkdir();
		}
		saveFile = new File(saveDir, "wbaobei.apk");
	}

	/**
	 * 删除下载文件
	 */
	private void deleteFile() {
		if(saveFile != null) {
			if(saveFile.exists()) {
				saveFile.delete();
			}
		}
	}

	private void dealNotify() {
		// 更新通知的初始化
		nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds notification 9 with a custom progress layout; tapping it reopens the Down
		// activity with the same extra array.
		notification = new Notification();
		updateIntent = new Intent(DownService.this, Down.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		updateIntent.putExtra("A", strs);
		updatePendingIntent = PendingIntent.getActivity(DownService.this, 0, updateIntent, 0);

		// 自定义notification样式见notify_contentview.xml
		remoteViews = new RemoteViews(getPackageName(), R.layout.notify_contentview);
		notification.icon = R.drawable.user_logo;
		notification.contentView = remoteViews;
		notification.contentView.setProgressBar(R.id.notifyProgress, 100, 0, false);
		// recoverBuilder rebuilds from the legacy Notification, keeping the custom content view
		// while adding title, text and the tap intent.
		notification = Notification.Builder.recoverBuilder(DownService.this, notification).setContentTitle(getResources().getString(R.string.app_name)).setContentText("正在下载...").setContentIntent(updatePendingIntent).build();
		nManager.notify(9, notification);
	}

	@Override
	public void onDestroy() {
		DownTemp.getDownTemp().setServiceHandler(null);
		super.onDestroy();
	}

	/**
	 * 下载当前比率和版本号
	 */
	private void saveDownInfo(String rate) {
		SharedPreferences preferences = getSharedPreferences(
				"down_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("down_version", vercode);
		editor.putString("down_rate", rate);
		editor.commit();
	}

	/**
	 * 下载文件大小
	 */
	private void saveDownLength(long length) {
		SharedPreferences preferences = getSharedPreferences(
				"down_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("down_length", length);
		editor.commit();
	}

	/**
	 * 下载文件大小
	 */
	private long getDownLength() {
		SharedPreferences preferences = getSharedPreferences(
				"down_info", Context.MODE_PRIVATE);
		// 0 means no length is known, which leaves the Range end open.
		return preferences.getLong("down_length", 0);
	}

	/**
	 * 下载当前状态
	 */
	private void saveDownStatus(int status) {
		SharedPreferences preferences = getSharedPreferences(
				"down_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("down_status", status);
		editor.commit();
	}

	/**
	 * 打开URL
	 * @return httpURLConnection
	 */
	private HttpURLConnection openURL(String downUrl) throws Exception {
		URL url = new URL(downUrl);
		HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
		// A connect or read that exceeds 15 s throws into downFile's catch, which records status
		// 4.
		httpUrlConnection.setConnectTimeout(15000);
		httpUrlConnection.setReadTimeout(15000);
		return httpUrlConnection;
	}

	/**
	 * 处理继续下载
	 * @param httpURLConnection HttpURLConnection
	 */
	private void dealContinue(HttpURLConnection httpURLConnection) throws Exception {
		// Mode "rw" creates the file if missing, so a resume with no file starts from byte 0.
		randomAccessFile = new RandomAccessFile(saveFile, "rw");
		try {
		count = randomAccessFile.length();
		// 设置httpURLConnection的字节偏移量
		httpURLConnection.setRequestProperty("Range", "bytes=" + count + "-" + (length > 0 ? String.valueOf(length - 1) : ""));
		// 读取流
		is = httpURLConnection.getInputStream();
		byte[] buf = new byte[1024];
		while(!pause) {
			// 读取大小
			int numread = is.read(buf);
			// 当前比率
			int r = currentRate();
			updateNotify(r);
			DownConstant.STATUS = 2;
			if(DownTemp.getDownTemp().getActivityHandler() != null) {
				Message msg = DownTemp.getDownTemp().getActivityHandler().obtainMessage();
				msg.what = 2;
				msg.arg1 = r;
				DownTemp.getDownTemp().getActivityHandler().sendMessage(msg);
			}
			// read returns -1 at end of stream, which marks the download complete with status 3.
			if(numread > 0) {
				// 写入文件
				randomAccessFile.seek(count);
				randomAccessFile.write(buf, 0, numread);
				count += numread;
			}
			else {
				DownConstant.STATUS = 3;
				saveDownStatus(3);
				if(DownTemp.getDownTemp().getActivityHandler() != null) {
					Message msg = DownTemp.getDownTemp().getActivityHandler().obtainMessage();
					msg.what = 3;
					DownTemp.getDownTemp().getActivityHandler().sendMessage(msg);
				}
				break;
			}
		}
		} finally {
			randomAccessFile.close();
		}
		// On pause the activity is told and the percentage is saved so it can show the partial
		// progress.
		if(pause) {
			if(DownTemp.getDownTemp().getActivityHandler() != null) {
				Message msg = DownTemp.getDownTemp().getActivityHandler().obtainMessage();
				msg.what = 9;
				DownTemp.getDownTemp().getActivityHandler().sendMessage(msg);
			}
			saveDownInfo(currentRate() + "");
		}
	}

	/**
	 * 处理重置下载
	 * @param httpURLConnection HttpURLConnection
	 */
	private void dealReset(HttpURLConnection httpURLConnection) throws Exception {
		// getContentLength returns -1 when the server sends no length; currentRate then reports 0
		// throughout.
		length = httpURLConnection.getContentLength();
		// 保存文件大小
		saveDownLength(length);
		// 读取流
		is = httpURLConnection.getInputStream();
		count = 0;
		// Opened with append false, so any old content is truncated.
		FileOutputStream fileOutputStream = new FileOutputStream(saveFile, false);
		try {
		byte[] buf = new byte[1024];
		while(!pause) {
			int numread = is.read(buf);
			// 累计已读大小
			count += numread;
			// 当前比率
			int r = currentRate();
			updateNotify(r);
			DownConstant.STATUS = 2;
			if(DownTemp.getDownTemp().getActivityHandler() != null) {
				Message msg = DownTemp.getDownTemp().getActivityHandler().obtainMessage();
				msg.what = 2;
				msg.arg1 = r;
				DownTemp.getDownTemp().getActivityHandler().sendMessage(msg);
			}
			if(numread > 0) {
				// 写入文件
				fileOutputStream.write(buf, 0, numread);
			}
			else {
				DownConstant.STATUS = 3;
				saveDownStatus(3);
				if(DownTemp.getDownTemp().getActivityHandler() != null) {
					Message msg = DownTemp.getDownTemp().getActivityHandler().obtainMessage();
					msg.what = 3;
					DownTemp.getDownTemp().getActivityHandler().sendMessage(msg);
				}
				break;
			}
		}
		if(pause) {
			if(DownTemp.getDownTemp().getActivityHandler() != null) {
				Message msg = DownTemp.getDownTemp().getActivityHandler().obtainMessage();
				msg.what = 9;
				DownTemp.getDownTemp().getActivityHandler().sendMessage(msg);
			}
			saveDownInfo(currentRate() + "");
		}
		fileOutputStream.flush();
		} finally {
			fileOutputStream.close();
		}
	}

	/**
	 * @return 当前比率
	 */
	private int currentRate() {
		// Multiplies before dividing in long arithmetic: count 2500 of length 10000 gives 250000 /
		// 10000 = 25.
		return length > 0 ? (int) (count * 100 / length) : 0;
	}

	/**
	 * 关闭URL相关对象
	 */
	private void closeURL() {
		try {
			if(httpURLConnection != null) {
				// Disconnecting first releases the socket; both steps swallow their own errors so
				// one failure does not skip the other.
				httpURLConnection.disconnect();
				httpURLConnection = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			if(is != null) {
				is.close();
				is = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 判断sd卡是否存在
	 */
	private boolean ExistSDCard() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * @return 返回剩余内存空间大小(M)
	 */
	private long getSDFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		// For example 10240 free blocks of 4096 bytes give 41943040 bytes, i.e. 40 MB.
		return (freeBlocks * blockSize) / 1024 / 1024;
	}

	/**
	 * @return 安装包的包名及签名是否与当前应用一致
	 */
	private boolean hasSameSignature(File apk) {
		if(apk == null || !apk.exists()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		// Reads the package name and signatures straight from the downloaded APK; null means the
		// file could not be parsed.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element, in order.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch(PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装到手机
	 */
	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// 上一次进度
	private int old = 0;

	/**
	 * 设置notification
	 * @param num 当前进度
	 */
	private void updateNotify(int num) {
		// Renotifies only when the percentage has grown, e.g. 12 → 12 is skipped and 12 → 13
		// updates, so a download posts at most about 100 updates.
		if((num - old) >= 1) {
			old = num;
			remoteViews.setProgressBar(R.id.notifyProgress, 100, num, false);
			remoteViews.setTextViewText(R.id.tv, "下载进度 " + num + " %");
			notification.contentView = remoteViews;
			nManager.notify(9, notification);
		}
	}

	/**
	 * 通知下载失败
	 */
	private void failedNotify() {
		// Keeps the progress bar where it stopped and changes only the text line.
		remoteViews.setTextViewText(R.id.tv, "下载失败");
		notification.contentView = remoteViews;
		nManager.notify(9, notification);
	}

	/**
	 * 暂停下载
	 */
	private void pauseNotify() {
		remoteViews.setTextViewText(R.id.tv, "暂停下载");
		notification.contentView = remoteViews;
		nManager.notify(9, notification);
	}

	/**
	 * 提示安装
	 */
	private void installNotify() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		updatePendingIntent = PendingIntent.getActivity(DownService.this, 0, intent, 0);
		// The tap intent now opens the installer, and removing the custom view lets the standard
		// "download complete, tap to install" text show.
		notification = Notification.Builder.recoverBuilder(DownService.this, notification).setContentTitle(getResources().getString(R.string.app_name)).setContentText("下载完成,点击安装").setContentIntent(updatePendingIntent).setCustomContentView(null).build();
		nManager.notify(9, notification);
	}
}
