/*
 * Covers app start and the main screen. The welcome screen starts MainService and, after 1.5
 * seconds of clock, hands over either to the first-run guide or straight to the main screen.
 * Further tests cover a start with a stored login, tab switching, and the double back press that
 * ends the app and its service. Frames are paused before each test, so animations and held-back
 * messages run only as advance() moves the main looper's clock. Started services are only
 * recorded, so startedService() takes the recorded intent and creates the service itself.
 */
package com.melvitia.wbaobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.stub.Account;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshListView;
import com.melvitia.wbaobei.service.MainService;
import com.melvitia.wbaobei.util.AppUtil;
import com.melvitia.wbaobei.util.Tool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

public class StartTest extends AppTestBase {

	@Before
	public void pauseFrames() {
		// 首页引导箭头的动画重复 Integer.MAX_VALUE 次：帧只随时钟推进而走
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void firstRunShowsTheGuideThenTheMainScreenThroughItsButton() throws Exception {
		Welcome welcome = launch(Welcome.class);
		MainService service = startedService();
		assertTrue(AppUtil.ossService != null);
		assertFalse(welcome.isFinishing());
		// The welcome screen finishes only once 1500 ms of clock have passed.
		advance(1500);
		assertTrue(welcome.isFinishing());

		LoadingActivity guide = next(LoadingActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		View button = guide.findViewById(R.id.guide_btnExp);
		// The guide's button stays gone until the last page; jumping there without smooth
		// scrolling makes it visible at once.
		assertEquals(View.GONE, button.getVisibility());
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertTrue(guide.isFinishing());

		MainActivity main = next(MainActivity.class);
		assertEquals("首页", title(main));
		// Waits for the version request to reach the server, then gives the reply time to come
		// back before advancing the clock runs the handler that would open an update screen.
		waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("version/get")));
		Thread.sleep(200);
		advance(20);
		assertNull("the installed version is current", shadowOf(app()).getNextStartedActivity());

		// 再次启动：主界面已打开过，直接进入
		launch(Welcome.class);
		// With the main screen opened before, this start skips the guide.
		advance(1500);
		next(MainActivity.class);
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aLaterStartLogsInWithTheStoredLogin() throws Exception {
		// The server gets the account, the stored login keeps the password as an MD5 hash, and the
		// main-pager flag makes the start skip the guide.
		Account.newUser(server, "13800000001", Tool.md5("secret1"));
		UserInfoBean stored = new UserInfoBean();
		stored.m_save_user_name = "13800000001";
		stored.m_save_user_passwd = Tool.md5("secret1");
		prefs("INFO_STORE").edit().putString("USER_INFO_BEAN", stored.toJson()).commit();
		prefs(Constants.IS_OPEN_MAIN_PAGER).edit().putBoolean(Constants.IS_OPEN_MAIN_PAGER, true).commit();

		launch(Welcome.class);
		startedService();
		// 登录线程先置 islogin 再填 m_userifor：等后者
		waitFor(() -> "13800000001".equals(Constants.m_user_infor.m_userifor.sjh));
		assertTrue(Constants.m_user_infor.islogin);
		// Only after login does the clock move past the welcome delay.
		advance(1500);
		next(MainActivity.class);
	}

	@Test
	public void tabsSwitchPagesAndTitlesAndTheHelpIconOpensItsPage() throws Exception {
		MainActivity main = launch(MainActivity.class);
		// Runs the frames and messages held back by the first layout.
		advance(20);
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		View help = main.findViewById(R.id.user_guide_help);
		assertEquals(View.GONE, help.getVisibility());

		// Each tab button sets the pager page and the title; of the tabs checked, only the second
		// shows the help icon.
		main.findViewById(R.id.main_view_button2).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("育儿宝典", title(main));
		assertEquals(View.VISIBLE, help.getVisibility());
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.knowledge_listview)).getRefreshableView();
		// Each poll advances the clock 20 ms so the feed's layout frames run until its three rows
		// exist.
		waitFor(() -> {
			advance(20);
			return feed.getChildCount() == 3;
		});
		assertEquals("新生儿黄疸的家庭护理", ((TextView) feed.getChildAt(0).findViewById(R.id.new_text_main)).getText().toString());

		help.performClick();
		UserGuideDetailsActivity details = next(UserGuideDetailsActivity.class);
		assertEquals("育儿宝典指南", title(details));
		WebView page = (WebView) details.findViewById(R.id.wb_user_guide_details);
		assertEquals(server.url() + "html/help/yezsHelp.html", shadowOf(page).getLastLoadedUrl());

		main.findViewById(R.id.main_view_button3).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("我的", title(main));
		assertEquals(View.GONE, help.getVisibility());
		// On the third tab with no one signed in, the login area is shown.
		assertEquals(View.VISIBLE, main.findViewById(R.id.system_login_relative).getVisibility());

		main.findViewById(R.id.main_view_button1).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("首页", title(main));
	}

	@Test
	public void backOnceShowsTheToastTwiceEndsTheAppAndTheService() throws Exception {
		// Created directly rather than through a start intent, so the test can see it stop itself.
		MainService service = Robolectric.buildService(MainService.class).create().get();
		MainActivity main = launch(MainActivity.class);

		// The first back press only shows the confirm toast.
		main.onBackPressed();
		advance(20);
		assertEquals(main.getString(R.string.logout_confirm), lastToast());
		assertFalse(main.isFinishing());

		// The second press finishes the activity and broadcasts ACTION_END_SERVICED, after which
		// the service has stopped itself.
		main.onBackPressed();
		advance(20);
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "ACTION_END_SERVICED".equals(i.getAction())));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Takes the service the app started and creates it, as Android would. */
	private MainService startedService() {
		// Takes the next recorded start intent, checks it targets MainService, then creates the
		// service and delivers the intent with flags 0 and start id 1.
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(MainService.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1).get();
	}

	/** Advances the clock: frames (and the messages a pending layout holds back) run. */
	private void advance(long millis) {
		// Moves the main looper's clock by the given time, running every message and frame due
		// within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.txtViewcenter)).getText().toString();
	}

	private SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
	}
}
