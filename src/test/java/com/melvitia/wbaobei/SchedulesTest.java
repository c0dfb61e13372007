/*
 * Drives the vaccine and examination schedule screens against the test server from AppTestBase.
 * Each test signs in, adds a baby born three months ago, opens a list and taps a row to open its
 * detail. It may then change the detail and leaves it by the title's back button. Checks then
 * cover the toast, the rows the server stored and the list row redrawn from the detail's result.
 * That result reaches the list only when back() forwards a result code of 3, so whether a save
 * happened shows in both the server table and the list.
 */
package com.melvitia.wbaobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.melvitia.comm.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashMap;

public class SchedulesTest extends AppTestBase {

	/**
	 * Fixed once per test instance, so every expected date is born plus the schedule's month
	 * offset; for example, the row at index 3 is due at born.plusMonths(2).
	 */
	private final LocalDate born = LocalDate.now().minusMonths(3);

	/**
	 * Every test calls this first, so the lists have a baby whose birthday the schedule is
	 * computed from.
	 */
	private void babyOfThreeMonths() {
		signIn("13800000009", "secret9");
		addBaby("小宝", born.toString(), 1);
	}

	private <T extends Activity> T openList(Class<T> cls) throws Exception {
		T list = launch(cls);
		ListView rows = list.findViewById(R.id.acitvity_list);
		// The count can still be zero when launch returns; waiting until every adapter row also
		// has a child view keeps getChildAt in row() from returning null.
		waitFor(() -> rows.getAdapter().getCount() > 0 && rows.getChildCount() == rows.getAdapter().getCount());
		return list;
	}

