/*
 * getView delegates to the wrapped adapter, and on the first render of each higher position it
 * plays an AnimatorSet of the subclass animators plus a fade-in. mLastStartMillis spaces the start
 * times across rows, and mRunning remembers each row's set so a recycled row can end it. Nothing
 * animates until setAbsListView is called.
 */
package com.melvitia.wbaobei.custom;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.WeakHashMap;

/**
 * 装饰一个BaseAdapter：条目第一次显示时播放渐显动画加上子类的getAnimators，
 * 同一批显示的条目依次间隔getAnimationDelayMillis开始。
 * 数据和观察者都交给被装饰的adapter，所以对它notifyDataSetChanged即可刷新列表。
 */
public abstract class AnimationAdapter extends BaseAdapter {

	protected final BaseAdapter mDecoratedBaseAdapter;
	private AbsListView mAbsListView;
	private final WeakHashMap<View, Animator> mRunning = new WeakHashMap<View, Animator>();
	/**
	 * Highest position animated so far; only positions above it animate, so scrolling back up or
	 * rebinding shows rows without animation.
	 */
	private int mLastAnimatedPosition = -1;
	private long mLastStartMillis;

	public AnimationAdapter(BaseAdapter baseAdapter) {
		mDecoratedBaseAdapter = baseAdapter;
	}

	public void setAbsListView(AbsListView listView) {
		mAbsListView = listView;
	}

	public abstract Animator[] getAnimators(ViewGroup parent, View view);

	protected abstract long getAnimationDelayMillis();

	protected abstract long getAnimationDurationMillis();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			// A recycled view may still be animating for its old row; ending the set jumps it to
			// the final state, alpha 1, before it is rebound.
			Animator old = mRunning.remove(convertView);
			if (old != null) {
				old.end();
			}
		}
		View view = mDecoratedBaseAdapter.getView(position, convertView, parent);
		if (mAbsListView != null && position > mLastAnimatedPosition) {
			mLastAnimatedPosition = position;
			animateView(parent, view);
		}
		return view;
	}

	private void animateView(ViewGroup parent, View view) {
		Animator[] childAnimators = getAnimators(parent, view);
		Animator[] all = new Animator[childAnimators.length + 1];
		System.arraycopy(childAnimators, 0, all, 0, childAnimators.length);
		all[childAnimators.length] = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

		long now = SystemClock.uptimeMillis();
		// Example with a 100 ms delay and a last start at 950: three rows bound at 1000 get starts
		// 1050, 1150 and 1250, i.e. start delays of 50, 150 and 250. A row bound later, at 5000,
		// starts at once.
		long start = Math.max(now, mLastStartMillis + getAnimationDelayMillis());
		mLastStartMillis = start;

		// Alpha is set to 0 up front so the row stays hidden during its start delay instead of
		// showing before the fade.
		ViewHelper.setAlpha(view, 0);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(all);
		set.setStartDelay(start - now);
		set.setDuration(getAnimationDurationMillis());
		set.start();
		mRunning.put(view, set);
	}

	@Override
	public int getCount() {
		return mDecoratedBaseAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mDecoratedBaseAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return mDecoratedBaseAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mDecoratedBaseAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return mDecoratedBaseAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mDecoratedBaseAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return mDecoratedBaseAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return mDecoratedBaseAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDecoratedBaseAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDecoratedBaseAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		mDecoratedBaseAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		mDecoratedBaseAdapter.notifyDataSetInvalidated();
	}
}
