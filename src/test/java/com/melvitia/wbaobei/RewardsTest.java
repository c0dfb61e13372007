/*
 * Robolectric tests of points (wds), gift exchange, the exchange history, the glory wall's
 * achievements and medals, and redemption codes, run against the stub server. The signed-in user's
 * server JSON (user) and the client copy in Constants.m_user_infor.m_userifor are set together by
 * setPoints; some tests then change only the server side so that refusals are shown to come from
 * the server. asOther acts as a second account by calling endpoints directly with that account's
 * token. shownWith finds the showing dialog that holds a given view, and the wait helpers poll for
 * a toast or an alert carrying given text.
 */
package com.melvitia.wbaobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.stub.Account;
import com.melvitia.wbaobei.custom.TextOnTopProgressbar;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshExpandableListView;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshGridView;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RewardsTest extends AppTestBase {

	private JsonObject user;

	@Before
	public void signedIn() {
		// A fixed 480x800 display, stored statically before each test.
		UserInfoBean.dm = new DisplayMetrics();
		UserInfoBean.dm.widthPixels = 480;
		UserInfoBean.dm.heightPixels = 800;
		signIn("13800000001", "secret1");
		// The server's JSON for this user; properties set on it are what the stub server reads.
		user = server.users.get("13800000001");
	}

	private void setPoints(int wds) {
		user.addProperty("wds", wds);
		// Updates the client copy as well, so both sides hold the same balance.
		Constants.m_user_infor.m_userifor.wds = wds;
	}

	/** What another user of the server does, through the endpoint. */
	private JsonObject asOther(String endpoint, String json) throws Exception {
		// A second account holding 1000 points; the request carries its own token, so the server
		// charges it and not the signed-in user.
		JsonObject other = Account.newUser(server, "13900000009", "x");
		other.addProperty("wds", 1000);
		// Gson's parseString is lenient, which lets callers pass unquoted keys such as
		// "{lphdzbid:1,lpid:2}".
		JsonObject body = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
		body.addProperty("token", server.newToken(other));
		return server.answer(endpoint, body, new java.util.HashMap<String, String>());
	}

	private View row(ListView list, int position) {
		// Builds a fresh row view from the adapter rather than the laid-out child, so rows off
		// screen can be read as well.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private Dialog shownWith(int id) {
		// Returns the first shown dialog that is still showing and contains the view id, or null
		// when none does.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	private void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(lastToast()));
	}

	private AlertDialog waitForAlert(String message) throws InterruptedException {
		// Polls until the latest alert is showing and its message contains the text.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private ExchangeCodeActivity redeem(String code) throws Exception {
		ExchangeCodeActivity activity = launch(ExchangeCodeActivity.class);
		// Types the code only after the loading dialog has closed.
		waitFor(() -> !activity.dialog.isShowing());
		((EditText) activity.findViewById(R.id.exchange_code_et)).setText(code);
		activity.findViewById(R.id.exchange_now).performClick();
		return activity;
	}

	@Test
	public void levelUpShowsTheDialogAndItsShareIsCredited() throws Exception {
		LoginRspBean.BabyDetails baby = addBaby("小米", "2016-01-01", 1);
		// Experience starts at 90 on both server and client; redeeming lifts it to 140, reaching
		// level 2 with sx 300.
		Account.baby(user, baby.bbid).addProperty("jy", 90);
		baby.jy = 90;

		redeem("WBB20160001");
		// The confirmation names the baby to be credited; the positive button accepts.
		waitForAlert("小米").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shownWith(R.id.baby_level_up_text) != null);

		assertEquals(2, baby.jb);
		assertEquals(140, (int) baby.jy);
		assertEquals(300, (int) baby.sx);
		assertEquals(20, (int) Constants.m_user_infor.m_userifor.wds);
		JsonObject onServer = Account.baby(user, baby.bbid);
		assertEquals(2, onServer.get("jb").getAsInt());
		assertEquals(300, onServer.get("sx").getAsInt());

		// Sharing from the level-up dialog adds 10 points, taking both balances from 20 to 30, and
		// logs users/yhfx with lx 1.
		shownWith(R.id.baby_level_up_text).findViewById(R.id.baby_level_up_text).performClick();
		waitForAlert("分享获得10卫豆");
		assertEquals(30, (int) Constants.m_user_infor.m_userifor.wds);
		assertEquals(30, user.get("wds").getAsInt());
		assertTrue(server.log.stream().anyMatch(l -> l.startsWith("users/yhfx") && l.contains("\"lx\":1")));
	}

	@Test
	public void exchangesAGiftForPoints() throws Exception {
		setPoints(100);
		GiftExchangeActivity activity = launch(GiftExchangeActivity.class);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.gift_change_gridview)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Row 0 holds the balance, and the gifts start at row 1.
		assertEquals("100", text(row(list, 0), R.id.gift_change_weidou_count));
		assertEquals("宝宝围兜", text(row(list, 1), R.id.gift_change_items_describe_text));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gift_exchange_now).getVisibility());

		list.performItemClick(null, 0, 0); // 点卫豆栏, 选中的礼品不变
		activity.findViewById(R.id.gift_exchange_now).performClick();
		waitForToast("兑换成功");
		// The first gift costs 50 here: 100 becomes 50 on both sides and its stock reads 19 left.
		assertEquals("仅剩19份", text(row(list, 1), R.id.gift_change_items_residue_count_text));
		assertEquals("50", text(row(list, 0), R.id.gift_change_weidou_count));
		assertEquals(50, (int) Constants.m_user_infor.m_userifor.wds);
		assertEquals(50, user.get("wds").getAsInt());
		assertEquals(1, server.table("lpdh").size());
	}

	@Test
	public void theServerRefusesTooFewPointsAndAGiftOutOfStock() throws Exception {
		setPoints(500);
		// The client still shows 500 while the server holds 30, so the shortage toast can only
		// come from the server's check.
		user.addProperty("wds", 30);
		GiftExchangeActivity activity = launch(GiftExchangeActivity.class);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.gift_change_gridview)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 3);
		activity.findViewById(R.id.gift_exchange_now).performClick();
		waitForToast("您的卫豆不足，无法兑换");

		// The other account takes gift 2 first, and the server answers with code "1".
		assertEquals("1", asOther("lpdh/save", "{lphdzbid:1,lpid:2}").get("code").getAsString());
		user.addProperty("wds", 500);
		// Row 2 is gift 2, since row 0 is the balance.
		list.performItemClick(null, 2, 2);
		Thread.sleep(900);
		activity.findViewById(R.id.gift_exchange_now).performClick();
		waitForToast("该礼品已兑换完");
		// The refused exchange leaves the points alone and adds nothing, so only the other
		// account's exchange is stored.
		assertEquals(500, user.get("wds").getAsInt());
		assertEquals(1, server.table("lpdh").size());
	}

	@Test
	public void historyListsOnlyTheUsersExchangesNewestFirst() throws Exception {
		// The user exchanges gift 1 and then gift 2 directly and the other account exchanges gift
		// 1; the history must show only the user's two, gift 2 (儿童绘本) first.
		setPoints(1000);
		JsonObject body = new JsonObject();
		body.addProperty("token", Constants.m_user_infor.m_userifor.gettoken());
		body.addProperty("lphdzbid", 1);
		body.addProperty("lpid", 1);
		server.answer("lpdh/save", body, new java.util.HashMap<String, String>());
		body.addProperty("lpid", 2);
		server.answer("lpdh/save", body, new java.util.HashMap<String, String>());
		asOther("lpdh/save", "{lphdzbid:1,lpid:1}");

		GiftExchangeActivity gifts = launch(GiftExchangeActivity.class);
		gifts.findViewById(R.id.buttonRight).performClick();
		GiftExchangeHistoryActivity activity = next(GiftExchangeHistoryActivity.class);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.giftexchange_history)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("儿童绘本", text(row(list, 0), R.id.new_text_title));
		assertEquals("宝宝围兜", text(row(list, 1), R.id.new_text_title));
		// Exchange times appear as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(row(list, 0), R.id.new_exchange_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.GONE, activity.findViewById(R.id.webview_list_error_rl).getVisibility());
	}

	@Test
	public void gloryWallClaimsAReachedAchievementOnceAndLightsItsMedal() throws Exception {
		JsonObject share = new JsonObject();
		share.addProperty("token", Constants.m_user_infor.m_userifor.gettoken());
		share.addProperty("lx", 1);
		// A direct share raises the user's cjklq to 1, which makes the share achievement
		// claimable.
		server.answer("users/yhfx", share, new java.util.HashMap<String, String>());
		assertEquals(1, user.get("cjklq").getAsInt());
		setPoints(10);

		GloryWallActivity activity = launch(GloryWallActivity.class);
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.achievement_listview)).getRefreshableView();
		// Ten achievements; row 7 is 分享达人, whose progress bar needs 1.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		View fx = row(list, 7);
		assertEquals("分享达人", text(fx, R.id.item_achievement_fragement_mc_text));
		assertEquals(1, ((TextOnTopProgressbar) fx.findViewById(R.id.item_achievement_fragement_experience_progress)).getMax());

		// Row 0 has not been reached, so tapping it only toasts.
		list.performItemClick(null, 0, 0);
		waitForToast("未达到兑换条件");
		list.performItemClick(null, 7, 7);
		waitFor(() -> shownWith(R.id.baby_level_cjmc_text) != null);
		Dialog dialog = shownWith(R.id.baby_level_cjmc_text);
		assertEquals("分享达人", text(dialog.getWindow().getDecorView(), R.id.baby_level_cjmc_text));
		// The dialog's share button logs users/yhfx carrying cjbh "fx".
		dialog.findViewById(R.id.baby_level_up_text).performClick();
		waitForAlert("分享获得10卫豆");
		assertTrue(server.log.stream().anyMatch(l -> l.startsWith("users/yhfx") && l.contains("\"cjbh\":\"fx\"")));

		((View) dialog.findViewById(R.id.baby_level_cjmc_text).getParent().getParent()).performClick();
		waitForToast("兑换成功");
		// From 10 points the share adds 10 and the claim 10 more, giving 30; the claim also resets
		// cjklq to 0.
		assertEquals(30, (int) Constants.m_user_infor.m_userifor.wds);
		assertEquals(30, user.get("wds").getAsInt());
		assertEquals(0, Constants.m_user_infor.m_userifor.cjklq);
		fx = row(list, 7);
		// After the claim the achievement moves to its next level, whose bar needs 3, so another
		// tap is refused.
		assertEquals(3, ((TextOnTopProgressbar) fx.findViewById(R.id.item_achievement_fragement_experience_progress)).getMax());
		list.performItemClick(null, 7, 7);
		waitForToast("未达到兑换条件");
		JsonObject again = new JsonObject();
		again.addProperty("token", Constants.m_user_infor.m_userifor.gettoken());
		again.addProperty("cjbh", "fx");
		again.addProperty("cjjb", 1);
		// A direct second claim of the same level is answered with code "9".
		assertEquals("9", server.answer("users/cjdh", again, new java.util.HashMap<String, String>()).get("code").getAsString());

		activity.findViewById(R.id.glory_wall_medal_ll).performClick();
		idle();
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.medal_gridview)).getRefreshableView();
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		View fxMedal = grid.getAdapter().getView(7, null, grid);
		assertEquals("分享勋章", text(fxMedal, R.id.item_medal_text));
		// A reached medal has its mask hidden and shows an icon, while medal 0 stays masked.
		assertEquals(View.GONE, fxMedal.findViewById(R.id.item_medal_fragement_mask_rl).getVisibility());
		assertNotNull(((android.widget.ImageView) fxMedal.findViewById(R.id.item_medal_icon)).getDrawable());
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_medal_fragement_mask_rl).getVisibility());
	}

	@Test
	public void redeemsACodeForThePickedBabyAndOpensAFormOfThePackage() throws Exception {
		addBaby("大宝", "2014-01-01", 1);
		LoginRspBean.BabyDetails second = addBaby("小宝", "2016-06-01", 2);
		// An empty code is refused before any server call, with the "请输入兑换码" toast.
		ExchangeCodeActivity activity = redeem("");
		waitForToast("请输入兑换码");

		((EditText) activity.findViewById(R.id.exchange_code_et)).setText("WBB20160002");
		activity.findViewById(R.id.exchange_now).performClick();
		waitFor(() -> shownWith(R.id.exchange_code_listview) != null);
		Dialog picker = shownWith(R.id.exchange_code_listview);
		ListView babies = (ListView) picker.findViewById(R.id.exchange_code_listview);
		// Row 1 of the baby picker is the second baby, 小宝, which the confirmation names.
		babies.getAdapter().getView(1, null, babies).performClick();
		picker.findViewById(R.id.exchange_code_dialog_text1).performClick();
		waitForAlert("您是否确认选择(小宝)使用当前套餐").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("兑换成功");
		assertEquals("幼儿评估套餐", text(shownWith(R.id.exchange_code_dialog_text).getWindow().getDecorView(), R.id.exchange_code_dialog_text));
		// The used code is stored against the picked baby's bbid.
		assertEquals(second.bbid, server.table("ggk").get(0).get("bbid").getAsInt());

		ExpandableListView list = ((PullToRefreshExpandableListView) activity.findViewById(R.id.exchangecode_listview)).getRefreshableView();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		list.expandGroup(1);
		View child = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
		assertEquals("婴幼儿孤独症筛查量表", text(child, R.id.health_assess_child));
		// After group 1 is expanded, flat position 2 is its first child (group 0, group 1, child
		// 0); opening it logs bbpgb/tc with the form number, the code and the baby.
		list.performItemClick(null, 2, 0);
		waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("bbpgb/tc") && l.contains("\"pgbbh\":\"yyegt\"")
				&& l.contains("\"kh\":\"WBB20160002\"") && l.contains("\"bbid\":" + second.bbid)));

		// 再兑一张时选中的又是第一个宝贝
		((EditText) activity.findViewById(R.id.exchange_code_et)).setText("WBB20160001");
		activity.findViewById(R.id.exchange_now).performClick();
		waitFor(() -> shownWith(R.id.exchange_code_listview) != null);
		shownWith(R.id.exchange_code_listview).findViewById(R.id.exchange_code_dialog_text1).performClick();
		waitForAlert("您是否确认选择(大宝)使用当前套餐");
	}

	@Test
	public void pullingUpTheFullListOfPackagesLoadsTheNextPage() throws Exception {
		LoginRspBean.BabyDetails baby = addBaby("小米", "2016-01-01", 1);
		// Eleven used codes fill the first load with eleven groups; pulling up at the end must
		// load one more, making 12.
		for (int i = 0; i < 11; i++) {
			JsonObject used = new JsonObject();
			used.addProperty("kh", "WBB20160001");
			used.addProperty("yhid", user.get("yhid").getAsInt());
			used.addProperty("bbid", baby.bbid);
			server.table("ggk").add(used);
		}
		ExchangeCodeActivity activity = launch(ExchangeCodeActivity.class);
		View wrapper = activity.findViewById(R.id.exchangecode_listview);
		ExpandableListView list = ((PullToRefreshExpandableListView) wrapper).getRefreshableView();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 11);
		list.setSelection(list.getCount() - 1);
		idle();
		dragUp(wrapper);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() != 11);
		assertEquals(12, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void aUsedOrUnknownCodeIsRefused() throws Exception {
		LoginRspBean.BabyDetails baby = addBaby("小米", "2016-01-01", 1);
		JsonObject body = new JsonObject();
		body.addProperty("token", Constants.m_user_infor.m_userifor.gettoken());
		body.addProperty("kh", "WBB20160001");
		body.addProperty("bbid", baby.bbid);
		// The code is used up directly beforehand (answer code "1"), so the screen reports it as
		// used and clears the field.
		assertEquals("1", server.answer("ggk/ggkdh", body, new java.util.HashMap<String, String>()).get("code").getAsString());

		ExchangeCodeActivity activity = redeem("WBB20160001");
		waitForToast("该兑换码已使用");
		assertEquals("", ((EditText) activity.findViewById(R.id.exchange_code_et)).getText().toString());
		((EditText) activity.findViewById(R.id.exchange_code_et)).setText("NOPE");
		activity.findViewById(R.id.exchange_now).performClick();
		waitForToast("兑换码无效");
		// Neither refusal stores a row, so only the direct redemption remains.
		assertEquals(1, server.table("ggk").size());
	}
}
