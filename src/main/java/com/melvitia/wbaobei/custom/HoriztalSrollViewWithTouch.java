/*
 * HorizontalScrollView subclass with only the XML constructor, so layouts can name it.
 */
package com.melvitia.wbaobei.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HoriztalSrollViewWithTouch extends HorizontalScrollView {

	public HoriztalSrollViewWithTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