	private View row(Activity list, int i) {
		// Runs pending main-thread work first, so a list redrawn after a forwarded result has laid
		// out its rows before one is read.
		idle();
		return ((ListView) list.findViewById(R.id.acitvity_list)).getChildAt(i);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	/** Leaves the detail by the title's back button; the list gets its result as Android gives it. */
	private <T extends Activity> T back(T detail, Activity list) throws Exception {
		detail.findViewById(R.id.imgBtnBack).performClick();
		waitFor(detail::isFinishing);
		// Only result code 3 is delivered to the list; any other code is dropped here, which is
		// how the tests tell a saved detail from an unchanged or refused one.
		if (shadowOf(detail).getResultCode() == 3) {
			shadowOf(list).receiveResult(detail.getIntent(), 3, shadowOf(detail).getResultIntent());
		}
		// Returns the finished detail so a caller can still read its result code.
		return detail;
	}

	private boolean requested(String endpoint) {
		// Log lines begin with the endpoint and a space; the space keeps an endpoint from matching
		// a longer one with the same prefix.
		return server.log.stream().anyMatch(l -> l.startsWith(endpoint + " "));
	}

	@Test
	public void vaccineListShowsScheduleFromBirthdayAndWhatWasSaved() throws Exception {
		babyOfThreeMonths();
		// Two records are stored before the list opens: vaccine 1 given on the birthday, and
		// vaccine 3 not given, dated a month after birth, with a reminder at 08:00 the day before.
		JsonObject done = new JsonObject();
		done.addProperty("token", Constants.m_user_infor.m_userifor.gettoken());
		done.addProperty("bbid", Constants.m_user_infor.bbidForMainPage);
		done.addProperty("ymid", 1);
		done.addProperty("jz", 1);
		done.addProperty("jzrq", born.toString());
		server.answer("bbym/save", done, new HashMap<>());
		JsonObject reminder = done.deepCopy();
		reminder.addProperty("ymid", 3);
		reminder.addProperty("jz", 0);
		reminder.addProperty("jzrq", born.plusMonths(1).toString());
		reminder.addProperty("txsj", born.plusMonths(1).minusDays(1) + " 08:00:00");
		server.answer("bbym/save", reminder, new HashMap<>());

		BabyVaccineListActivity list = openList(BabyVaccineListActivity.class);
		assertEquals(5, ((ListView) list.findViewById(R.id.acitvity_list)).getAdapter().getCount());

		View hepB = row(list, 0);
		assertEquals("乙肝疫苗（第一针）", text(hepB, R.id.vaccine_name));
		assertEquals(View.VISIBLE, shown(hepB, R.id.finish_imageView));
		assertEquals(View.INVISIBLE, shown(hepB, R.id.isready));
		// A given vaccine's name is drawn in the dark line colour.
		assertEquals(list.getResources().getColor(R.color.line_color_dark), ((TextView) hepB.findViewById(R.id.vaccine_name)).getCurrentTextColor());

		// Index 2 holds the stored vaccine 3 (row index is id minus one, as rows 0 and 3 show): it
		// has a reminder and is not given, and its date one month after birth is past.
		View second = row(list, 2);
		assertEquals(View.VISIBLE, shown(second, R.id.clock_image));
		assertEquals(View.INVISIBLE, shown(second, R.id.finish_imageView));
		assertEquals(View.VISIBLE, shown(second, R.id.isready));

		// No record exists for this row, so its date is computed: birthday plus two months,
		// labelled with that age.
		View rota = row(list, 3);
		assertEquals("2月龄", text(rota, R.id.bath_day_text));
		assertEquals(born.plusMonths(2).toString(), text(rota, R.id.day_text));
		assertEquals(View.INVISIBLE, shown(rota, R.id.must_be_injected));
		assertEquals(View.INVISIBLE, shown(rota, R.id.isfree));
		assertEquals(View.INVISIBLE, shown(rota, R.id.clock_image));

		// Due eight months after birth, five months from today; unlike the past-due row 2, its
		// isready mark is hidden.
		View mmr = row(list, 4);
		assertEquals(born.plusMonths(8).toString(), text(mmr, R.id.day_text));
		assertEquals(View.VISIBLE, shown(mmr, R.id.must_be_injected));
		assertEquals(View.INVISIBLE, shown(mmr, R.id.isready));

		list.findViewById(R.id.user_guide_help).performClick();
		UserGuideDetailsActivity help = next(UserGuideDetailsActivity.class);
		assertTrue(help.getIntent().getStringExtra("userGuideDetailsUrl").endsWith("html/help/ymHelp.html"));
	}

	@Test
	public void vaccineMarkedDoneWithDateAndReminderIsSavedAndShown() throws Exception {
		babyOfThreeMonths();
		BabyVaccineListActivity list = openList(BabyVaccineListActivity.class);
		row(list, 3).performClick();
		AddVaccineActivity detail = next(AddVaccineActivity.class);
		// The day name is read at getDayOfWeek().getValue() % 7, so Sunday (7) maps to index 0 and
		// Monday (1) to index 1.
		String[] week = detail.getResources().getStringArray(R.array.week_array);
		assertEquals("轮状病毒疫苗", text(detail.getWindow().getDecorView(), R.id.vaccine_name));
		assertEquals(born.plusMonths(2).toString(), text(detail.getWindow().getDecorView(), R.id.vaccine_text1));
		assertEquals(week[born.plusMonths(2).getDayOfWeek().getValue() % 7], text(detail.getWindow().getDecorView(), R.id.vaccine_text12));
		assertEquals("未接种", text(detail.getWindow().getDecorView(), R.id.isfinishtext));
		// The detail page is the one for vaccine id 4 under the server's html/ym path, matching
		// the id saved below.
		assertEquals(server.url() + "html/ym/4.html", shadowOf((WebView) detail.findViewById(R.id.wb_details)).getLastLoadedUrl());
		// 还没有提醒时间, 不改日期也能选时间
		detail.findViewById(R.id.time_layout2).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.timepicker));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		detail.findViewById(R.id.isfinishbutton).performClick();
		assertEquals("已接种", text(detail.getWindow().getDecorView(), R.id.isfinishtext));
		// A date two days ago, so the stored reminder below falls three days ago at the picked
		// time.
		LocalDate day = LocalDate.now().minusDays(2);
		detail.findViewById(R.id.time_layout1).performClick();
		AlertDialog dates = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dates.findViewById(R.id.datepicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the dialog's listener write the new date and weekday into the detail before they
		// are read.
		idle();
		assertEquals(day.toString(), text(detail.getWindow().getDecorView(), R.id.vaccine_text1));
		assertEquals(week[day.getDayOfWeek().getValue() % 7], text(detail.getWindow().getDecorView(), R.id.vaccine_text12));
		detail.findViewById(R.id.time_layout2).performClick();
		AlertDialog times = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = times.findViewById(R.id.timepicker);
		picker.setHour(9);
		picker.setMinute(30);
		times.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The picked 9 and 30 come back zero-padded with seconds.
		assertEquals("09:30:00", text(detail.getWindow().getDecorView(), R.id.vaccine_text2));

		// The save is sent on leaving, so the toast and the stored row are checked only after
		// back().
		back(detail, list);
		assertEquals("保存疫苗成功", lastToast());
		JsonObject saved = server.table("vaccines").get(0);
		assertEquals(4, saved.get("ymid").getAsInt());
		assertEquals(1, saved.get("jz").getAsInt());
		assertEquals(day.toString(), saved.get("jzrq").getAsString());
		// The reminder is one day before the vaccination date at the picked time: with day = today
		// minus 2, this is today minus 3 at 09:30:00.
		assertEquals(day.minusDays(1) + " 09:30:00", saved.get("txsj").getAsString());
		// The forwarded result redraws row 3 with the picked date in place of the computed
		// birthday plus two months.
		View rota = row(list, 3);
		assertEquals(View.VISIBLE, shown(rota, R.id.finish_imageView));
		assertEquals(day.toString(), text(rota, R.id.day_text));
		// due and not done: the three vaccines of birth and the first month; the home grid's badge shows it
		assertEquals(3, Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).bbymsl);
	}

	@Test
	public void leavingAnUnchangedVaccineSendsNothing() throws Exception {
		babyOfThreeMonths();
		BabyVaccineListActivity list = openList(BabyVaccineListActivity.class);
		row(list, 0).performClick();
		// Row 0 is opened and left at once, with no change made on the detail.
		AddVaccineActivity detail = back(next(AddVaccineActivity.class), list);
		assertNotEquals(3, shadowOf(detail).getResultCode());
		assertFalse(requested("bbym/save"));
	}

	@Test
	public void refusedVaccineSaveIsReportedAndNotShownAsSaved() throws Exception {
		babyOfThreeMonths();
		BabyVaccineListActivity list = openList(BabyVaccineListActivity.class);
		row(list, 1).performClick();
		AddVaccineActivity detail = next(AddVaccineActivity.class);
		detail.findViewById(R.id.isfinishbutton).performClick();
		// the baby was deleted on another phone meanwhile
		server.users.get("13800000009").getAsJsonArray("bbList").remove(0);
		back(detail, list);
		// showedToast finds any toast shown during the test; lastToast returns only the latest,
		// here the server's reason after the failure message.
		assertTrue(ShadowToast.showedToast("保存疫苗失败"));
		assertEquals("宝贝不存在", lastToast());
		// With no result forwarded, the list keeps row 1 as not given and the server table stays
		// empty.
		assertNotEquals(3, shadowOf(detail).getResultCode());
		assertTrue(server.table("vaccines").isEmpty());
		assertEquals(View.INVISIBLE, shown(row(list, 1), R.id.finish_imageView));
	}

	@Test
	public void examinationListAndSave() throws Exception {
		babyOfThreeMonths();
		BabyExaminationListActivity list = openList(BabyExaminationListActivity.class);
		// The three-month check is due exactly three months after birth, which is today, so its
		// isready mark shows while row 2's stays hidden.
		View month3 = row(list, 1);
		assertEquals("三月龄体检", text(month3, R.id.vaccine_name));
		assertEquals(born.plusMonths(3).toString(), text(month3, R.id.day_text));
		assertEquals(View.VISIBLE, shown(month3, R.id.isready));
		assertEquals(View.INVISIBLE, shown(row(list, 2), R.id.isready));

		month3.performClick();
		AddExaminationActivity detail = next(AddExaminationActivity.class);
		assertEquals("体检详情", text(detail.getWindow().getDecorView(), R.id.txtViewcenter));
		detail.findViewById(R.id.isfinishbutton).performClick();
		back(detail, list);
		assertEquals("保存体检成功", lastToast());
		JsonObject saved = server.table("examinations").get(0);
		// The stored record takes id 2 for row index 1, marks it done, and keeps the computed
		// date, since no date was picked.
		assertEquals(2, saved.get("tjid").getAsInt());
		assertEquals(1, saved.get("tj").getAsInt());
		assertEquals(born.plusMonths(3).toString(), saved.get("tjrq").getAsString());
		assertEquals(View.VISIBLE, shown(row(list, 1), R.id.finish_imageView));
		// After the save, the current baby's bbtjsl count reads 1.
		assertEquals(1, Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).bbtjsl);

		list.findViewById(R.id.user_guide_help).performClick();
		assertTrue(next(UserGuideDetailsActivity.class).getIntent().getStringExtra("userGuideDetailsUrl").endsWith("html/help/tjHelp.html"));
	}
}
