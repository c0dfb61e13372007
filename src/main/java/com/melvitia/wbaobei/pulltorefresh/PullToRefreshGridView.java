/*
 * Supplies a GridView as the scrolling child of the pull-to-refresh container, built from the
 * container's own layout attributes.
 */
package com.melvitia.wbaobei.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase;

/**
 * 可下拉刷新/上拉加载的 GridView; 布局里写在本控件上的属性也交给内部的 GridView.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView view = new GridView(context, attrs);
		// Replaces any id taken from the shared attributes, so the layout id belongs to the
		// container alone.
		view.setId(R.id.gridview);
		return view;
	}
}
