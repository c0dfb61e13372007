/*
 * Drives the account screens end to end in Robolectric against the stub server held by
 * AppTestBase. Each test launches activities, types into their fields, clicks, then waits for
 * toasts, started intents or server state. Results are checked in three places: the in-memory
 * session in Constants.m_user_infor, the JSON copy under USER_INFO_BEAN in the INFO_STORE
 * preferences read back by saved(), and the server's users and tokens tables. Every password
 * comparison is against Tool.md5 of the typed text. SMS codes are read from the server log by
 * smsCode, so a code must have been sent before it is typed.
 */
package com.melvitia.wbaobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.google.gson.JsonObject;
import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.LoginReBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.stub.Account;
import com.melvitia.wbaobei.service.MainService;
import com.melvitia.wbaobei.util.AppUtil;
import com.melvitia.wbaobei.util.Tool;
import com.melvitia.wbaobei.wheel.view.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Account: register, log in, passwords, personal details, settings, user guide, token renewal, push. */
public class AccountTest extends AppTestBase {

	/**
	 * One number for every test, so server lookups by PHONE find the account each test creates or
	 * registers.
	 */
	private static final String PHONE = "13800000001";

	// --- register

	@Test
	public void registerWithSmsCodeLogsInAndOpensMeTab() throws Exception {
		// The storage service client is set first. The session that follows registration carries
		// storage access keys, checked below by bucket name.
		AppUtil.ossService = OSSServiceProvider.getService();
		// A controller rather than a bare activity, so the screen can be recreated midway.
		org.robolectric.android.controller.ActivityController<RegisteredUserActivity> steps = Robolectric.buildActivity(RegisteredUserActivity.class).setup();
		RegisteredUserActivity first = steps.get();
		type(first, R.id.phone_number_input, PHONE);
		// Each step reveals the next panel, relativeLayout1 to 3. The test waits on the panel
		// before reading the SMS code for it.
		click(first, R.id.next_step);
		waitFor(() -> shown(first, R.id.relativeLayout2));
		type(first, R.id.verification_code_input, smsCode(PHONE));
		click(first, R.id.next_step2);
		waitFor(() -> shown(first, R.id.relativeLayout3));
		// Turning the screen keeps the step, the number and the code's id.
		RegisteredUserActivity a = steps.recreate().get();
		assertTrue(shown(a, R.id.relativeLayout3));
		type(a, R.id.password_code_input1, "secret1");
		type(a, R.id.password_code_input2, "secret1");
		click(a, R.id.next_step3);
		// Registration ends logged in; islogin turning true is the cue that the reply was handled.
		waitFor(() -> Constants.m_user_infor.islogin);

		// The next started intent is consumed here, so later calls see only newer intents.
		Intent main = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Extra value 1 leads the launched MainActivity to open on ViewPager page 2, which is
		// checked just below.
		assertEquals(1, main.getIntExtra("PASS_DATE_TO_MAIN", 0));
		// A new main screen for the intent (not one brought back): it opens on the me tab.
		assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app().getPackageManager().getActivityInfo(main.getComponent(), 0).launchMode);
		assertEquals(2, ((ViewPager) launch(MainActivity.class, main).findViewById(R.id.mViewPager)).getCurrentItem());
		JsonObject user = server.users.get(PHONE);
		assertEquals(Tool.md5("secret1"), user.get("mm").getAsString());
		LoginRspBean session = Constants.m_user_infor.m_userifor;
		assertEquals(user.get("yhid").getAsInt(), session.getyhid());
		// assertSame requires that the token maps to the very user row object, not a copy with
		// equal fields.
		assertSame(user, server.tokens.get(session.gettoken()));
		assertEquals("wbaobei", session.accessKeys.bucketName);
		// The token is persisted, not only kept in memory.
		assertEquals(session.gettoken(), saved().m_userifor.gettoken());
		// The toast may come after the login, so the test waits for it.
		waitFor(() -> "注册成功".equals(lastToast()));
	}

	@Test
	public void registerRefusesTakenPhone() throws Exception {
		Account.newUser(server, PHONE, Tool.md5("secret1"));
		RegisteredUserActivity a = launch(RegisteredUserActivity.class);
		type(a, R.id.phone_number_input, PHONE);
		click(a, R.id.next_step);
		// A taken number is refused at step one: the panel stays put and no SMS is logged.
		waitFor(() -> "该手机号已注册".equals(lastToast()));
		assertTrue(shown(a, R.id.relativeLayout1));
		assertNull(smsCode(PHONE));
	}

	@Test
	public void registerRefusesWrongAndExpiredCode() throws Exception {
		RegisteredUserActivity a = launch(RegisteredUserActivity.class);
		type(a, R.id.phone_number_input, PHONE);
		click(a, R.id.next_step);
		waitFor(() -> shown(a, R.id.relativeLayout2));
		String code = smsCode(PHONE);
		// Types any code except the real one: 000000, or 000001 when the real code happens to be
		// 000000.
		type(a, R.id.verification_code_input, code.equals("000000") ? "000001" : "000000");
		click(a, R.id.next_step2);
		waitFor(() -> "验证码错误或已过期".equals(lastToast()));

		JsonObject sms = server.table("sms").get(0);
		// Backdating the first SMS row by CODE_MILLIS + 1 ms puts it one millisecond past its
		// validity, so the correct code now fails too.
		sms.addProperty("time", sms.get("time").getAsLong() - Account.CODE_MILLIS - 1);
		// Clears toasts so the second wait needs a new toast; the old toast already has the same
		// text.
		ShadowToast.reset();
		type(a, R.id.verification_code_input, code);
		click(a, R.id.next_step2);
		waitFor(() -> "验证码错误或已过期".equals(lastToast()));
		assertTrue(shown(a, R.id.relativeLayout2));
		// No account exists after either refusal.
		assertNull(server.users.get(PHONE));
	}

	// --- log in

	@Test
	public void loginFillsAndSavesSession() throws Exception {
		AppUtil.ossService = OSSServiceProvider.getService();
		JsonObject user = Account.newUser(server, PHONE, Tool.md5("secret1"));
		LogInUserActivity a = logIn(PHONE, "secret1");
		// The login screen finishing is the success signal.
		waitFor(a::isFinishing);

		assertTrue(Constants.m_user_infor.islogin);
		assertEquals(user.get("yhid").getAsInt(), Constants.m_user_infor.m_userifor.getyhid());
		assertEquals(PHONE, Constants.m_user_infor.m_userifor.sjh);
		UserInfoBean saved = saved();
		assertTrue(saved.islogin);
		// The saved password is the hash, the same as in the server row.
		assertEquals(Tool.md5("secret1"), saved.m_save_user_passwd);
		assertSame(user, server.tokens.get(saved.m_userifor.gettoken()));
		// ACTION_LOGIN_OK is also the broadcast the service's token refresh reacts to, as the
		// service test below shows.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "ACTION_LOGIN_OK".equals(i.getAction())));
	}

	@Test
	public void loginRefusesWrongPassword() throws Exception {
		Account.newUser(server, PHONE, Tool.md5("secret1"));
		LogInUserActivity a = logIn(PHONE, "secret2");
		waitFor(() -> "手机号或密码错误".equals(lastToast()));
		// A refused login leaves the screen open and the session logged out.
		assertFalse(a.isFinishing());
		assertFalse(Constants.m_user_infor.islogin);
	}

	// --- retrieve password

	@Test
	public void retrievePasswordWithSmsCodeThenLogIn() throws Exception {
		AppUtil.ossService = OSSServiceProvider.getService();
		Account.newUser(server, PHONE, Tool.md5("oldpass1"));
		RetrievePasswordActivity a = launch(RetrievePasswordActivity.class);
		type(a, R.id.phone_edit, PHONE);
		click(a, R.id.send_verification_button);
		// The send button turning unclickable is taken as the sign that the code request went out.
		waitFor(() -> !a.findViewById(R.id.send_verification_button).isClickable());
		type(a, R.id.verification_edit, smsCode(PHONE));
		type(a, R.id.password_edit, "newpass1");
		type(a, R.id.password_code_again_edit, "newpass1");
		click(a, R.id.submit);
		waitFor(a::isFinishing);
		assertEquals("密码修改成功", lastToast());

		// Logging in with the new password proves the server stored its hash.
		LogInUserActivity login = logIn(PHONE, "newpass1");
		waitFor(login::isFinishing);
		assertTrue(Constants.m_user_infor.islogin);
	}

	// --- change password

	@Test
	public void changePasswordStoresNewHash() throws Exception {
		signIn(PHONE, "oldpass1");
		ChangePassword_Activity a = changePassword("oldpass1", "newpass1");
		// Success starts MainActivity with extra 2 while the password screen stays open.
		Intent main = waitForStarted(MainActivity.class);
		assertEquals(2, main.getIntExtra("PASS_DATE_TO_MAIN", 0));
		assertEquals(Tool.md5("newpass1"), server.users.get(PHONE).get("mm").getAsString());
		assertEquals(Tool.md5("newpass1"), saved().m_save_user_passwd);
		assertFalse(a.isFinishing());
	}

	@Test
	public void changePasswordRefusesEmptyOrWrongOldPassword() throws Exception {
		signIn(PHONE, "oldpass1");
		ChangePassword_Activity a = changePassword("", "newpass1");
		// The empty-field check is local, so idling the looper is enough and no server wait is
		// needed.
		idle();
		assertEquals("原密码不能为空", lastToast());

		// The new password fields are still filled by the helper; only the old password changes.
		type(a, R.id.password_org, "wrong111");
		click(a, R.id.sure);
		waitFor(() -> "原密码错误".equals(lastToast()));
		// A wrong old password leaves the stored hash unchanged.
		assertEquals(Tool.md5("oldpass1"), server.users.get(PHONE).get("mm").getAsString());
	}

	// --- personal details

	@Test
	public void personalDetailsSavedAndReturnedByNewLogin() throws Exception {
		signIn(PHONE, "secret1");
		PersonalDetailsActivity a = launch(PersonalDetailsActivity.class);
		assertEquals(PHONE, text(a, R.id.edit_userinfo_phone));
		type(a, R.id.edit_userinfo_name, "小明妈妈");
		click(a, R.id.radio_female);
		// A malformed email is refused locally, before any request.
		type(a, R.id.edit_userinfo_email, "mama@");
		click(a, R.id.buttonRight);
		idle();
		assertEquals("邮箱格式不正确", lastToast());

		type(a, R.id.edit_userinfo_email, "mama@example.com");
		click(a, R.id.userinfo_city_layout);
		// Province index 1 and city index 1 are set directly on the wheels; the district wheel is
		// not touched.
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		((WheelView) pop.findViewById(R.id.id_wl_province)).setCurrentItem(1);
		((WheelView) pop.findViewById(R.id.id_wl_city)).setCurrentItem(1);
		pop.findViewById(R.id.id_tv_pop_sure).performClick();
		// The picker writes province, city and district joined by -.
		assertEquals("江苏省-苏州市-姑苏区", text(a, R.id.edit_userinfo_city));
		type(a, R.id.edit_userinfo_address, "人民路1-3号");
		click(a, R.id.buttonRight);
		waitFor(a::isFinishing);
		assertEquals("保存成功", lastToast());

		// A fresh login straight through Connection reads back what the server stored.
		LoginReBean again = new LoginReBean();
		again.setPhoneNumber(PHONE);
		again.setmm(Tool.md5("secret1"));
		LoginRspBean fresh = BaseRspBean.fromJson(Connection.getConnection().postDataSerial(
				new RequestBean(again.toJsonString(), "test", 3), "users/login"), LoginRspBean.class);
		assertEquals("小明妈妈", fresh.mc);
		// The female radio button is stored as 2.
		assertEquals(Integer.valueOf(2), fresh.xb);
		assertEquals("mama@example.com", fresh.yx);
		// The server keeps one address string: the region text and the street joined by -.
		assertEquals("江苏省-苏州市-姑苏区-人民路1-3号", fresh.dz);
		// 详细地址中的 "-" 留在详细地址里
		assertEquals("人民路1-3号", text(launch(PersonalDetailsActivity.class), R.id.edit_userinfo_address));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headPicturePickedCroppedReportedAndUploaded() throws Exception {
		// Native graphics mode gives real bitmap encoding for the JPEG files written below.
		LoginRspBean session = signIn(PHONE, "secret1");
		PersonalDetailsActivity a = launch(PersonalDetailsActivity.class);
		click(a, R.id.baby_head);
		// Item 0 of the source dialog picks from the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity shadow = shadowOf(a);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The test writes a 900 px JPEG and returns it as the picked picture.
		File picked = picture(new File(a.getCacheDir(), "gallery.jpg"), 900);
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(picked), crop.getData());
		// The app names the crop output file. The test writes a 486 px picture there itself before
		// reporting success.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()), 486);
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
		// Waits until the session carries a picture name.
		waitFor(() -> session.txtpm != null);

		assertEquals(session.txtpm, server.users.get(PHONE).get("txtpm").getAsString());
		// The stored object sits under oss.dir at wbaobei/<yhid>/<name>, and its byte count must
		// match the local copy.
		File uploaded = new File(System.getProperty("oss.dir"), "wbaobei/" + session.getyhid() + "/" + session.txtpm);
		assertTrue(uploaded.isFile());
		assertEquals(new File(UserInfoBean.PIC_BABY_HEAD_PATH + session.txtpm).length(), uploaded.length());
		assertEquals(session.txtpm, saved().m_userifor.txtpm);
	}

	// --- settings

	@Test
	public void settingsAboutAndLogOut() throws Exception {
		signIn(PHONE, "secret1");
		System_setting_Activity a = launch(System_setting_Activity.class);
		click(a, R.id.about);
		AboutActivity about = next(AboutActivity.class);
		String url = shadowOf((WebView) about.findViewById(R.id.wb_about)).getLastLoadedUrl();
		// The about page is loaded from the server's html folder; page then fetches it over HTTP
		// to check its text.
		assertEquals(server.url() + "html/about.html", url);
		assertTrue(page(url).contains("关于卫宝贝"));

		click(a, R.id.system_setting_exit);
		Intent main = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Logging out returns to MainActivity with extra 3 and CLEAR_TOP. It also wipes the saved
		// session: empty password and yhid 0.
		assertEquals(3, main.getIntExtra("PASS_DATE_TO_MAIN", 0));
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(Constants.m_user_infor.islogin);
		UserInfoBean saved = saved();
		assertFalse(saved.islogin);
		assertEquals("", saved.m_save_user_passwd);
		assertEquals(0, saved.m_userifor.getyhid());
	}

	// --- user guide

	@Test
	public void userGuideRowsOpenTheirPages() throws Exception {
		UserGuideActivity a = launch(UserGuideActivity.class);
		int[] rows = { R.id.help_parenting_bible, R.id.help_health_assessment, R.id.help_height_and_weight,
				R.id.help_health_examination, R.id.help_baby_vaccine, R.id.help_baby_health_records };
		// Parallel arrays: row i opens html/help/<pages[i]>Help.html titled titles[i]. For
		// example, i = 0 gives yezsHelp.html.
		String[] pages = { "yezs", "jkpgb", "sgtz", "tj", "ym", "jkda" };
		String[] titles = { "育儿知识教程", "健康评估表教程", "身高体重教程", "体检教程", "疫苗教程", "健康档案教程" };
		// The first row's own label differs from the title of the page it opens.
		assertEquals("育儿宝典", ((TextView) a.findViewById(rows[0]).findViewById(R.id.userGuideForTitle)).getText().toString());
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			UserGuideDetailsActivity d = next(UserGuideDetailsActivity.class);
			assertEquals(titles[i], text(d, R.id.txtViewcenter));
			String url = shadowOf((WebView) d.findViewById(R.id.wb_user_guide_details)).getLastLoadedUrl();
			assertEquals(server.url() + "html/help/" + pages[i] + "Help.html", url);
			assertTrue(page(url).contains(titles[i]));
		}
	}

	// --- token renewal

	@Test
	public void unknownTokenIsRenewedByLoggingInAgain() throws Exception {
		LoginRspBean before = signIn(PHONE, "oldpass1");
		// Clearing the server's tokens makes the session's token unknown.
		server.tokens.clear();
		ChangePassword_Activity a = changePassword("oldpass1", "newpass1");
		// The app renews the token by logging in again and shows 请重试. The new token is live on the
		// server and saved locally.
		waitFor(() -> "请重试".equals(lastToast()));
		String renewed = Constants.m_user_infor.m_userifor.gettoken();
		assertNotEquals(before.gettoken(), renewed);
		assertNotNull(server.tokens.get(renewed));
		assertEquals(renewed, saved().m_userifor.gettoken());

		// A retry with the renewed token goes through.
		click(a, R.id.sure);
		waitForStarted(MainActivity.class);
		assertEquals(Tool.md5("newpass1"), server.users.get(PHONE).get("mm").getAsString());
	}

	@Test
	public void failedRenewalSendsToLogin() throws Exception {
		signIn(PHONE, "oldpass1");
		server.tokens.clear();
		// Changing the server hash makes the renewal login fail as well, which sends the user to
		// the login screen.
		server.users.get(PHONE).addProperty("mm", Tool.md5("changed1"));
		changePassword("oldpass1", "newpass1");
		waitForStarted(LogInUserActivity.class);
		waitFor(() -> "登录时间过长，请重新登录".equals(lastToast()));
	}

	@Test
	public void mainServiceLogsInAtStartAndRefreshesToken() throws Exception {
		Account.newUser(server, PHONE, Tool.md5("secret1"));
		// Only the name and password hash are stored, so the service must log in by itself when it
		// is created.
		UserInfoBean stored = new UserInfoBean();
		stored.m_save_user_name = PHONE;
		stored.m_save_user_passwd = Tool.md5("secret1");
		app().getSharedPreferences("INFO_STORE", Context.MODE_MULTI_PROCESS).edit()
				.putString("USER_INFO_BEAN", stored.toJson()).commit();
		Robolectric.buildService(MainService.class).create();
		try {
			// Creating the service fills AppUtil's storage and server settings.
			assertEquals("wbaobei", AppUtil.bucketName);
			assertEquals("http://oss.babycare.example", AppUtil.endPoint);
			assertNotNull(AppUtil.serverAddress);
			waitFor(() -> Constants.m_user_infor.islogin && !saved().m_userifor.gettoken().isEmpty());
			String first = Constants.m_user_infor.m_userifor.gettoken();
			assertNotNull(server.tokens.get(first));

			// A later login's broadcast ends the refresh thread's 30-minute wait, as the timer would.
			app().sendBroadcast(new Intent("ACTION_LOGIN_OK"));
			waitFor(() -> !first.equals(Constants.m_user_infor.m_userifor.gettoken()));
			String second = Constants.m_user_infor.m_userifor.gettoken();
			// A refresh adds a token without dropping the old one, so both stay valid.
			assertNotNull(server.tokens.get(first));
			assertNotNull(server.tokens.get(second));
			waitFor(() -> second.equals(saved().m_userifor.gettoken()));
		} finally {
			// The service's thread is stopped by broadcast so it cannot act in later tests.
			stopMainService();
		}
	}

	// --- push

	@Test
	public void pushRegistrationReportedAfterLogin() throws Exception {
		Robolectric.buildService(MainService.class).create();
		try {
			JsonObject user = Account.newUser(server, PHONE, Tool.md5("secret1"));
			LogInUserActivity a = logIn(PHONE, "secret1");
			waitFor(a::isFinishing);
			// After login, the channel id and registration id reach the user's server row.
			waitFor(() -> user.has("channelid") && user.has("regid"));
			// A second login while the service's refresh thread waits: the thread renews the token
			// at once, and the report sent with the login's token still lands.
			user.remove("channelid");
			user.remove("regid");
			LogInUserActivity again = logIn(PHONE, "secret1");
			waitFor(again::isFinishing);
			waitFor(() -> user.has("channelid") && user.has("regid"));
			// The reported values are the locally saved channel id and the SDK's registration id.
			assertEquals(Tool.getChannelId(app()), user.get("channelid").getAsString());
			assertEquals(Tool.getRegId(app()), user.get("regid").getAsString());
		} finally {
			stopMainService();
		}
	}

	@Test
	public void pushReceiverShowsMessageKeepsFirstChannelAndStartsService() throws Exception {
		Intent message = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		message.putExtra("message_string", "宝贝该打疫苗了");
		app().sendBroadcast(message);
		idle();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver posts the message as notification 123 under the app title.
		Notification n = shadowOf(nm).getNotification(123);
		assertEquals("卫宝贝", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("宝贝该打疫苗了", n.extras.getString(Notification.EXTRA_TEXT));

		app().sendBroadcast(bind("first"));
		// A second bind does not replace the first channel id.
		app().sendBroadcast(bind("second"));
		idle();
		assertEquals("first", Tool.getChannelId(app()));

		// Boot completion requests a MainService start.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	// --- helpers

	private Intent bind(String channel) {
		// Builds the bind callback intent. Its content holds UTF-8 JSON with appid 1, the given
		// channel_id and user_id 2.
		Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		bind.putExtra("method", "method_bind");
		bind.putExtra("content", ("{\"response_params\":{\"appid\":\"1\",\"channel_id\":\"" + channel
				+ "\",\"user_id\":\"2\"}}").getBytes(StandardCharsets.UTF_8));
		return bind;
	}

	private LogInUserActivity logIn(String phone, String password) {
		// Returns right after the click; callers wait for the outcome.
		LogInUserActivity a = launch(LogInUserActivity.class);
		type(a, R.id.username_edit, phone);
		type(a, R.id.password_edit, password);
		click(a, R.id.btn_login);
		return a;
	}

	private ChangePassword_Activity changePassword(String old, String password) {
		ChangePassword_Activity a = launch(ChangePassword_Activity.class);
		type(a, R.id.password_org, old);
		type(a, R.id.password_code_input1, password);
		type(a, R.id.password_code_input2, password);
		click(a, R.id.sure);
		return a;
	}

	private void stopMainService() {
		app().sendBroadcast(new Intent("ACTION_END_SERVICED"));
		idle();
	}

	/** Waits for the app to start an activity of this class and returns its intent. */
	private Intent waitForStarted(Class<? extends Activity> cls) throws Exception {
		// A one-slot array lets the lambda keep the intent it consumed. If a different class was
		// started first, the assert fails.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** The last code the SMS stand-in sent to the phone, as the server's log shows it; null if none. */
	private String smsCode(String phone) {
		String code = null;
		// Iterates under the log's lock while server threads may add lines. The last matching line
		// wins, and its final 6 characters are the code.
		synchronized (server.log) {
			for (String line : server.log) {
				if (line.startsWith("SMS to " + phone + ": ")) {
					code = line.substring(line.length() - 6);
				}
			}
		}
		return code;
	}

	private UserInfoBean saved() {
		// Reads the persisted session JSON, passing "" to fromJson when nothing was saved.
		return UserInfoBean.fromJson(app().getSharedPreferences("INFO_STORE", Context.MODE_MULTI_PROCESS)
				.getString("USER_INFO_BEAN", ""));
	}

	private static File picture(File file, int side) throws Exception {
		// Writes a square of side px in one colour, saved as a JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(63, 169, 245));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static String page(String url) throws Exception {
		// Fetches the page body over HTTP and decodes it as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		// True only for VISIBLE; INVISIBLE and GONE both count as hidden.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
