package com.melvitia.wbaobei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.net.Connection;
import com.melvitia.stub.Account;
import com.melvitia.stub.StubServer;
import com.melvitia.wbaobei.service.MainService;
import com.melvitia.wbaobei.util.AppUtil;
import com.melvitia.wbaobei.util.Tool;
import com.alibaba.sdk.android.oss.OSSServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Runs the app in Robolectric against the stand-in server, playing Android's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		System.setProperty("oss.dir", Files.createTempDirectory("oss").toString());
		server = StubServer.start(0);
		System.setProperty(Connection.SERVER, server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(app(), cls));
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the activity the app started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> expected) throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return launch(expected, intent);
	}

	/** Runs the main looper until the condition holds (background threads get the time they need). */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A registered user whose login the app holds, as LogInUserActivity leaves it (the OSS
	 * service set up as MainService does).
	 */
	protected LoginRspBean signIn(String phone, String password) {
		Account.newUser(server, phone, Tool.md5(password));
		JsonObject reply = Account.loginReply(server, server.users.get(phone));
		UserInfoBean info = Constants.m_user_infor;
		info.m_save_user_name = phone;
		info.m_save_user_passwd = Tool.md5(password);
		info.islogin = true;
		info.m_userifor = BaseRspBean.fromJson(reply.toString(), LoginRspBean.class);
		AppUtil.ossService = OSSServiceProvider.getService();
		MainService.bucket = AppUtil.ossService.getOssBucket(info.m_userifor.accessKeys.bucketName);
		return info.m_userifor;
	}

	/** A baby of the signed-in user, on the server and in the app's session, made the current one. */
	protected LoginRspBean.BabyDetails addBaby(String name, String birthday, int sex) {
		JsonObject user = server.users.get(Constants.m_user_infor.m_save_user_name);
		JsonObject baby = Account.newBaby(server, user, name, birthday, sex);
		LoginRspBean.BabyDetails details = BaseRspBean.fromJson(baby.toString(), LoginRspBean.BabyDetails.class);
		UserInfoBean info = Constants.m_user_infor;
		if (info.m_userifor.bbList == null) {
			info.m_userifor.bbList = new ArrayList<LoginRspBean.BabyDetails>();
		}
		info.m_userifor.bbList.add(details);
		info.nowBabyIndex = info.m_userifor.bbList.size() - 1;
		info.bbidForMainPage = details.bbid;
		info.bbidForHeahtRecord = details.bbid;
		return details;
	}

	/** A finger dragged up over the view from near its bottom (a pull-up on a list at its end). */
	protected void dragUp(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
		idle();
	}

	/** A small one-colour JPEG picture at the file, as a camera or a photo folder would hold. */
	protected static File jpeg(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	protected String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
