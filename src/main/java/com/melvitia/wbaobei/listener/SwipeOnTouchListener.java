package com.melvitia.wbaobei.listener;

import android.view.View;

/**
 * A touch listener that can also report whether a swipe is in progress.
 */
public interface SwipeOnTouchListener extends View.OnTouchListener{
    /**
     * Return whether or not we're in the middle of an swipe event. Especially useful to prevent the
     * triggering of the {@link android.widget.AdapterView.OnItemClickListener} click event after a
     * swipe.
     */
	public boolean isSwiping() ;
}
