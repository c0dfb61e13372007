/*
 * Exercises the knowledge feed on the main screen, the article details screen, and the user's
 * collection list against the stub server. Posts to the server are counted through `server.log`
 * lines, by endpoint prefix. Paging is driven by scrolling a list to its end and dragging up;
 * refresh goes through `setRefreshing`. Counters changed on the details screen are checked twice:
 * in the server's article data, and back on the list row after `returnTo` delivers the details
 * result. Time is moved on by idling the main looper in 20 ms steps.
 */
package com.melvitia.wbaobei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.stub.Knowledge;
import com.melvitia.wbaobei.custom.HealthNews;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshListView;
import com.melvitia.wbaobei.util.MD5String;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

public class KnowledgeTest extends AppTestBase {

	@Before
	public void guideSeen() {
		// Sets the `IS_FUNCTION_OF_GUIDING` flag to true before each test.
		app().getSharedPreferences("IS_FUNCTION_OF_GUIDING", Context.MODE_MULTI_PROCESS).edit()
				.putBoolean("IS_FUNCTION_OF_GUIDING", true).commit();
	}

	@Test
	public void feedPagesWithThumbnailsAndEndsWithNoMore() throws Exception {
		int yhid = signIn("13800000011", "secret11").getyhid();
		moreArticles(12);
		MainActivity main = openFeed();
		ListView feed = feed(main);
		// A signed-in user's page request carries their `yhid`, written as a quoted string in the
		// logged body.
		assertTrue(server.log.stream().anyMatch(l -> l.startsWith("yezs/fy") && l.contains("\"yhid\":\"" + yhid + "\"")));
		View first = feed.getChildAt(0);
		assertEquals("新生儿黄疸的家庭护理", ((TextView) first.findViewById(R.id.new_text_main)).getText().toString());
		// Counters sit in the second child of each button group; `count` reads them.
		assertEquals("5", count(first, R.id.news_forward_button));
		assertEquals("12", count(first, R.id.news_collection_button));
		assertEquals("30", count(first, R.id.news_praise_button));

		ImageView thumbnail = (ImageView) first.findViewById(R.id.cards_pic_image);
		// The thumbnail is cached under `PIC_PATH_NEWS`, named by the MD5 of its path. The wait
		// also needs the decoded bitmap set on the row, 80 pixels wide.
		File cached = new File(UserInfoBean.PIC_PATH_NEWS + MD5String.getMD5("yezs/1.png"));
		waitFor(() -> cached.isFile() && thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 80);

		pullUp(main);
		// Twelve articles fill one page of ten and a second of two.
		waitFor(() -> feed.getAdapter().getCount() == 12);
		pullUp(main);
		assertEquals(main.getString(R.string.data_no_more), lastToast());
		// By the time the no-more toast shows, the second pull-up has sent no third page request.
		assertEquals(2, requests("yezs/fy"));

		((PullToRefreshListView) main.findViewById(R.id.knowledge_listview)).setRefreshing();
		// A refresh asks for page one again and brings the list back to ten rows.
		waitFor(() -> requests("yezs/fy") == 3 && feed.getAdapter().getCount() == 10);
	}

	@Test
	public void articlePraiseCollectAndShareCountOnTheServerAndReturnToTheRow() throws Exception {
		signIn("13800000012", "secret12");
		int wds = Constants.m_user_infor.m_userifor.wds;
		MainActivity main = openFeed();
		feed(main).getChildAt(0).performClick();
		DetailsActivity details = next(DetailsActivity.class);
		WebView page = (WebView) details.findViewById(R.id.wb_details);
		assertEquals(server.url() + "html/yezs/1.html", shadowOf(page).getLastLoadedUrl());

		details.findViewById(R.id.image_praise_button).performClick();
		waitFor(() -> "点赞成功".equals(lastToast()));
		details.findViewById(R.id.image_collection_button).performClick();
		waitFor(() -> "收藏成功".equals(lastToast()));
		assertEquals(R.drawable.praise_big_pre, icon(details.findViewById(R.id.image_praise_button)));
		assertEquals(R.drawable.collection_big_pre, icon(details.findViewById(R.id.image_collection_button)));
		details.findViewById(R.id.image_forward_button).performClick();
		// The share request must reach the server, and the user's `wds` must grow by 4, before the
		// server's counts are read.
		waitFor(() -> requests("yezs/fx") == 1 && Constants.m_user_infor.m_userifor.wds == wds + 4);
		JsonObject article = Knowledge.articles(server).get(0);
		// The first article's praise, collect and share counts each went up by one, from 30, 12
		// and 5.
		assertEquals(31, article.get("dzs").getAsInt());
		assertEquals(13, article.get("scs").getAsInt());
		assertEquals(6, article.get("fxs").getAsInt());

		details.findViewById(R.id.imgBtnBack).performClick();
		returnTo(main, details);
		View row = feed(main).getChildAt(0);
		assertEquals("6", count(row, R.id.news_forward_button));
		assertEquals("13", count(row, R.id.news_collection_button));
		assertEquals("31", count(row, R.id.news_praise_button));
	}

