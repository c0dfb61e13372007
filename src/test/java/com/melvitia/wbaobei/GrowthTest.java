/*
 * Drives the baby growth screen (three tabs, each with a status card, a chart and a history list)
 * and the record screen it opens, checking what they show against records held by the stub server.
 * Records are posted straight to the server with `save` before the screen opens, so each test
 * starts from known data. Pages are found through their pager fragments, rows are rebuilt from the
 * list adapters, and rulers are moved with slow synthetic drags. After a save on the record
 * screen, `saveAndReturn` hands its result back to the tabs by hand.
 */
package com.melvitia.wbaobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GrowthTest extends AppTestBase {

	/**
	 * The baby added for the signed-in user in `session`; its `bbid` goes into every record `save`
	 * posts.
	 */
	private LoginRspBean.BabyDetails baby;
	/** The baby is two years old today: its records at 12, 18 and 24 months meet the data file's ages. */
	private LocalDate birth = LocalDate.now().minusYears(2);

	@Before
	public void session() {
		signIn("13800000008", "secret8");
		// The birth date goes in as an ISO string, and `save` writes record dates in the same
		// `LocalDate.toString` form.
		baby = addBaby("小米", birth.toString(), 1);
		// 如 MainActivity 所做
		UserInfoBean.dm = app().getResources().getDisplayMetrics();
	}

	@Test
	public void statusHistoryAndChartShowOnTheTabs() throws Exception {
		// Three height records at 12, 18 and 24 months; the assertions below expect the first and
		// last to be out of range and the middle one in range.
		save("sgbc", "sg", "70.0", birth.plusMonths(12));
		save("sgbc", "sg", "82.3", birth.plusMonths(18));
		save("sgbc", "sg", "95.5", birth.plusMonths(24));
		BabyHeightAndWeightActivity screen = open();
		View height = page(screen, 0);

		// The age reads exactly two years and zero days because `birth` is today minus two years.
		assertEquals("小米    宝贝2岁0月+0天", text(height, R.id.record_text1));
		assertEquals("正常范围：84.1-90.0厘米", text(height, R.id.record_text2));
		assertEquals("身高偏高", text(height, R.id.record_text3));

		// 图: 偏低/偏高的点红色, 正常的点灰色, 今天线橙色
		View chart = height.findViewById(R.id.SplineChart03View);
		// The chart is painted into an off-screen bitmap of its laid-out size, so pixel colours
		// can be probed by month column.
		Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		assertTrue(columnHas(bitmap, 12, 0xFFE53935));
		assertTrue(columnHas(bitmap, 18, 0xFF666666));
		assertTrue(columnHas(bitmap, 24, 0xFFE53935));
		assertTrue(columnHas(bitmap, 24, 0xFFFF9800));
		// Checks the other direction too: no red at 18 months, and no orange line at 30 months,
		// past today.
		assertTrue(!columnHas(bitmap, 18, 0xFFE53935) && !columnHas(bitmap, 30, 0xFFFF9800));

		height.findViewById(R.id.historical_records).performClick();
		assertEquals(View.VISIBLE, height.findViewById(R.id.records).getVisibility());
		// History rows come newest first: 24, 18, then 12 months.
		assertEquals("2岁 95.5 偏高", row(height, 0));
		assertEquals("1岁6月 82.3 正常", row(height, 1));
		assertEquals("1岁 70.0 偏低", row(height, 2));

		// The weight and head tabs are only looked up after their button is clicked and the main
		// looper has run.
		screen.findViewById(R.id.activity_baby_weight_button2).performClick();
		idle();
		assertEquals("正常范围：10.8-13.6公斤", text(page(screen, 1), R.id.record_text2));
		screen.findViewById(R.id.activity_baby_weight_button3).performClick();
		idle();
		assertEquals("正常范围：47.0-49.5厘米", text(page(screen, 2), R.id.record_text2));
	}

	@Test
	public void heightRulerGivesCentimetres() throws Exception {
		BabyHeightAndWeightActivity screen = open();
		// With no records on the height tab, the ruler starts from the value the comment below
		// gives for two years.
		page(screen, 0).findViewById(R.id.record_center_button).performClick();
		DataRecordActivity record = next(DataRecordActivity.class);
		// 从 2 岁的中位数 87.1 向上拖 3 格, 尺子以 0.1 厘米计
		drag(record.findViewById(R.id.RulerView), 0, -24);
		// 24 pixels up at 8 pixels per 0.1 cm is three ticks: 87.1 becomes 86.8.
		assertEquals("86.8   厘米", text(record.getWindow().getDecorView(), R.id.RulerView_text));
	}

	@Test
	public void recordBetweenTwoAgesLandsBetweenThem() throws Exception {
		save("tzbc", "tz", "9.6", birth.plusMonths(12));
		save("tzbc", "tz", "12.2", birth.plusMonths(24));
		BabyHeightAndWeightActivity screen = open();
		screen.findViewById(R.id.activity_baby_weight_button2).performClick();
		idle();
		View weight = page(screen, 1);
		weight.findViewById(R.id.record_center_button).performClick();
		DataRecordActivity record = next(DataRecordActivity.class);
		// The ruler opens on the latest weight, the 24-month 12.2.
		assertEquals("12.2", text(record.getWindow().getDecorView(), R.id.RulerView_text));

		// 日期选 18 个月时, 尺子向左拖 10 格: 13.2 公斤
		record.findViewById(R.id.datatimeset).performClick();
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		LocalDate day = birth.plusMonths(18);
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(day.toString(), text(record.getWindow().getDecorView(), R.id.day_text));
		// 80 pixels is ten ticks of 0.1 kg, so the expected 13.2 is the earlier 12.2 plus 1.0.
		drag(record.findViewById(R.id.RulerView2), -80, 0);
		assertEquals("13.2", text(record.getWindow().getDecorView(), R.id.RulerView_text));
		saveAndReturn(screen, record);

		weight.findViewById(R.id.historical_records).performClick();
		assertEquals("2岁 12.2 正常", row(weight, 0));
		assertEquals("1岁6月 13.2 偏高", row(weight, 1));
		assertEquals("1岁 9.6 正常", row(weight, 2));
		// Three rows on the server: the new 18-month record was added, not put in place of either
		// neighbour.
		assertEquals(3, server.table("growth_tz").size());
	}

	@Test
	public void recordOfTheSameDateReplacesIt() throws Exception {
		save("twbc", "tw", "46.1", birth.plusMonths(12));
		save("twbc", "tw", "48.3", birth.plusMonths(24));
		BabyHeightAndWeightActivity screen = open();
		screen.findViewById(R.id.activity_baby_weight_button3).performClick();
		idle();
		View head = page(screen, 2);
		head.findViewById(R.id.historical_records).performClick();
		// Row 0 is the 24-month record, which falls on today, so the record screen opens on
		// today's date.
		rowView(head, 0).findViewById(R.id.holder).performClick();
		DataRecordActivity record = next(DataRecordActivity.class);
		assertEquals(LocalDate.now().toString(), text(record.getWindow().getDecorView(), R.id.day_text));

		// 拖不满一格时刻度跟着手指走
		View ruler = record.findViewById(R.id.RulerView3);
		float before = firstTick(ruler);
		long t = SystemClock.uptimeMillis();
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 40, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 197, 40, 0));
		// A 3-pixel move, less than one tick, shifts the first tick line by the same 3 pixels
		// before any rounding.
		assertEquals(before - 3, firstTick(ruler), 0.01);
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 197, 40, 0));

		// 拖 2 格又 5/8 格, 松手取整到 3 格
		drag(ruler, -21, 0);
		// 21 pixels is 2.625 ticks and rounds to 3, so 48.3 becomes 48.6.
		assertEquals("48.6", text(record.getWindow().getDecorView(), R.id.RulerView_text));
		saveAndReturn(screen, record);

		// Still two rows here and on the server: saving on an existing date replaced that record.
		assertEquals(2, ((ListView) head.findViewById(R.id.list_his_record)).getAdapter().getCount());
		assertEquals("2岁 48.6 正常", row(head, 0));
		assertEquals(2, server.table("growth_tw").size());
	}

	@Test
	public void longPressDeletesTheRow() throws Exception {
		save("twbc", "tw", "46.1", birth.plusMonths(12));
		// The reply to the second `save` carries `bbtzid`, the id of the record that the long
		// press should remove.
		int id = save("twbc", "tw", "48.3", birth.plusMonths(24)).get("bbtzid").getAsInt();
		BabyHeightAndWeightActivity screen = open();
		screen.findViewById(R.id.activity_baby_weight_button3).performClick();
		idle();
		View head = page(screen, 2);
		head.findViewById(R.id.historical_records).performClick();
		rowView(head, 0).findViewById(R.id.holder).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// After the dialog is confirmed, only the 12-month row is left.
		assertEquals("1岁 46.1 正常", row(head, 0));
		assertEquals(1, ((ListView) head.findViewById(R.id.list_his_record)).getAdapter().getCount());
		waitFor(() -> "删除成功".equals(lastToast()));
		List<JsonObject> left = server.table("growth_tw");
		assertEquals(1, left.size());
		// The one server row left is not the deleted record.
		assertTrue(left.get(0).get("id").getAsInt() != id);
	}

	/**
	 * Posts a record to `bbsgtztw/` plus the endpoint, as the signed-in user, with no extra
	 * headers, and returns the server's JSON reply. `field` names the measurement key and `clrq`
	 * carries the date.
	 */
	private JsonObject save(String endpoint, String field, String value, LocalDate day) throws Exception {
		JsonObject body = new JsonObject();
		body.addProperty("token", Constants.m_user_infor.m_userifor.gettoken());
		body.addProperty("yhid", Constants.m_user_infor.m_userifor.getyhid());
		body.addProperty("bbid", baby.bbid);
		body.addProperty(field, value);
		body.addProperty("clrq", day.toString());
		return server.answer("bbsgtztw/" + endpoint, body, new HashMap<String, String>());
	}

	private BabyHeightAndWeightActivity open() throws Exception {
		BabyHeightAndWeightActivity screen = launch(BabyHeightAndWeightActivity.class);
		// Waits until the screen has filled `m_BabyALLNowRspBean`, so tabs and lists hold server
		// data before any assertion.
		waitFor(() -> screen.m_BabyALLNowRspBean != null);
		return screen;
	}

	private View page(BabyHeightAndWeightActivity screen, int index) {
		// `android:switcher:<pager id>:<index>` is the tag that `FragmentPagerAdapter` gives its
		// fragments, so index 0, 1 and 2 are the three tabs.
		return screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + index).getView();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The history row as the list builds it. */
	private static View rowView(View page, int position) {
		ListView list = (ListView) page.findViewById(R.id.list_his_record);
		// Passing a null convert view makes the adapter build a fresh row. This works whether or
		// not the list has laid it out, and the row keeps the click listeners the adapter sets.
		return list.getAdapter().getView(position, null, list);
	}

	private static String row(View page, int position) {
		View row = rowView(page, position);
		// Joins the three row texts with single spaces, for example "1岁6月 82.3 正常".
		return text(row, R.id.babay_data_item2) + " " + text(row, R.id.babay_data_item3) + " " + text(row, R.id.babay_data_item4);
	}

	/** Where the ruler draws its first tick line, the one of its current value. */
	private static float firstTick(View ruler) {
		float[] x = {Float.NaN};
		// The canvas overrides `drawLine` and keeps only the first call's `startX`; NaN marks that
		// nothing has been recorded yet. Every other draw call paints into the throwaway bitmap as
		// usual.
		ruler.draw(new Canvas(Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, android.graphics.Paint paint) {
				if (Float.isNaN(x[0])) {
					x[0] = startX;
				}
			}
		});
		// Stays NaN if the ruler drew no line through `drawLine`.
		return x[0];
	}

	/** A slow drag (no fling). */
	private static void drag(View ruler, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 40, 0));
		// A second between events keeps velocity low, so the ruler settles where the finger stops
		// instead of flinging on.
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 200 + dx, 40 + dy, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 200 + dx, 40 + dy, 0));
	}

	/** Saves on the record screen and hands its result back to the tabs, as Android would. */
	private void saveAndReturn(BabyHeightAndWeightActivity screen, DataRecordActivity record) throws Exception {
		record.findViewById(R.id.buttonRight).performClick();
		waitFor(record::isFinishing);
		// Result code 4 is what the record screen sets after a save.
		assertEquals(4, shadowOf(record).getResultCode());
		// Robolectric does not deliver activity results by itself. The tabs' own recorded start
		// intent is paired with the record screen's result code and data.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
				shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
		idle();
	}

	/** Whether the chart's column for this age (72 months and a half-month margin each side) holds the colour. */
	private static boolean columnHas(Bitmap bitmap, double month, int colour) {
		// Spreads 73 month-widths across the bitmap and takes the centre of the given month. For
		// example, with a 730-pixel width, month 12 gives x = round(12.5 × 730 / 73) = 125.
		int x = (int) Math.round((month + 0.5) * bitmap.getWidth() / 73);
		for (int y = 0; y < bitmap.getHeight(); y++) {
			// Looks five pixels wide, x-2 to x+2, down the whole height, to allow for rounding in
			// where the chart draws its points.
			for (int dx = -2; dx <= 2; dx++) {
				if (bitmap.getPixel(x + dx, y) == colour) {
					return true;
				}
			}
		}
		return false;
	}
}
