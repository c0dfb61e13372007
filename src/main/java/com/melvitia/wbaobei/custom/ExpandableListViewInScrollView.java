/*
 * Swaps the height spec in onMeasure for an AT_MOST spec with a very large size, so the list
 * measures every row and leaves scrolling to the ScrollView around it.
 */
package com.melvitia.wbaobei.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 放在 ScrollView 里的 ExpandableListView: 测量时按全部内容的高度展开, 自身不再滚动.
 */
public class ExpandableListViewInScrollView extends ExpandableListView {

	public ExpandableListViewInScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The caller's height spec is ignored; >> 2 keeps the size within the bits a MeasureSpec
		// has for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
