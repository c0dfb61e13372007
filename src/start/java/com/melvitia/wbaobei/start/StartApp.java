/*
 * Runs the whole app headless so its screens can be viewed. main starts the stub server, publishes
 * its URL under the system property named by Connection.SERVER, runs the Android class through
 * JUnit and exits with 1 on failure. Inside Robolectric, start launches Welcome, screenshots the
 * current activity, handles the guide pager, and asks next for whichever activity the app starts.
 * The walk therefore follows the app's own navigation until nothing new opens.
 */
package com.melvitia.wbaobei.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melvitia.net.Connection;
import com.melvitia.stub.StubServer;
import com.melvitia.wbaobei.LoadingActivity;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.Welcome;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: the stand-in server, then Android's part in Robolectric. Launches Welcome, follows the
 * activities and services the app starts, and for each screen shown prints its title and writes a
 * PNG into target/screens/.
 */
public class StartApp {

	public static void main(String[] args) throws Exception {
		StubServer server = StubServer.start(0);
		System.setProperty(Connection.SERVER, server.url());
		System.out.println("stand-in server at " + server.url());
		// Failures are printed as traces rather than thrown; the exit code carries the result.
		Result result = JUnitCore.runClasses(Android.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Native graphics mode makes drawing produce real pixels. The qualifiers give a 720x1280 px
	 * display, which is the size of every screenshot.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public static class Android {

		private final File dir = new File("target/screens");
		/**
		 * Counts screenshots so the files are numbered in order, for example 03-MainActivity.png.
		 */
		private int shots;

		@Test
		public void start() throws Exception {
			dir.mkdirs();
			// 首页引导箭头的动画无限重复：帧只随时钟推进而走
			ShadowChoreographer.setPaused(true);
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity activity = Robolectric.buildActivity(Welcome.class, launch).setup().get();
			while (activity != null) {
				show(activity);
				if (activity instanceof LoadingActivity) {
					ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_guide);
					// Jumps to the last guide page without animation. run(0) settles it before the
					// second shot, and then the guide button is clicked.
					pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
					run(0);
					show(activity);
					activity.findViewById(R.id.guide_btnExp).performClick();
				}
				// A null result ends the walk: no activity was started within the wait.
				activity = next();
			}
		}

		/** Runs the main looper (and lets the app's threads work), starts what the app started. */
		@SuppressWarnings("unchecked")
		private Activity next() throws Exception {
			Application app = RuntimeEnvironment.getApplication();
			// 40 rounds of 50 ms give the app about two seconds, in both looper time and wall
			// time, to start something.
			for (int i = 0; i < 40; i++) {
				run(50);
				Intent service;
				// Every queued service start is created and given one start command, so services
				// the app launches really run.
				while ((service = shadowOf(app).getNextStartedService()) != null) {
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
					Robolectric.buildService(cls, service).create().startCommand(0, 1);
					System.out.println("service started: " + cls.getSimpleName());
				}
				Intent intent = shadowOf(app).getNextStartedActivity();
				if (intent != null) {
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
					Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
					// The new activity gets another two seconds to load its data before it is
					// screenshot.
					for (int j = 0; j < 40; j++) {
						run(50);
					}
					return activity;
				}
			}
			return null;
		}

		private void run(long millis) throws InterruptedException {
			// Idles the main looper across the virtual interval, then sleeps the same real time so
			// background threads can deliver their results. run(0) only runs tasks that are
			// already due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
			Thread.sleep(millis);
		}

		private void show(Activity activity) throws Exception {
			run(20);
			View root = activity.getWindow().getDecorView();
			TextView title = (TextView) root.findViewById(R.id.txtViewcenter);
			// The title bar text names the screen when it exists and is visible; otherwise the
			// class name is used.
			String name = title != null && title.getVisibility() == View.VISIBLE
					? title.getText().toString() : activity.getClass().getSimpleName();
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			root.draw(canvas);
			// A dialog has its own window, so a showing dialog is drawn over the activity.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				dialog.getWindow().getDecorView().draw(canvas);
			}
			File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality argument has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: " + name + " -> " + file);
		}

	}
}