	@Test
	public void praiseThenUnpraiseAfterAReloadReturnsTheCount() throws Exception {
		signIn("13800000013", "secret13");
		MainActivity main = openFeed();
		feed(main).getChildAt(1).performClick();
		DetailsActivity details = next(DetailsActivity.class);
		details.findViewById(R.id.image_praise_button).performClick();
		waitFor(() -> "点赞成功".equals(lastToast()));
		details.onBackPressed();
		returnTo(main, details);

		// 重新加载: 服务器带回这个用户的点赞 id, 再点一次即取消点赞
		Object praised = feed(main).getAdapter().getItem(1);
		((PullToRefreshListView) main.findViewById(R.id.knowledge_listview)).setRefreshing();
		// 条数不变：等服务器的新一页换下列表
		waitFor(() -> feed(main).getAdapter().getCount() == 3 && feed(main).getAdapter().getItem(1) != praised);
		// The reloaded row shows the praise made before, now counted by the server.
		assertEquals("22", count(feed(main).getChildAt(1), R.id.news_praise_button));
		feed(main).getChildAt(1).performClick();
		details = next(DetailsActivity.class);
		assertEquals(R.drawable.praise_big_pre, icon(details.findViewById(R.id.image_praise_button)));
		details.findViewById(R.id.image_praise_button).performClick();
		waitFor(() -> "取消点赞成功".equals(lastToast()));
		assertEquals(R.drawable.praise_big_nor, icon(details.findViewById(R.id.image_praise_button)));
		assertEquals(21, Knowledge.articles(server).get(1).get("dzs").getAsInt());
		// Unpraising removed the user's row from `yezs_dz`, and the count went back to 21.
		assertTrue(server.table("yezs_dz").isEmpty());
		details.onBackPressed();
		returnTo(main, details);
		assertEquals("21", count(feed(main).getChildAt(1), R.id.news_praise_button));
	}

	@Test
	public void aGuestIsSentToLogIn() throws Exception {
		MainActivity main = openFeed();
		// With no one signed in, no page request carries a `yhid`.
		assertFalse(server.log.stream().anyMatch(l -> l.startsWith("yezs/fy") && l.contains("yhid")));
		feed(main).getChildAt(0).performClick();
		DetailsActivity details = next(DetailsActivity.class);
		for (int button : new int[] {R.id.image_praise_button, R.id.image_collection_button, R.id.image_forward_button}) {
			details.findViewById(button).performClick();
			idle();
			// Each of the three buttons sends a guest to the log-in screen instead of posting.
			next(LogInUserActivity.class);
		}
		// The sleep and idle give any background request time to be logged. Equal counts then mean
		// no `yezs/` call other than paging was made.
		Thread.sleep(200);
		idle();
		assertEquals(requests("yezs/fy"), requests("yezs/"));
	}

