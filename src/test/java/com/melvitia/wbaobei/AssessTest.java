/*
 * Drives the health-assessment screens in Robolectric: a signed-in user with a 20-month-old baby
 * opens the form list, the question pager, the result and detail screens and the history lists,
 * and each test checks the views against the server's tables and the local answer database. The
 * helpers reach into activities: monitoringList waits for the list page's fragment view, assess
 * launches HealthAssessMainActivity with a form extra and waits for its questions, page selects a
 * pager position before looking up that fragment, and answer clicks an option row. saveOnServer
 * posts a record straight to the server's bbpgb/save handler, bypassing the app.
 */
package com.melvitia.wbaobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BabyHealthAssessListRspBean;
import com.melvitia.db.dao.LocalDBManager;
import com.melvitia.stub.Account;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.HashMap;

public class AssessTest extends AppTestBase {

	/**
	 * Id of the baby added for each test; saved and saveOnServer use it to key their records, and
	 * the history tests put it on rows they insert.
	 */
	private int bbid;

	/**
	 * The order matters: addBaby looks the user up on the server by m_save_user_name, which signIn
	 * fills in.
	 */
	@Before
	public void session() {
		signIn("13800000001", "secret");
		// A birthday 20 months back gives the default list one form and the "全部" list two, as
		// categoriesAndList checks.
		bbid = addBaby("小宝", LocalDate.now().minusMonths(20).toString(), 1).bbid;
		// Screens read display metrics from the shared user info, and signIn does not set them.
		Constants.m_user_infor.dm = app().getResources().getDisplayMetrics();
	}

	/**
	 * The pager's fragment list fills in and the current fragment inflates its view only after
	 * later looper passes, so both are polled before the pull-to-refresh wrapper is unwrapped to
	 * its inner ExpandableListView.
	 */
	private ExpandableListView monitoringList(BabyHealthAssessListActivity activity) throws Exception {
		waitFor(() -> activity.mList.size() > 0 && activity.mList.get(activity.viewpager.getCurrentItem()).getView() != null);
		View page = activity.mList.get(activity.viewpager.getCurrentItem()).getView();
		return ((PullToRefreshExpandableListView) page.findViewById(R.id.listview)).getRefreshableView();
	}

	/**
	 * Asks the adapter for a fresh row (convertView null) rather than a laid-out child, so the row
	 * exists whether or not the list has been laid out.
	 */
	private View child(ExpandableListView list, int group, int child) {
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The assessment screen for one form, as the lists open it, with its questions loaded. */
	private HealthAssessMainActivity assess(String pgbbh, String mc, int gdzbd) throws Exception {
		// Builds the form the lists would pass, with age range "0-72" and the given gdzbd, and
		// marks it submittable through the second extra.
		BabyHealthAssessListRspBean.HealthAssess form = new BabyHealthAssessListRspBean.HealthAssess();
		form.pgbbh = pgbbh;
		form.mc = mc;
		form.synld = "0-72";
		form.gdzbd = gdzbd;
		Intent intent = new Intent(app(), HealthAssessMainActivity.class);
		intent.putExtra("SEND_ADD_BABY_VACCINE", form);
		intent.putExtra("SEND_ADD_BABY_VACCINE_ISSUBMIT", true);
		HealthAssessMainActivity activity = launch(HealthAssessMainActivity.class, intent);
		// Page 0 is the explanation page, so a count above 1 means the question pages have loaded.
		waitFor(() -> pager(activity).getAdapter().getCount() > 1);
		return activity;
	}

	private static ViewPager pager(HealthAssessMainActivity activity) {
		return (ViewPager) activity.findViewById(R.id.mViewPager);
	}

	private View page(HealthAssessMainActivity activity, int position) {
		// Selecting the position and idling makes the pager create that fragment; an unselected
		// distant position may have none, and the lookup below would return null.
		pager(activity).setCurrentItem(position);
		idle();
		// Fragments in the pager are found by the tag "android:switcher:<pager id>:<position>".
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + position);
		return f.getView();
	}

