/*
 * Supplies an ExpandableListView as the scrolling child of the pull-to-refresh container, built
 * from the container's own layout attributes.
 */
package com.melvitia.wbaobei.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase;

/**
 * 可下拉刷新/上拉加载的 ExpandableListView; 布局里写在本控件上的属性也交给内部的 ExpandableListView.
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableListView view = new ExpandableListView(context, attrs);
		// Replaces any id taken from the shared attributes, so the layout id belongs to the
		// container alone.
		view.setId(android.R.id.list);
		return view;
	}
}
