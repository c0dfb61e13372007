/*
 * Covers the version check on the main screen and in settings, and the update download.
 * newVersion() edits the server's version record, and checkOnMainScreen() opens the main screen
 * and waits until the check's reply has been handled. The Down screen starts DownService, which
 * runDownService() creates from its recorded intent. DownConstant.STATUS is then read as the
 * download's outcome: 5 when complete, 9 when paused, 4 when refused. signedLikeTheApp() makes the
 * package manager see the downloaded file as this app with its signature; the test that skips it
 * expects the file to be refused.
 */
package com.melvitia.wbaobei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.VersionBean;
import com.melvitia.net.Connection;
import com.melvitia.stub.Version;
import com.melvitia.wbaobei.dialog.HasNewApp;
import com.melvitia.wbaobei.download.Down;
import com.melvitia.wbaobei.download.DownConstant;
import com.melvitia.wbaobei.download.DownService;
import com.melvitia.wbaobei.download.DownTemp;
import com.melvitia.wbaobei.util.Tool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The version check (main screen, settings) and the update download. */
public class VersionTest extends AppTestBase {

	/** A fresh start (the app's statics outlive a test) on a device with a mounted card and room on it. */
	@Before
	public void device() {
		DownConstant.STATUS = -1;
		// A mounted card with 100000 blocks in total, free and available, so the download's space
		// check has room.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@Test
	public void belowLowestUsableVersionTheAppMustBeUpdated() throws Exception {
		// Lowest usable version 2 is above the installed 1.0, so the update is forced.
		newVersion(2, 2);
		MainActivity main = checkOnMainScreen();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("当前版本 : 1.0 不可用，请下载最新版本 : 2.0", text(dialog.findViewById(R.id.tvContent)));
		// Back on the forced dialog only shows a toast; the dialog stays open.
		dialog.onBackPressed();
		idle();
		assertEquals("此版本不再可用，请下载升级", lastToast());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnConfirm).performClick();
		// Confirming opens Down with the version info in extra "A", whose first element is the new
		// code, and finishes the main screen.
		assertEquals("2", next(Down.class).getIntent().getStringArrayExtra("A")[0]);
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		// The installed version stays usable, so no dialog is shown and the offer comes as the
		// HasNewApp screen.
		newVersion(2, 1);
		checkOnMainScreen();
		assertNull(ShadowDialog.getLatestDialog());
		HasNewApp offer = next(HasNewApp.class);
		assertEquals("当前版本 : 1.0", text(offer.findViewById(R.id.tvVersionsOld)));
		assertEquals("最新版本 : 2.0", text(offer.findViewById(R.id.tvVersionsNew)));
		offer.findViewById(R.id.btnConfirm).performClick();
		Down down = next(Down.class);
		// Set before the service runs, so the check made on the finished file finds this app's
		// package and signature.
		signedLikeTheApp();
		DownService service = runDownService();
		waitFor(() -> shadowOf(service).isStoppedBySelf());

		assertEquals(5, DownConstant.STATUS);
		assertArrayEquals(Files.readAllBytes(served().toPath()), Files.readAllBytes(apk().toPath()));
		assertEquals("下载完成", text(down.findViewById(R.id.tvPro)));
		Notification done = shadowOf(notifications()).getNotification(9);
		View shown = done.contentView.apply(app(), new FrameLayout(app()));
		assertEquals("卫宝贝", text(shown.findViewById(android.R.id.title)));
		// The notification's text view has no public R id, so it is looked up by name in the
		// android package.
		assertEquals("下载完成,点击安装", text(shown.findViewById(app().getResources().getIdentifier("text", "id", "android"))));
		assertEquals(apk().getAbsolutePath(), shadowOf(done.contentIntent).getSavedIntent().getData().getPath());
		// Besides the notification, an install view of the downloaded file is started directly.
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk().getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void currentVersionIsLeftAlone() throws Exception {
		// The server's version is left as it is, so neither a dialog nor any screen follows the
		// check.
		checkOnMainScreen();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(app()).getNextStartedActivity());

		System_setting_Activity settings = launch(System_setting_Activity.class);
		settings.findViewById(R.id.check_version).performClick();
		waitFor(() -> "您的卫宝贝是最新的".equals(lastToast()));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void pausedDownloadResumesWhereItStopped() throws Exception {
		newVersion(2, 1);
		// Down is started with the version info fetched just as the app fetches it, skipping the
		// offer screen.
		Down down = launch(Down.class, new Intent(app(), Down.class).putExtra("A", versionInfo()));
		// The download waits after its first progress report, so that the pause comes mid-file.
		CountDownLatch reported = new CountDownLatch(1), paused = new CountDownLatch(1);
		Handler screen = DownTemp.getDownTemp().getActivityHandler();
		// Handler messages are sent on the download's own thread, so blocking here on the first
		// progress report (what 2, arg1 above 0) halts the download mid-file until paused counts
		// down.
		DownTemp.getDownTemp().setActivityHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				if (msg.what == 2 && msg.arg1 > 0 && reported.getCount() > 0) {
					reported.countDown();
					try {
						paused.await();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
				// Every message, the held one included, still reaches the screen's own handler.
				return screen.sendMessageAtTime(msg, uptimeMillis);
			}
		});
		DownService service = runDownService();
		// The 15-second bound turns a stuck download into a failure instead of a hang.
		assertTrue(reported.await(15, TimeUnit.SECONDS));
		down.findViewById(R.id.linePause).performClick();
		idle();
		// The download is released only after the pause click has been handled, so it stops at its
		// next step.
		paused.countDown();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(9, DownConstant.STATUS);
		long part = apk().length();
		// A partial file: more than nothing, less than the served file.
		assertTrue(part > 0 && part < served().length());
		assertEquals("暂停下载", text(down.findViewById(R.id.tvPro)));
		Notification notification = shadowOf(notifications()).getNotification(9);
		assertEquals("暂停下载", text(notification.contentView.apply(app(), new FrameLayout(app())).findViewById(R.id.tv)));

		// Tapping the notification opens the download screen again, which resumes the download.
		launch(Down.class, shadowOf(notification.contentIntent).getSavedIntent());
		// peekNextStartedService leaves the intent queued, so runDownService() below still takes
		// it; the resume request carries A1 = 7.
		Intent resume = shadowOf(app()).peekNextStartedService();
		assertEquals(7, resume.getIntExtra("A1", 0));
		signedLikeTheApp();
		DownService resumed = runDownService();
		waitFor(() -> shadowOf(resumed).isStoppedBySelf());
		assertEquals(5, DownConstant.STATUS);
		assertArrayEquals(Files.readAllBytes(served().toPath()), Files.readAllBytes(apk().toPath()));
	}