	/** Taps option `option` of the question on page `position`. */
	private void answer(HealthAssessMainActivity activity, int position, int option) {
		// The click is made on the row view the adapter returns for that option.
		ListView options = (ListView) page(activity, position).findViewById(R.id.text_option);
		options.getAdapter().getView(option, null, options).performClick();
		idle();
	}

	/**
	 * Reads the stored option index for the signed-in user, this baby, the form and the 1-based
	 * question number; the tests see -1 once an answer is cleared or submitted.
	 */
	private int saved(String pgbbh, int mxxh) {
		return new LocalDBManager(app()).findHealthAssessTableItem(Constants.m_user_infor.m_userifor.getyhid(), bbid, pgbbh, mxxh);
	}

	/**
	 * The title-bar button comes first, then the send button on the last pager page (index count -
	 * 1); an idle after each click runs what it posts.
	 */
	private void submit(HealthAssessMainActivity activity) {
		activity.findViewById(R.id.imgRight).performClick();
		idle();
		page(activity, pager(activity).getAdapter().getCount() - 1).findViewById(R.id.send_step_button).performClick();
		idle();
	}

	/** A record saved through the server, as the result page sends it. */
	private void saveOnServer(String pgbbh, String... xh) throws Exception {
		// Builds the same body the result page would send; xxlist entries get 1-based mxxh, so
		// ("yyegt", "B", "B", "A") becomes mxxh 1, 2, 3 with xh B, B, A.
		JsonObject body = new JsonObject();
		body.addProperty("token", Constants.m_user_infor.m_userifor.gettoken());
		body.addProperty("bbid", bbid);
		body.addProperty("pgbbh", pgbbh);
		JsonArray items = new JsonArray();
		for (int i = 0; i < xh.length; i++) {
			JsonObject item = new JsonObject();
			item.addProperty("mxxh", i + 1);
			item.addProperty("xh", xh[i]);
			items.add(item);
		}
		body.add("xxlist", items);
		// Calls the handler directly; code "1" is what the test treats as a successful save.
		assertEquals("1", server.answer("bbpgb/save", body, new HashMap<>()).get("code").getAsString());
	}

