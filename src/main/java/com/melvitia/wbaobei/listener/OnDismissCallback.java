package com.melvitia.wbaobei.listener;

import android.widget.AbsListView;

/**
 * A callback interface that your activity can implement to indicate when the user has indicated
 * they'd like to dismiss one or more list items.
 */
public interface OnDismissCallback {

    /**
     * Called when the user indicates they'd like to dismiss one or more list item positions.
     *
     * @param listView               The originating {@link android.widget.ListView}.
     * @param reverseSortedPositions An array of positions to dismiss, sorted in descending
     *                               order for convenience.
     */
    public void onDismiss(AbsListView listView, int[] reverseSortedPositions);
}
