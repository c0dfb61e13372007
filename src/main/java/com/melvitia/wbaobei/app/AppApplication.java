/*
 * Sets up process-wide state when the app process starts. It configures the shared ImageLoader
 * singleton with a disk cache, stores a static reference to this application and the device
 * identifier, and creates a fresh global user-info object. The static picture paths of that object
 * are rooted under the app's internal cache directory. Other code reaches the instance through
 * getApp, which returns null until onCreate has run.
 */
package com.melvitia.wbaobei.app;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;

import java.io.File;

public class AppApplication extends Application {
	private static AppApplication mAppApplication;

	public static String deviceId;

	@Override
	public void onCreate() {
		super.onCreate();

		// The image loader is configured first, so any later image request finds an initialised
		// singleton.
		initImageLoader(getApplicationContext());

		mAppApplication = this;

		TelephonyManager tmanager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		deviceId =tmanager.getDeviceId();

		// Starts from an empty user bean; activities recreated from saved state reload the stored
		// copy through BaseActivity.getUserInfoBean.
		Constants.m_user_infor = new UserInfoBean();
		// Each path ends with "/" so callers can append file names directly. For example, a cache
		// dir ".../cache" gives ".../cache/THUMBNAIL/".
		UserInfoBean.PIC_PATH = this.getCacheDir().getAbsolutePath()+"/";
		UserInfoBean.PIC_PATH_THUMBNAIL = this.getCacheDir().getAbsolutePath()+"/THUMBNAIL/";
		UserInfoBean.PIC_PATH_NEWS = this.getCacheDir().getAbsolutePath()+"/NEWS/";
		UserInfoBean.PIC_BABY_HEAD_PATH = this.getCacheDir().getAbsolutePath()+"/BABY_HEAD/";
	}

    public static AppApplication getApp() {
        return mAppApplication;
    }

	@Override
    public void onTerminate() {
		super.onTerminate();
    }

    /**
     * Uses three low-priority worker threads and LIFO ordering, so the most recent request loads
     * first. Files are named by MD5, the disk cache has no size limit, and only one size of each
     * image is kept in memory.
     */
    public static void initImageLoader(Context context) {

        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "topnews/Cache");

        Log.d("cacheDir", cacheDir.getPath());

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

}
