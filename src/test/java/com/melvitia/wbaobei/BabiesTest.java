/*
 * Drives adding, editing, listing and deleting babies, the home grid and the "me" tab of
 * MainActivity in Robolectric with native graphics, so JPEGs written by the test decode to real
 * pixels that centre reads back. Each test signs in and adds babies as it needs, builds
 * MainActivity through main(), which keeps its controller so later steps can pause and resume it,
 * and moves time by hand: advance runs the main looper for a span, settle runs a second, and until
 * polls while the clock runs. Picture flows play the outside apps: the test answers the pick or
 * capture intent with a JPEG, then crop writes the cropped square where the app asked and returns
 * OK; results are checked on the server, in the files under the oss.dir property and in view
 * colours.
 */
package com.melvitia.wbaobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.net.Connection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabiesTest extends AppTestBase {

	/**
	 * Set by main(); tests pause and resume it to make MainActivity show changes made elsewhere.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void pauseFrames() {
		// 引导箭头的动画无限重复：帧只随时钟推进
		ShadowChoreographer.setPaused(true);
		// Reset to 1 each test; the first-run guide test sets 2 before resuming to reach the
		// add-baby guide.
		Constants.IS_FRAGMENT3_BABYMANAGEMENT = 1;
		// Picture files are written under external storage, so the directory must exist.
		Environment.getExternalStorageDirectory().mkdirs();
	}

	@Test
	public void addABabyFromTheHomeTabWithPictureAndBirthday() throws Exception {
		// yhid builds the storage path wbaobei/<yhid>/<bbid>/<head file> checked after the upload.
		int yhid = signIn("13800000061", "secret1").getyhid();
		MainActivity main = main(true);
		assertEquals(View.VISIBLE, main.findViewById(R.id.room1_head_logo_icon).getVisibility());
		// With no baby the first cell toasts and starts AddBabyActivity; that intent is kept to
		// return the result to main later.
		cell(main, 0);
		assertEquals("没有添加过宝贝，请先添加一个宝贝", lastToast());
		Intent addIntent = shadowOf(app()).getNextStartedActivity();
		AddBabyActivity add = launch(AddBabyActivity.class, addIntent);
		assertEquals("宝贝添加", text(add, R.id.txtViewcenter));

		add.findViewById(R.id.baby_head).performClick();
		// Choice 0 of the picture dialog starts ACTION_PICK, answered with a file URI for a red
		// JPEG, then the crop request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/b.jpg"), Color.RED);
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		crop(add, Color.RED);
		until(() -> centre(add.findViewById(R.id.baby_head)) == Color.RED);
		// The cropped head is the only file in the head folder, and its name is what the server
		// must store as txtpm.
		String head = headFiles()[0].getName();

		((EditText) add.findViewById(R.id.edit_baby_name)).setText("小雨");
		add.findViewById(R.id.radio_female).performClick();
		// Day 1 of the month 20 months back, the day the picker is set to.
		LocalDate born = LocalDate.now().minusMonths(20).withDayOfMonth(1);
		add.findViewById(R.id.baby_birthday_layout).performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.datepicker)).updateDate(born.getYear(), born.getMonthValue() - 1, 1);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		advance(20);
		assertEquals(born.toString(), text(add, R.id.edit_baby_birthday));

		add.findViewById(R.id.buttonRight).performClick();
		// Saving is asynchronous; only after the activity finishes does the toast get checked.
		until(add::isFinishing);
		advance(20);
		assertEquals("上传宝贝成功", lastToast());
		assertEquals(1, shadowOf(add).getResultCode());
		JsonObject baby = babies().get(0).getAsJsonObject();
		assertEquals("小雨", baby.get("mc").getAsString());
		// The female radio button is stored as xb 2.
		assertEquals(2, baby.get("xb").getAsInt());
		assertEquals(born.toString(), baby.get("csrq").getAsString());
		assertEquals(head, baby.get("txtpm").getAsString());
		// 评估表：20个月的宝贝适用孤独症筛查和心理行为预警两张
		assertEquals(2, baby.get("bbpgbsl").getAsInt());
		int bbid = baby.get("bbid").getAsInt();
		// The uploaded bytes at wbaobei/<yhid>/<bbid>/<head> must equal what the server serves at
		// the baby's tpdz.
		byte[] uploaded = Files.readAllBytes(new File(System.getProperty("oss.dir"), "wbaobei/" + yhid + "/" + bbid + "/" + head).toPath());
		try (InputStream in = new URL(Connection.resource(baby.get("tpdz").getAsString())).openStream()) {
			assertTrue(java.util.Arrays.equals(uploaded, in.readAllBytes()));
		}
		LoginRspBean.BabyDetails mine = Constants.m_user_infor.m_userifor.bbList.get(0);
		assertEquals(bbid, mine.bbid);
		assertEquals(baby.get("bbymsl").getAsInt(), mine.bbymsl);

		// Result code 1 through the kept intent makes the home tab hide the add logo and show the
		// new baby with its form count of 2 on cell 0.
		shadowOf(main).receiveResult(addIntent, 1, null);
		settle();
		assertEquals(View.GONE, main.findViewById(R.id.room1_head_logo_icon).getVisibility());
		assertEquals("小雨", text(main, R.id.main_home_bbname_text));
		assertEquals(bbid, Constants.m_user_infor.bbidForMainPage);
		assertEquals("2", badge(main, 0));
	}

	@Test
	public void addBabyRefusesAnEmptyNameOrBirthdayAndReportsAFailedSave() throws Exception {
		signIn("13800000062", "secret2");
		AddBabyActivity add = launch(AddBabyActivity.class);
		// Checks come in order: an empty name is refused first, then a missing birthday.
		add.findViewById(R.id.buttonRight).performClick();
		advance(20);
		assertEquals("姓名不能为空", lastToast());
		((EditText) add.findViewById(R.id.edit_baby_name)).setText("小雨");
		add.findViewById(R.id.buttonRight).performClick();
		advance(20);
		assertEquals("请选择出生日期", lastToast());

		add.findViewById(R.id.baby_birthday_layout).performClick();
		// Confirming the picker unchanged fills in a birthday.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		advance(20);
		// With the server stopped the save fails with the no-network toast, the screen stays open
		// and the session keeps no baby.
		server.stop();
		add.findViewById(R.id.buttonRight).performClick();
		until(() -> add.getString(R.string.no_network).equals(lastToast()));
		idle();
		assertFalse(add.isFinishing());
		assertEquals(0, Constants.m_user_infor.m_userifor.bbList.size());
	}

	@Test
	public void editABabyFromTheListOfTheMeTab() throws Exception {
		signIn("13800000063", "secret3");
		int bbid = addBaby("小明", "2015-03-01", 1).bbid;
		MainActivity main = main(true);
		BabyManagementActivity list = babyList(main);
		View row = row(list, 0);
		assertEquals("小明", text(row, R.id.baby_name));

		// A row click opens AddBabyActivity in edit mode, filled with the stored birthday.
		row.performClick();
		AddBabyActivity edit = next(AddBabyActivity.class);
		assertEquals("宝贝修改", text(edit, R.id.txtViewcenter));
		assertEquals("2015-03-01", text(edit, R.id.edit_baby_birthday));
		((EditText) edit.findViewById(R.id.edit_baby_name)).setText("小明明");
		edit.findViewById(R.id.buttonRight).performClick();
		until(edit::isFinishing);
		advance(20);
		assertEquals("修改宝贝成功", lastToast());
		assertEquals("小明明", babies().get(0).getAsJsonObject().get("mc").getAsString());

		// Robolectric does not pass results between activities, so the edit's result is handed to
		// the list here.
		shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		idle();
		assertEquals("小明明", text(row(list, 0), R.id.baby_name));
		// Resuming MainActivity makes it show the renamed baby on the home tab.
		controller.pause().resume();
		advance(50);
		assertEquals("小明明", text(main, R.id.main_home_bbname_text));
		assertEquals(bbid, Constants.m_user_infor.bbidForMainPage);
	}

	@Test
	public void theListDownloadsHeadsAndDeletesABabyAfterConfirming() throws Exception {
		int yhid = signIn("13800000064", "secret4").getyhid();
		addBaby("小明", "2015-03-01", 1);
		LoginRspBean.BabyDetails second = addBaby("小红", "2016-05-01", 2);
		// Only the second baby gets a blue head file in storage, with txtpm and tpdz pointing at
		// it, so only its row downloads a picture.
		jpeg(new File(System.getProperty("oss.dir"), "wbaobei/" + yhid + "/" + second.bbid + "/h.jpg"), Color.BLUE);
		second.txtpm = "h.jpg";
		second.tpdz = "http://oss.babycare.example/" + yhid + "/" + second.bbid + "/h.jpg";
		BabyManagementActivity list = babyList(main(true));
		until(() -> centre(row(list, 1).findViewById(R.id.baby_image)) == Color.BLUE);
		assertTrue(centre(row(list, 0).findViewById(R.id.baby_image)) != Color.BLUE);

		// A long click asks for confirmation before deleting.
		row(list, 0).performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除此条记录", shadowOf(confirm).getMessage().toString());
		// A delete the server refuses keeps the baby.
		com.melvitia.stub.StubServer.Endpoint delete = server.endpoints.put("bb/delete", call -> com.melvitia.stub.StubServer.fail("9", "删除失败"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "删除失败".equals(lastToast()));
		assertEquals(2, list(list).getCount());
		assertEquals(2, Constants.m_user_infor.m_userifor.bbList.size());
		server.endpoints.put("bb/delete", delete);
		row(list, 0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The second delete removes the first baby on the server, in the list and in the session.
		until(() -> babies().size() == 1 && list(list).getCount() == 1);
		assertEquals(second.bbid, babies().get(0).getAsJsonObject().get("bbid").getAsInt());
		assertEquals("小红", text(row(list, 0), R.id.baby_name));
		assertEquals(1, Constants.m_user_infor.m_userifor.bbList.size());
	}

	@Test
	public void homeTabShowsTheCentredBabyAndOpensEachCell() throws Exception {
		signIn("13800000065", "secret5");
		LoginRspBean.BabyDetails first = addBaby("小明", "2015-03-01", 1);
		// Header and badges read these fields: jb 3 picks the third VIP icon, jy 40 out of sx 300
		// fills the progress bar, and bbpgbsl 1, bbymsl 4 and bbtjsl 2 appear on cells 0, 4 and 5,
		// with "hot" on cell 1.
		first.jb = 3;
		first.jy = 40;
		first.sx = 300;
		first.bbpgbsl = 1;
		first.bbymsl = 4;
		first.bbtjsl = 2;
		LoginRspBean.BabyDetails second = addBaby("小红", LocalDate.now().minusMonths(20).toString(), 2);
		second.bbymsl = 7;
		MainActivity main = main(true);
		assertEquals("小明", text(main, R.id.main_home_bbname_text));
		assertEquals(R.drawable.main_home_bb_vipicon_3, shadowOf(((ImageView) main.findViewById(R.id.main_home_bbvip_icon)).getDrawable()).getCreatedFromResId());
		ProgressBar progress = main.findViewById(R.id.main_home_experience_progress);
		assertEquals(40, progress.getProgress());
		assertEquals(300, progress.getMax());
		assertEquals("1", badge(main, 0));
		assertEquals("hot", badge(main, 1));
		assertEquals("4", badge(main, 4));
		assertEquals("2", badge(main, 5));

		((Gallery) main.findViewById(R.id.id_gallery)).setSelection(1);
		advance(100);
		assertEquals("小红", text(main, R.id.main_home_bbname_text));
		assertEquals(second.bbid, Constants.m_user_infor.bbidForMainPage);
		assertEquals(second.bbid, Constants.m_user_infor.bbidForHeahtRecord);
		assertEquals("7", badge(main, 4));
		assertEquals(View.GONE, grid(main).getChildAt(0).findViewById(R.id.tv_gridview_item_hint_count).getVisibility());

		// Cell 1 is left out here because it starts its activity only later; it is tested below
		// with until.
		Class<?>[] screens = {BabyHealthAssessListActivity.class, null, BabyHealthRecordActivity.class,
				BabyHeightAndWeightActivity.class, BabyVaccineListActivity.class, BabyExaminationListActivity.class};
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				cell(main, i);
				assertEquals(screens[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
			}
		}
		cell(main, 1);
		until(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent autism = shadowOf(app()).getNextStartedActivity();
		assertEquals(HealthAssessMainActivity.class.getName(), autism.getComponent().getClassName());
		assertTrue(autism.getBooleanExtra("SEND_ADD_BABY_VACCINE_ISSUBMIT", false));
		// Returning RESULT_OK from that assessment hides cell 1's badge.
		shadowOf(main).receiveResult(autism, Activity.RESULT_OK, null);
		advance(50);
		assertEquals(View.GONE, grid(main).getChildAt(1).findViewById(R.id.tv_gridview_item_hint_count).getVisibility());
	}

	@Test
	public void withoutLoginTheCellsTheLogoAndTheMeRowsAskForIt() throws Exception {
		// Without a signed-in user, the cells, the logo and each "me" row open LogInUserActivity,
		// except registration.
		MainActivity main = main(true);
		cell(main, 3);
		assertEquals(LogInUserActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.room1_head_logo_icon).performClick();
		assertEquals(LogInUserActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		tab(main, 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.system_login_relative).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.system_login_relative_ok).getVisibility());
		for (int id : new int[] {R.id.glory_wall, R.id.my_collection, R.id.baby_management, R.id.gift_exchange, R.id.exchange_code, R.id.user_image}) {
			main.findViewById(id).performClick();
			assertEquals(LogInUserActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.registered).performClick();
		assertEquals(RegisteredUserActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstRunGuideLeadsFromHomeToRegisterAddBabyAndAssessment() throws Exception {
		MainActivity main = main(false);
		ViewPager pager = main.findViewById(R.id.mViewPager);
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		guide.findViewById(R.id.guide_fragment1_personal_center).performClick();
		// A second of clock lets the pager scroll to tab 2 and the guide dialog close.
		advance(1000);
		assertFalse(guide.isShowing());
		assertEquals(2, pager.getCurrentItem());
		// The guide step in preferences goes 1, 2, 3 as each guide dialog is used, and the guide
		// is marked done at the last one.
		assertEquals(1, guidePrefs().getInt("IS_FUNCTION_OF_GUIDING_STEP", -1));

		Dialog register = ShadowDialog.getLatestDialog();
		assertTrue(register != guide && register.isShowing());
		register.findViewById(R.id.guide_fragment3_personal_center_button).performClick();
		assertEquals(RegisteredUserActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, guidePrefs().getInt("IS_FUNCTION_OF_GUIDING_STEP", -1));

		// 注册完成后回到主界面
		signIn("13800000066", "secret6");
		// With the flag at 2 and the user signed in, resuming shows the add-baby guide.
		Constants.IS_FRAGMENT3_BABYMANAGEMENT = 2;
		controller.pause().resume();
		advance(50);
		Dialog addBaby = ShadowDialog.getLatestDialog();
		assertTrue(addBaby != register && addBaby.isShowing());
		addBaby.findViewById(R.id.guide_fragment3_personal_center).performClick();
		assertEquals(AddBabyActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, guidePrefs().getInt("IS_FUNCTION_OF_GUIDING_STEP", -1));

		addBaby("小明", "2015-03-01", 1);
		// Once a baby exists, the home tab shows the assessment guide.
		tab(main, 0);
		Dialog assess = ShadowDialog.getLatestDialog();
		assertTrue(assess != addBaby && assess.isShowing());
		assess.findViewById(R.id.guide_fragment3_personal_center).performClick();
		assertEquals(BabyHealthAssessListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guidePrefs().getBoolean("IS_FUNCTION_OF_GUIDING", false));
	}

	@Test
	public void meTabShowsTheUserOpensItsRowsAndChangesTheAvatar() throws Exception {
		LoginRspBean user = signIn("13800000067", "secret7");
		// wds 120 is shown as "卫豆: 120", and cjklq 1 shows the glory wall's hint badge.
		user.wds = 120;
		user.cjklq = 1;
		MainActivity main = main(true);
		tab(main, 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.system_login_relative_ok).getVisibility());
		assertEquals("13800000067", text(main, R.id.system_login_ok_user_bh));
		assertEquals("卫豆: 120", text(main, R.id.system_login_ok_user_wds));
		assertEquals(View.VISIBLE, main.findViewById(R.id.glory_wall).findViewById(R.id.textViewForHintCount).getVisibility());

		// Rows and screens pair by index; with no baby in this session, both the exchange-code and
		// baby-management rows open AddBabyActivity.
		int[] rows = {R.id.glory_wall, R.id.my_collection, R.id.gift_exchange, R.id.system_setting, R.id.user_guide, R.id.exchange_code, R.id.baby_management};
		Class<?>[] screens = {GloryWallActivity.class, MyCollectionActivity.class, GiftExchangeActivity.class,
				System_setting_Activity.class, UserGuideActivity.class, AddBabyActivity.class, AddBabyActivity.class};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		}

		// A content provider is registered for the media authority before the camera path runs.
		Robolectric.buildContentProvider(RecordsTest.MediaScanner.class).create(MediaStore.AUTHORITY);
		main.findViewById(R.id.user_image).performClick();
		// Choice 1 of the picture dialog starts the camera with EXTRA_OUTPUT; the test writes a
		// green JPEG there and returns OK without data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent capture = shadowOf(app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.GREEN);
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		crop(main, Color.GREEN);
		JsonObject stored = server.users.get("13800000067");
		// The upload is done when the server user's txtpm matches the session's; the file must
		// then be at wbaobei/<yhid>/<txtpm>.
		until(() -> stored.has("txtpm") && stored.get("txtpm").getAsString().equals(user.txtpm));
		assertTrue(new File(System.getProperty("oss.dir"), "wbaobei/" + user.getyhid() + "/" + user.txtpm).isFile());
		assertEquals(Color.GREEN, centre(main.findViewById(R.id.user_image)));

		// 在另一台手机上：没有本地头像文件，按登录给的 tpdz 下载
		new File(UserInfoBean.PIC_BABY_HEAD_PATH + user.txtpm).delete();
		user.tpdz = stored.get("tpdz").getAsString();
		((ImageView) main.findViewById(R.id.user_image)).setImageDrawable(null);
		controller.pause().resume();
		until(() -> centre(main.findViewById(R.id.user_image)) == Color.GREEN);
	}

	/** MainActivity as the app opens it; guided: the first-run guide is still to come. */
	private MainActivity main(boolean guideDone) {
		// The flag is written before the activity is built, since MainActivity reads it while
		// starting; settle then lets the first layouts and posted work run.
		guidePrefs().edit().putBoolean("IS_FUNCTION_OF_GUIDING", guideDone).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller.get();
	}

	private SharedPreferences guidePrefs() {
		// The preference file and its key share the name IS_FUNCTION_OF_GUIDING.
		return app().getSharedPreferences("IS_FUNCTION_OF_GUIDING", Context.MODE_MULTI_PROCESS);
	}

	private void tab(MainActivity main, int tab) {
		// Tabs 0, 1 and 2 map to the three bottom buttons.
		main.findViewById(new int[] {R.id.main_view_button1, R.id.main_view_button2, R.id.main_view_button3}[tab]).performClick();
		settle();
	}

	private BabyManagementActivity babyList(MainActivity main) throws Exception {
		tab(main, 2);
		main.findViewById(R.id.baby_management).performClick();
		BabyManagementActivity list = next(BabyManagementActivity.class);
		// Lets the list lay out its rows before tests read them.
		advance(50);
		return list;
	}

	private AdapterView<?> grid(MainActivity main) {
		return main.findViewById(R.id.gridView);
	}

	private void cell(MainActivity main, int position) {
		AdapterView<?> grid = grid(main);
		// The clicked child view, position and id are passed as the grid's own click would;
		// position also stands for the id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		advance(20);
	}

	private String badge(MainActivity main, int position) {
		TextView badge = grid(main).getChildAt(position).findViewById(R.id.tv_gridview_item_hint_count);
		// Returns null when the badge is hidden, so a test can tell "no badge" from an empty one.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	private ListView list(BabyManagementActivity list) {
		return list.findViewById(R.id.baby_list);
	}

	private View row(BabyManagementActivity list, int position) {
		// The clock is advanced first so rows are laid out; getChildAt counts only laid-out rows.
		advance(50);
		return list(list).getChildAt(position);
	}

	/** The crop app: writes the square it was asked for where it was told, and answers OK with no data. */
	private void crop(Activity from, int color) throws Exception {
		Intent crop = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The app must ask for a 486-pixel-wide crop; the square is written to the request's
		// EXTRA_OUTPUT path.
		assertEquals(486, crop.getIntExtra("outputX", 0));
		jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
		shadowOf(from).receiveResult(crop, Activity.RESULT_OK, null);
	}

	private File[] headFiles() {
		File[] files = new File(UserInfoBean.PIC_BABY_HEAD_PATH).listFiles();
		// listFiles gives null when the folder does not exist, which becomes an empty array.
		return files == null ? new File[0] : files;
	}

	private JsonArray babies() {
		// The babies stored on the server for the signed-in user.
		return server.users.get(Constants.m_user_infor.m_save_user_name).getAsJsonArray("bbList");
	}

	/** The colour in the middle of the picture an image view holds. */
	private static int centre(ImageView view) {
		// A view holding no bitmap gives 0, which matches none of the colours the tests compare
		// with.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// Each channel is rounded to 0 or 255 to absorb JPEG noise: a pixel of (250, 3, 4) gives
		// 250/255 ≈ 0.98 → 255 and 3/255 → 0, so Color.RED.
		return Color.rgb(Math.round(Color.red(c) / 255f) * 255, Math.round(Color.green(c) / 255f) * 255, Math.round(Color.blue(c) / 255f) * 255);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Waits as waitFor does, the clock running meanwhile (posted toasts and results need it). */
	private void until(BooleanSupplier condition) throws InterruptedException {
		// Each poll first moves the clock 20 ms, on top of waitFor's idle and real sleep, so
		// delayed posts such as toasts fire.
		waitFor(() -> {
			advance(20);
			return condition.getAsBoolean();
		});
	}

	/** A second of frames: layouts, the pager's scroll and what they post. */
	private void settle() {
		// 20 steps of 50 ms: one second of clock, run in steps so each step's posted work runs in
		// time order.
		for (int i = 0; i < 20; i++) {
			advance(50);
		}
	}

	private void advance(long millis) {
		// idleFor runs every task due within the span and moves the clock forward; with frames
		// paused, animations follow this clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
