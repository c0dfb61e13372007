/*
 * Robolectric tests that drive the baby health record screens against the stub server: adding a
 * record through the date, hospital and department pickers with album and camera pictures, the
 * save button's refusal of each empty field, the background service uploading a locally stored
 * record with its pictures, paging, refreshing and picture browsing of the record list, and
 * deleting selected records. Each test starts from session, which signs in and adds one baby whose
 * ids feed the database queries and the OSS paths built by ossObject. An activity started by
 * another is picked up with next, and its result is handed back with returnTo, which parcels the
 * result intent as Android would between activities.
 */
package com.melvitia.wbaobei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.db.dao.LocalDBManager;
import com.melvitia.db.model.UserLog;
import com.melvitia.stub.StubServer;
import com.melvitia.wbaobei.custom.ExtendedViewPager;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshListView;
import com.melvitia.wbaobei.service.MainService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordsTest extends AppTestBase {

	/**
	 * Ids of the signed-in user and their baby, set before each test; they key the local database
	 * queries and form the OSS object path wbaobei/yhid/bbid/blid/picture.
	 */
	private int yhid, bbid;

	@Before
	public void session() {
		yhid = signIn("13800000007", "secret7").getyhid();
		bbid = addBaby("小明", "2015-03-01", 1).bbid;
		// Display metrics are stored statically on UserInfoBean before any screen is launched in a
		// test.
		UserInfoBean.dm = app().getResources().getDisplayMetrics();
	}

	@Test
	public void addRecordWithPickersPicturesAndCamera() throws Exception {
		BabyHealthRecordActivity list = launch(BabyHealthRecordActivity.class);
		// The add button is clicked only after the first page request (a log line starting
		// "bbbls/fy") has gone out and the loading dialog has closed.
		waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("bbbls/fy")) && !list.dialog.isShowing());
		list.findViewById(R.id.baby_add).performClick();
		AddBabyHealthRecordActivity add = next(AddBabyHealthRecordActivity.class);

		add.findViewById(R.id.baby_time).performClick();
		// Accepting the date dialog without turning it leaves today's date, which is why today is
		// formatted in yyyy-MM-dd below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		assertEquals(today, text(add, R.id.baby_time));

		add.findViewById(R.id.hospital_choose_tv).performClick();
		BabyHealth_ChooseHospital hospitals = next(BabyHealth_ChooseHospital.class);
		ListView hospitalList = hospitals.findViewById(R.id.choose_lv);
		// The hospital picker lists four entries, and position 2 is expected to be 市儿童医院.
		assertEquals(4, hospitalList.getCount());
		choose(hospitalList, 2);
		returnTo(add, hospitals);
		assertEquals("市儿童医院", text(add, R.id.baby_hosptal));

		add.findViewById(R.id.keshi_choose_tv).performClick();
		BabyHealth_ChooseKeShi keshi = next(BabyHealth_ChooseKeShi.class);
		// Group 1 then child 0 yields "儿童保健科--生长发育", the group and child names joined by "--".
		choose(keshi.findViewById(R.id.list_group), 1);
		choose(keshi.findViewById(R.id.list_child), 0);
		returnTo(add, keshi);
		assertEquals("儿童保健科--生长发育", text(add, R.id.baby_suject));

		((EditText) add.findViewById(R.id.baby_doctor)).setText("王医生");
		EditText notes = add.findViewById(R.id.add_baby_context);
		// Fills the notes to their 300-character limit, then appends one more at the end: the
		// length stays 300 and the hint shows "(0/300)", nothing left.
		notes.setText(repeat("好", 300));
		notes.setSelection(300);
		notes.getText().append("多");
		assertEquals(300, notes.length());
		assertEquals("(0/300)", text(add, R.id.add_baby_context_tishi_tv));
		notes.setText("体检正常");

		// From the album: the picker lists the folders of the device's storage.
		File album = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), Color.RED);
		tapPicture(add, 0);
		// In the picture dialog, item 0 opens the album picker and item 1 the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SelectPhotoActivity picker = next(SelectPhotoActivity.class);
		ListView folders = picker.findViewById(R.id.listView);
		waitFor(() -> folders.getCount() == 1);
		choose(folders, 0);
		choose(picker.findViewById(R.id.gridview), 0);
		picker.findViewById(R.id.btnright).performClick();
		returnTo(add, picker);
		waitFor(() -> pictures(add) == 1);

		// The camera writes where it is told.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		tapPicture(add, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent capture = shadowOf(app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The test stands in for the camera: it writes a blue JPEG at the EXTRA_OUTPUT path, then
		// reports RESULT_OK with no data intent.
		jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
		shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
		waitFor(() -> pictures(add) == 2);
		// The grid adapter's items are picture file names; the camera one sits at index 1 and must
		// end up as the only saved picture.
		String cameraPicture = (String) grid(add).getAdapter().getItem(1);

		// Browse the picked pictures and remove the album one.
		tapPicture(add, 0);
		// The browser is launched with a parceled copy of the intent the add screen started, and
		// opens on the first of the two pictures.
		PictureBrowseAndDelActivity browse = launch(PictureBrowseAndDelActivity.class, parceled(shadowOf(app()).getNextStartedActivity()));
		assertEquals("1/2", text(browse, R.id.txtViewcenter));
		// imgRight removes the shown album picture, so after returning only the camera picture is
		// left, now at index 0.
		browse.findViewById(R.id.imgRight).performClick();
		browse.findViewById(R.id.imgBtnBack).performClick();
		returnTo(add, browse);
		assertEquals(1, pictures(add));
		assertEquals(cameraPicture, grid(add).getAdapter().getItem(0));

		add.findViewById(R.id.buttonRight).performClick();
		assertTrue(add.isFinishing());
		returnTo(list, add);
		assertEquals(1, cards(list).getCount());
		View card = row(cards(list), 0);
		assertEquals("市儿童医院", text(card, R.id.baby_hospital_text));
		// The card shows the date as yy.MM.dd: the century is dropped from yyyy-MM-dd and the
		// dashes become dots.
		assertEquals(today.substring(2).replace("-", "."), text(card, R.id.baby_time_text));

		LocalDBManager db = new LocalDBManager(app());
		// The saved record has not been uploaded yet, so it is still found as not finished and its
		// BLID is -1.
		UserLog saved = db.FindOutFristUserLogNotFinish(yhid);
		assertEquals(Arrays.asList(bbid, "市儿童医院", "儿童保健科--生长发育", "王医生", "体检正常", today, -1),
				Arrays.asList(saved.getBBID(), saved.getYY(), saved.getKS(), saved.getYS(), saved.getJL(), saved.getSJ(), saved.getBLID()));
		assertEquals(Collections.singletonList(cameraPicture), db.FindOutPicArrybyID(saved.getID()));
		// The camera picture is kept under PIC_PATH, and removing the album picture from the
		// record leaves the album file itself on storage.
		assertTrue(new File(UserInfoBean.PIC_PATH + cameraPicture).isFile());
		assertTrue(album.isFile());
	}

	@Test
	public void saveRefusesEachEmptyField() throws Exception {
		AddBabyHealthRecordActivity add = launch(AddBabyHealthRecordActivity.class);
		refused(add, "医院不能为空");
		((EditText) add.findViewById(R.id.baby_hosptal)).setText("市儿童医院");
		refused(add, "科室不能为空");
		((EditText) add.findViewById(R.id.baby_suject)).setText("儿科");
		refused(add, "医生不能为空");
		((EditText) add.findViewById(R.id.baby_doctor)).setText("王医生");
		refused(add, "内容不能为空");
		((EditText) add.findViewById(R.id.add_baby_context)).setText("体检");
		refused(add, "时间不能为空");
		add.findViewById(R.id.baby_time).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		refused(add, "请至少选择一张图片");
	}

	/**
	 * Clicks save, then requires the given toast and that the screen stays open.
	 */
	private void refused(Activity add, String message) {
		add.findViewById(R.id.buttonRight).performClick();
		idle();
		assertEquals(message, lastToast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void serviceUploadsRecordPicturesAndConfirms() throws Exception {
		String picture = "p1.jpg";
		// Sets up what the add screen leaves behind: the picture under PIC_PATH and a local record
		// with BLID -1 not yet uploaded.
		File local = jpeg(new File(UserInfoBean.PIC_PATH + picture), Color.GREEN);
		UserLog log = new UserLog();
		log.setID("rec-1");
		log.setBLID(-1);
		log.setYHID(yhid);
		log.setBBID(bbid);
		log.setSJ("2016-05-04");
		log.setYY("市妇幼保健院");
		log.setKS("儿科--新生儿科");
		log.setYS("李医生");
		log.setJL("黄疸复查");
		LocalDBManager db = new LocalDBManager(app());
		db.addUserLog(log, Collections.singletonList(picture), 0);
		// The session as the app keeps it between runs.
		app().getSharedPreferences("INFO_STORE", Context.MODE_MULTI_PROCESS).edit()
				.putString("USER_INFO_BEAN", Constants.m_user_infor.toJson()).commit();

		// MainService is created on its own; the first wait requires it to restore the signed-in
		// state from the preferences written above.
		Robolectric.buildService(MainService.class).create();
		try {
			waitFor(() -> Constants.m_user_infor.islogin);
			// The record drops out of the not-finished query once the upload has been confirmed.
			waitFor(() -> db.FindOutFristUserLogNotFinish(yhid) == null);
		} finally {
			// Sent in finally so that the end broadcast also goes out when a wait fails.
			app().sendBroadcast(new Intent("ACTION_END_SERVICED"));
			idle();
		}
		JsonObject record = server.table("bl").get(0);
		assertEquals("李医生", record.get("ys").getAsString());
		// zt is 1 on the server copy of the record after the service's confirmation.
		assertEquals(1, record.get("zt").getAsInt());
		int blid = record.get("blid").getAsInt();
		// The uploaded object lies at the same path layout as ossObject and must match the local
		// file byte for byte.
		File object = new File(System.getProperty("oss.dir"), "wbaobei/" + yhid + "/" + bbid + "/" + blid + "/" + picture);
		assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(object.toPath()));
	}

	@Test
	public void listPagesPullsAndBrowsesPictures() throws Exception {
		// Ten records with ascending dates, then a newest one with five pictures: eleven in all,
		// so page one shows ten cards, newest first, and page two shows the last one.
		for (int i = 1; i <= 10; i++) {
			record("2016-01-" + (10 + i), "医院" + i);
		}
		record("2016-02-01", "市中医院", "a.jpg", "b.jpg", "c.jpg", "d.jpg", "e.jpg");
		BabyHealthRecordActivity list = launch(BabyHealthRecordActivity.class);
		ListView cards = cards(list);
		waitFor(() -> cards.getCount() == 10);
		assertEquals("市中医院", text(row(cards, 0), R.id.baby_hospital_text));
		// A card shows four thumbnails, so d.jpg is downloaded while the fifth picture, e.jpg, is
		// not fetched yet.
		waitFor(() -> new File(UserInfoBean.PIC_PATH + "d.jpg").isFile()
				&& ((ImageView) row(cards, 0).findViewById(R.id.cards_pic_image4)).getDrawable() != null);
		assertFalse(new File(UserInfoBean.PIC_PATH + "e.jpg").exists());

		// The first pull-up adds the eleventh card; the second finds no more and toasts
		// data_no_more.
		pullUp(list);
		waitFor(() -> cards.getCount() == 11);
		pullUp(list);
		assertEquals(list.getString(R.string.data_no_more), lastToast());
		((PullToRefreshListView) list.findViewById(R.id.activity_googlecards_listview)).setRefreshing();
		// A refresh brings the list back to the first page of ten; the wait also needs a third
		// "bbbls/fy" request in the log.
		waitFor(() -> cards.getCount() == 10 && server.log.stream().filter(l -> l.startsWith("bbbls/fy")).count() == 3);

		// The fourth thumbnail opens the browser there; the fifth picture comes from OSS.
		row(cards, 0).findViewById(R.id.cards_pic_image4).performClick();
		PictureBrowseActivity browse = next(PictureBrowseActivity.class);
		// Tapping the fourth thumbnail opens the browser at picture 4 of 5.
		assertEquals("4/5", text(browse, R.id.txtViewcenter));
		((ExtendedViewPager) browse.findViewById(R.id.extendedVP)).setCurrentItem(4);
		assertEquals("5/5", text(browse, R.id.txtViewcenter));
		waitFor(() -> new File(UserInfoBean.PIC_PATH + "e.jpg").isFile());
	}

	@Test
	public void deleteSelectedRecords() throws Exception {
		// The newer record shows first, so row 0 is the one to delete and the older one is kept.
		int kept = record("2016-01-01", "市第一人民医院", "old.jpg");
		int gone = record("2016-03-01", "市儿童医院", "new.jpg");
		BabyHealthRecordActivity list = launch(BabyHealthRecordActivity.class);
		ListView cards = cards(list);
		waitFor(() -> cards.getCount() == 2 && new File(UserInfoBean.PIC_PATH + "new.jpg").isFile());

		list.findViewById(R.id.baby_sel).performClick();
		idle();
		row(cards, 0).findViewById(R.id.bayb_checkbox).performClick();
		// 服务器拒绝删除时卡片留着
		StubServer.Endpoint delete = server.endpoints.put("bbbls/delete", call -> StubServer.fail("9", "稍后再试"));
		list.findViewById(R.id.baby_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !list.dialog.isShowing());
		// With the server refusing, both cards remain.
		assertEquals(2, cards.getCount());
		server.endpoints.put("bbbls/delete", delete);
		list.findViewById(R.id.baby_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		waitFor(() -> cards.getCount() == 1);

		assertEquals("市第一人民医院", text(row(cards, 0), R.id.baby_hospital_text));
		assertEquals(1, server.table("bl").size());
		assertEquals("市第一人民医院", server.table("bl").get(0).get("yy").getAsString());
		// Deletion removes the record's OSS object and its local copy while the kept record's
		// object stays.
		assertFalse(ossObject(gone, "new.jpg").exists());
		assertTrue(ossObject(kept, "old.jpg").exists());
		assertFalse(new File(UserInfoBean.PIC_PATH + "new.jpg").exists());
	}

	/** Android's media scanner as far as a camera intent needs it: a scanned file keeps its file address. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A record on the server with its pictures in OSS, as the upload leaves it. */
	private int record(String date, String hospital, String... pictures) throws Exception {
		JsonObject body = new JsonObject();
		body.addProperty("token", Constants.m_user_infor.m_userifor.gettoken());
		body.addProperty("yhid", yhid);
		body.addProperty("bbid", bbid);
		body.addProperty("sj", date);
		body.addProperty("yy", hospital);
		body.addProperty("ks", "儿科--小儿内科");
		body.addProperty("ys", "张医生");
		body.addProperty("jl", "复查");
		JsonArray tp = new JsonArray();
		for (String picture : pictures) {
			tp.add(picture);
		}
		body.add("tp", tp);
		int blid = server.answer("bbbls/save", body, Collections.emptyMap()).get("blid").getAsInt();
		for (String picture : pictures) {
			jpeg(ossObject(blid, picture), Color.GRAY);
		}
		return blid;
	}

	/**
	 * Path of a record's picture in the OSS directory, the layout also checked after the service
	 * upload.
	 */
	private File ossObject(int blid, String picture) {
		return new File(System.getProperty("oss.dir"), "wbaobei/" + yhid + "/" + bbid + "/" + blid + "/" + picture);
	}

	/** A finished child's result delivered to the activity that started it. */
	private void returnTo(Activity parent, Activity child) {
		// Only a finishing child is handed back; a null result intent is passed on as null, any
		// other as a parceled copy.
		assertTrue(child.isFinishing());
		Intent result = shadowOf(child).getResultIntent();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result == null ? null : parceled(result));
		idle();
	}

	/** The intent as another activity gets it: a copy, as Android passes it. */
	private static Intent parceled(Intent intent) {
		// The read position must be reset to 0 after writing, or createFromParcel would start
		// reading at the end of the data.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// The copy no longer depends on the parcel, so the parcel can go back to the pool.
		parcel.recycle();
		return copy;
	}

	/**
	 * Idles before the click so the list's children are laid out, and after it so the click's
	 * effects have run; position is passed as both position and id.
	 */
	private void choose(AdapterView<?> list, int position) {
		idle();
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	private AdapterView<?> grid(Activity add) {
		return add.findViewById(R.id.add_baby_pic_show);
	}

	/** Pictures picked, without the add tile. */
	private int pictures(Activity add) {
		// The grid's last cell is the add tile: with one picture picked the count is 2, giving 1.
		return grid(add).getCount() - 1;
	}

	private void tapPicture(Activity add, int position) {
		row(grid(add), position).performClick();
		idle();
	}

	private ListView cards(BabyHealthRecordActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.activity_googlecards_listview)).getRefreshableView();
	}

	/** The row at position, scrolled into view. */
	private View row(AdapterView<?> list, int position) {
		// setSelection scrolls the row into view, and 50 ms of main-looper time lets the layout
		// catch up.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Children are indexed from the first visible row: position 10 with row 8 first visible is
		// child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A finger dragged up over the list's last card. */
	private void pullUp(BabyHealthRecordActivity list) {
		View wrapper = list.findViewById(R.id.activity_googlecards_listview);
		ListView cards = cards(list);
		// Selecting the last card brings the list's end into view before the drag on the
		// pull-to-refresh wrapper.
		cards.setSelection(cards.getCount() - 1);
		idle();
		dragUp(wrapper);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Concatenates s n times; n of 0 gives "".
	 */
	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}
}