	@Test
	public void myCollectionPagesTheCollectedArticlesAndOpensThem() throws Exception {
		signIn("13800000014", "secret14");
		moreArticles(12);
		// Collects articles 1 to 11 straight through the server before the app starts.
		for (int zsid = 1; zsid <= 11; zsid++) {
			JsonObject body = new JsonObject();
			body.addProperty("token", Constants.m_user_infor.m_userifor.gettoken());
			body.addProperty("zsid", zsid);
			server.answer("yezs/sc", body, new HashMap<>());
		}
		MainActivity main = openFeed();
		main.findViewById(R.id.main_view_button3).performClick();
		advance(20);
		main.findViewById(R.id.my_collection).performClick();
		MyCollectionActivity collection = next(MyCollectionActivity.class);
		ListView list = ((PullToRefreshListView) collection.findViewById(R.id.my_collection_list)).getRefreshableView();
		waitFor(() -> {
			advance(20);
			return list.getAdapter().getCount() == 10 && list.getChildCount() > 0;
		});
		// The first row is 文章11, the last one collected.
		assertEquals("文章11", ((TextView) list.getChildAt(0).findViewById(R.id.new_text_main)).getText().toString());
		pullUp(collection.findViewById(R.id.my_collection_list), list);
		waitFor(() -> list.getAdapter().getCount() == 11);

		list.setSelection(0);
		advance(20);
		list.getChildAt(0).performClick();
		DetailsActivity details = next(DetailsActivity.class);
		assertEquals(R.drawable.collection_big_pre, icon(details.findViewById(R.id.image_collection_button)));
		details.findViewById(R.id.image_collection_button).performClick();
		waitFor(() -> "取消收藏成功".equals(lastToast()));
		details.onBackPressed();
		returnTo(collection, details);
		// Uncollecting in the details screen clears `scid` on the same list item once the result
		// comes back.
		assertEquals(0, ((HealthNews) list.getAdapter().getItem(0)).scid);

		((PullToRefreshListView) collection.findViewById(R.id.my_collection_list)).setRefreshing();
		// The third collection request is the refresh; ten collections are left, all on one page,
		// with 文章10 first.
		waitFor(() -> requests("yezs/yhsc") == 3 && list.getAdapter().getCount() == 10);
		assertEquals("文章10", ((HealthNews) list.getAdapter().getItem(0)).headtext);
	}

	/** The server holds articles up to zsid n (the ones past the data file's copy its first). */
	private void moreArticles(int n) throws Exception {
		List<JsonObject> articles = Knowledge.articles(server);
		// New ids start at the list's size plus one. For example, with three articles, n = 12 adds
		// nine copies, zsid 4 through 12, each named 文章 plus its id.
		for (int zsid = articles.size() + 1; zsid <= n; zsid++) {
			// `deepCopy` keeps the copies from sharing fields with the first article, whose
			// counters the tests change.
			JsonObject article = articles.get(0).deepCopy();
			article.addProperty("zsid", zsid);
			article.addProperty("bt", "文章" + zsid);
			article.addProperty("sltdz", "");
			articles.add(article);
		}
	}

	/** The main screen on the knowledge tab, its first page shown. */
	private MainActivity openFeed() throws Exception {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.main_view_button2).performClick();
		ListView feed = feed(main);
		// Each try runs the looper for 20 ms. It waits for exactly one page request and for rows
		// both in the adapter and laid out.
		waitFor(() -> {
			advance(20);
			return requests("yezs/fy") == 1 && feed.getAdapter().getCount() > 0 && feed.getChildCount() > 0;
		});
		return main;
	}

	private static ListView feed(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.knowledge_listview)).getRefreshableView();
	}

	private long requests(String endpoint) {
		// Holds the log's lock while streaming it, so lines the server appends meanwhile don't
		// break the count.
		synchronized (server.log) {
			return server.log.stream().filter(l -> l.startsWith(endpoint)).count();
		}
	}

	private static String count(View row, int button) {
		return ((TextView) ((ViewGroup) row.findViewById(button)).getChildAt(1)).getText().toString();
	}

	private static int icon(View button) {
		// Returns the resource id that the button's icon, its first child, was made from.
		return shadowOf(((ImageView) ((ViewGroup) button).getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	private void pullUp(MainActivity main) {
		pullUp(main.findViewById(R.id.knowledge_listview), feed(main));
	}

	/** A finger dragged up over the list scrolled to its end. */
	private void pullUp(View wrapper, ListView list) {
		// Scrolls the last row into view first, so the drag that follows counts as pulling past
		// the end.
		list.setSelection(list.getCount() - 1);
		advance(20);
		dragUp(wrapper);
	}

	/** A finished child's result delivered to the activity that started it, as a parcelled copy. */
	private void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The result intent travels through a `Parcel`, so the parent gets a copy; this fails on
		// extras that can't be parcelled.
		Parcel parcel = Parcel.obtain();
		shadowOf(child).getResultIntent().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent result = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The child's own start intent stands for the request, and the parent receives the child's
		// result code with the copied intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result);
		advance(20);
	}

	private void advance(long millis) {
		// Moves Robolectric's main looper clock on by the given time, running whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