	@Test
	public void categoriesAndList() throws Exception {
		BabyHealthAssessListActivity activity = launch(BabyHealthAssessListActivity.class);
		// The switch layout holding two children means the category tabs are built.
		waitFor(() -> ((LinearLayout) activity.findViewById(R.id.babay_height_and_weight_switch)).getChildCount() == 2);
		ExpandableListView list = monitoringList(activity);
		// For this baby's age the default list holds one group with one form, shown as testable.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
		View row = child(list, 0, 0);
		assertEquals("儿童心理行为发育预警", text(row, R.id.health_assess_child));
		assertEquals("可评测", text(row, R.id.health_assess_child_normal_state));
		assertEquals("0个月-6岁", text(row, R.id.health_assess_child_day_text));

		// "全部" also lists the form outside the baby's age, without the badge
		activity.findViewById(R.id.user_guide_help).performClick();
		// The menu button opens a popup, whose background colour is checked against the resource
		// colour.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertEquals(app().getResources().getColor(R.color.custom_morepopwindow_bg), ((ColorDrawable) popup.getBackground()).getColor());
		popup.getContentView().findViewById(R.id.rl_all_assess).performClick();
		// "全部" adds the form outside the baby's age; it sorts first and has an empty state label.
		waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
		assertEquals("婴儿睡眠评估", text(child(list, 0, 0), R.id.health_assess_child));
		assertEquals("", text(child(list, 0, 0), R.id.health_assess_child_normal_state));

		// The menu's other rows open the history list and the user guide detail.
		activity.findViewById(R.id.user_guide_help).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_history_record).performClick();
		next(BabyHealthAssessHistoryRecordActivity.class);
		activity.findViewById(R.id.user_guide_help).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_history_help).performClick();
		next(UserGuideDetailsActivity.class);
	}

	@Test
	public void takeAssessmentFromTheList() throws Exception {
		BabyHealthAssessListActivity list = launch(BabyHealthAssessListActivity.class);
		ExpandableListView groups = monitoringList(list);
		waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 1);
		// Tapping the form row starts HealthAssessMainActivity, which the test then launches from
		// that intent.
		child(groups, 0, 0).performClick();
		HealthAssessMainActivity activity = next(HealthAssessMainActivity.class);
		// Four pages: the explanation, two questions ("共2题") and the submit page.
		waitFor(() -> pager(activity).getAdapter().getCount() == 4);
		assertEquals("评估说明", ((TextView) activity.findViewById(R.id.txtViewcenter)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonRight).getVisibility());

		// The start button moves to page 1 and the title turns into the question counter.
		page(activity, 0).findViewById(R.id.new_step_button).performClick();
		idle();
		assertEquals(1, pager(activity).getCurrentItem());
		assertEquals("1.宝贝会说两三个字的短句吗?", text(page(activity, 1), R.id.follow_text_title));
		assertEquals("共2题,现第1题", ((TextView) activity.findViewById(R.id.txtViewcenter)).getText().toString());
	}

	@Test
	public void answerTapsSaveChangeAndClear() throws Exception {
		HealthAssessMainActivity activity = assess("yyegt", "婴幼儿孤独症筛查量表", 0);
		// A first tap stores option 0 for question 1 and advances the pager to page 2.
		answer(activity, 1, 0);
		assertEquals(0, saved("yyegt", 1));
		assertEquals(2, pager(activity).getCurrentItem());

		// Tapping a different option replaces the stored one and still advances.
		answer(activity, 1, 1);
		assertEquals(1, saved("yyegt", 1));
		assertEquals(2, pager(activity).getCurrentItem());

		// Tapping the selected option again clears it to -1 and leaves the pager on question 1.
		answer(activity, 1, 1);
		assertEquals(-1, saved("yyegt", 1));
		assertEquals(1, pager(activity).getCurrentItem());
	}

	@Test
	public void unansweredFormIsRefused() throws Exception {
		HealthAssessMainActivity activity = assess("yyegt", "婴幼儿孤独症筛查量表", 0);
		// Only question 1 is answered, so submit is refused with a toast and nothing reaches the
		// server.
		answer(activity, 1, 0);
		submit(activity);
		assertEquals("请先填完评测试题在提交", lastToast());
		assertTrue(server.table("assess").isEmpty());
	}

	@Test
	public void healthNumberIsBoundThenNormalResult() throws Exception {
		// With gdzbd 1, submitting first shows a dialog asking for the baby's bjh; binding it both
		// stores bjh on the server baby and sends the record.
		HealthAssessMainActivity activity = assess("xlfy", "儿童心理行为发育预警", 1);
		answer(activity, 1, 0);
		answer(activity, 2, 0);
		submit(activity);
		Dialog bind = ShadowDialog.getLatestDialog();
		((EditText) bind.findViewById(R.id.edit_baby_bjh)).setText("BJ0001");
		bind.findViewById(R.id.text_baby_bangding).performClick();
		waitFor(() -> server.table("assess").size() == 1);
		JsonObject user = server.users.get("13800000001");
		assertEquals("BJ0001", Account.baby(user, bbid).get("bjh").getAsString());

		// The result dialog follows the bind dialog, so the latest dialog is polled until it holds
		// the result list.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.health_assess_listview) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.health_assess_listview);
		assertEquals("宝贝的心理行为发育未见预警征象。", text(rows.getAdapter().getView(0, null, rows), R.id.assess_result_dialog_2));
		// This normal result (jg 1) has no detail button.
		assertEquals(null, dialog.findViewById(R.id.imageview_pic_detail));
		assertEquals(1, server.table("assess").get(0).get("jg").getAsInt());
		// After submitting, the local answer for question 1 is gone.
		assertEquals(-1, saved("xlfy", 1));
		dialog.findViewById(R.id.imageview_pic_sure).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void suspiciousResultOpensItsDetail() throws Exception {
		// Answers 1, 1, 0 produce jg 2, whose result dialog has a detail button leading to
		// HealthAssessDetailActivity.
		HealthAssessMainActivity activity = assess("yyegt", "婴幼儿孤独症筛查量表", 0);
		answer(activity, 1, 1);
		answer(activity, 2, 1);
		answer(activity, 3, 0);
		submit(activity);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.imageview_pic_detail) != null);
		assertEquals(2, server.table("assess").get(0).get("jg").getAsInt());
		ShadowDialog.getLatestDialog().findViewById(R.id.imageview_pic_detail).performClick();
		HealthAssessDetailActivity detail = next(HealthAssessDetailActivity.class);
		ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.health_assess_detail_listview);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("对呼名没有反应", text(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.health_assess_detail_wt));
		assertTrue(text(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), R.id.health_assess_detail_clfs).startsWith("多与宝贝面对面说话"));
	}

	@Test
	public void historyRecordAndPackageRecords() throws Exception {
		// A record with answers B, B, A shows as "可疑" in history, and its detail lists all three
		// answers.
		saveOnServer("yyegt", "B", "B", "A");
		BabyHealthAssessHistoryRecordActivity history = launch(BabyHealthAssessHistoryRecordActivity.class);
		ExpandableListView list = history.listView;
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		View row = child(list, 0, 0);
		assertEquals("可疑", text(row, R.id.health_assess_child_normal_state));
		row.performClick();
		BabyHealthAssessHistoryRecordDetailActivity detail = next(BabyHealthAssessHistoryRecordDetailActivity.class);
		ListView answers = (ListView) detail.findViewById(R.id.list_history_record);
		waitFor(() -> answers.getAdapter().getCount() == 3);
		assertEquals("不会", text(answers.getAdapter().getView(0, null, answers), R.id.assess_result_3));
		// The detail screen's send button reopens the result dialog, whose detail button opens the
		// detail screen.
		detail.findViewById(R.id.send_step_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.imageview_pic_detail).performClick();
		next(HealthAssessDetailActivity.class);

		// the assessment's "记录" lists that form's records
		HealthAssessMainActivity activity = assess("yyegt", "婴幼儿孤独症筛查量表", 0);
		// The title-bar button of an assessment opens the records of that one form.
		activity.findViewById(R.id.buttonRight).performClick();
		BabyHealthAssessTCRecordActivity tc = next(BabyHealthAssessTCRecordActivity.class);
		ListView rows = (ListView) tc.findViewById(R.id.list_tc_history_record);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals("婴幼儿孤独症筛查量表", text(rows.getAdapter().getView(0, null, rows), R.id.health_assess_child));
	}

	@Test
	public void historyPullUpAddsThePage() throws Exception {
		// Eleven records are inserted straight into the server table, one more than the first page
		// shows.
		for (int i = 1; i <= 11; i++) {
			JsonObject r = new JsonObject();
			// Each record needs its own id from the server.
			r.addProperty("bbpgbid", server.newId());
			r.addProperty("bbid", bbid);
			r.addProperty("jg", 1);
			r.addProperty("pgbbh", "f" + i);
			r.addProperty("mc", "表" + i);
			r.addProperty("synld", "0-72");
			r.addProperty("pgrq", "2024-01-01");
			server.table("assess").add(r);
		}
		BabyHealthAssessHistoryRecordActivity history = launch(BabyHealthAssessHistoryRecordActivity.class);
		ExpandableListView list = history.listView;
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10);
		// Selecting the last of the 10 rows puts the list at its end, where a pull-up loads the
		// next page.
		list.setSelection(9);
		idle();
		// The drag goes to the pull-to-refresh container, not the inner list.
		View ptr = history.findViewById(R.id.acitvity_list);
		dragUp(ptr);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 11);
		// The list shows the inserted records in reverse: the last one, "表11", first and "表1"
		// last.
		assertEquals("表11", list.getExpandableListAdapter().getGroup(0));
		assertEquals("表1", list.getExpandableListAdapter().getGroup(10));
	}
}
