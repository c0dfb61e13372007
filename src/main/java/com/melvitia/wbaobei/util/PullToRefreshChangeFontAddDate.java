/*
 * Applies one shared setup to the app's pull-to-refresh lists, expandable lists and grids. Each
 * public method hands its view to change, which allows pulling from both ends. It sets separate
 * pull, release and refreshing prompts for the header and the footer from string resources, and
 * stamps both with the current time.
 */
package com.melvitia.wbaobei.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;

import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshExpandableListView;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshGridView;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshListView;
import com.melvitia.wbaobei.pulltorefresh.library.ILoadingLayout;
import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉刷新控件的统一设置: 上下都可拉, 头部和底部的提示文字, 以及更新时间.
 */
public class PullToRefreshChangeFontAddDate {

	public static void PullToRefreshChangeListView(PullToRefreshListView listView) {
		change(listView);
	}

	public static void PullToRefreshChangeExpandableListView(PullToRefreshExpandableListView listView) {
		change(listView);
	}

	public static void PullToRefreshChangeGridView(PullToRefreshGridView gridView) {
		change(gridView);
	}

	private static void change(PullToRefreshBase<?> view) {
		Context context = view.getContext();
		view.setMode(PullToRefreshBase.Mode.BOTH);

		// The proxy flags are (start, end), so this proxy reaches only the header shown when
		// pulling down from the top.
		ILoadingLayout start = view.getLoadingLayoutProxy(true, false);
		start.setPullLabel(context.getString(R.string.pull_to_refresh_pull_label));
		start.setReleaseLabel(context.getString(R.string.pull_to_refresh_release_label));
		start.setRefreshingLabel(context.getString(R.string.pull_to_refresh_refreshing_label));

		// (false, true) reaches only the footer, so the bottom prompts do not overwrite the
		// header's.
		ILoadingLayout end = view.getLoadingLayoutProxy(false, true);
		end.setPullLabel(context.getString(R.string.pull_to_refresh_from_bottom_pull_label));
		end.setReleaseLabel(context.getString(R.string.pull_to_refresh_from_bottom_release_label));
		end.setRefreshingLabel(context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label));

		// Uses the pattern yyyy-MM-dd HH:mm. The stamp is the time of this call, and proxy (true,
		// true) writes it to header and footer alike.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
		view.getLoadingLayoutProxy(true, true).setLastUpdatedLabel("更新于: " + date);
	}
}