	@Test
	public void fileThatIsNotTheAppIsRefused() throws Exception {
		// Without signedLikeTheApp() the package manager has no archive info for the file, so the
		// download fails, the file is deleted and nothing is installed.
		newVersion(2, 1);
		Down down = launch(Down.class, new Intent(app(), Down.class).putExtra("A", versionInfo()));
		DownService service = runDownService();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(4, DownConstant.STATUS);
		assertEquals("下载失败", text(down.findViewById(R.id.tvPro)));
		assertFalse(apk().exists());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	private void newVersion(int code, int lowestUsable) throws Exception {
		// The record is the server's live one, so these edits change what version/get answers; for
		// example, newVersion(2, 1) shows "2.0" with lowest usable 1.
		JsonObject version = Version.current(server);
		version.addProperty("bbh", code);
		version.addProperty("bbmc", code + ".0");
		version.addProperty("zdbbh", lowestUsable);
	}

	/**
	 * MainActivity's check at start, as far as it runs without the main screen's layout: the
	 * dialog it sets up first, then its request thread, whose reply its handler takes.
	 */
	/** Opens the main screen (its first-run guide already seen) and lets its version check run. */
	private MainActivity checkOnMainScreen() throws Exception {
		app().getSharedPreferences(Constants.IS_FUNCTION_OF_GUIDING, Context.MODE_MULTI_PROCESS).edit()
				.putBoolean(Constants.IS_FUNCTION_OF_GUIDING, true).commit();
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> {
			// The server thread appends to the log while the test polls, so the read holds the
			// log's lock.
			synchronized (server.log) {
				return server.log.stream().anyMatch(line -> line.startsWith("version/get"));
			}
		});
		// Gives the reply time to reach the main looper, which idle() then runs.
		Thread.sleep(300);
		idle();
		return main;
	}

	private String[] versionInfo() {
		// Sends the same version request synchronously and turns the reply into the string array
		// Down expects in extra "A".
		return Tool.getVerInfo(Connection.getConnection().postDataSerial(
				new RequestBean(new VersionBean().toJsonString(), "", 4), "version/get"));
	}

	/** Android's part: the service the app started last, created and given its intent. */
	private DownService runDownService() {
		// Takes the next recorded start intent, creates the service and delivers it with flags 0
		// and start id 1.
		Intent intent = shadowOf(app()).getNextStartedService();
		return Robolectric.buildService(DownService.class, intent).create().startCommand(0, 1).get();
	}

	/** What Android reads from a downloaded APK: this app's package, signed as the app is. */
	private void signedLikeTheApp() {
		PackageManager pm = app().getPackageManager();
		// The same signatures go to the installed package and to the archive, so the two compare
		// equal.
		Signature[] signatures = { new Signature("30820122") };
		shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).signatures = signatures;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app().getPackageName();
		archive.signatures = signatures;
		shadowOf(pm).setPackageArchiveInfo(apk().getAbsolutePath(), archive);
	}

	private File apk() {
		// The file the download writes to on external storage.
		return new File(app().getExternalFilesDir(null), "wbaobei_update/wbaobei.apk");
	}

	private File served() {
		// The file the server sends, to which the downloaded bytes are compared.
		return new File(server.dataDir, "update/wbaobei.apk");
	}

	private NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Takes Object so results of Dialog and View findViewById calls both fit without a cast at
	 * each call.
	 */
	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}
}
