/*
 * Wraps a list-type view between a header and a footer LoadingLayout in a vertical LinearLayout.
 * It turns vertical drags at the list's ends into refresh requests. Touches go to the list until
 * checkStartDrag sees a drag past the touch slop, at an end the Mode allows. From then on,
 * onInterceptTouchEvent takes the gesture and onTouchEvent resizes the matching panel to half the
 * finger travel. Letting go at or past the panel's full content height starts refreshing and calls
 * the listener; anything less resets. A refresh lasts until onRefreshComplete is called.
 */
package com.melvitia.wbaobei.pulltorefresh.library;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.pulltorefresh.internal.LoadingLayout;

/**
 * 下拉刷新/上拉加载的外层布局: 头部加载布局, 可刷新的列表, 底部加载布局, 竖直排列.
 * 列表在顶部时下拉触发 onPullDownToRefresh, 在底部时上拉触发 onPullUpToRefresh (按 Mode).
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/** 顺序与 attrs 中 ptrMode 的枚举值一致 */
	public static enum Mode {
		/**
		 * DISABLED and MANUAL_REFRESH_ONLY allow no pull in either direction, so only
		 * setRefreshing can start a refresh in those modes.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean canPullStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean canPullEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener2<V extends AbsListView> {

		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Panel height is the finger travel divided by this. For example, a 300 px drag opens 150 px.
	 */
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	/** 正在拉动或刷新的方向, 空闲时为 null */
	private Mode mCurrentMode;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialY;
	private int mThreshold;
	private OnRefreshListener2<T> mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// The attribute value indexes Mode.values(), so it must be 0 to 4. When it is unset,
		// PULL_FROM_START stays.
		mMode = Mode.values()[a.getInteger(R.styleable.PullToRefresh_ptrMode, mMode.ordinal())];
		a.recycle();

		// Called from the base constructor before any subclass fields are initialised, so
		// implementations may use only the arguments.
		mRefreshableView = createRefreshableView(context, attrs);
		mHeaderLayout = new LoadingLayout(context, false);
		mFooterLayout = new LoadingLayout(context, true);
		// Both panels start at height 0 and the list fills the rest through weight 1, so a growing
		// panel shrinks the list.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/** 显示头部的刷新状态并回调 onPullDownToRefresh (Mode 为 PULL_FROM_END 时为底部和 onPullUpToRefresh) */
	public final void setRefreshing() {
		if (!mRefreshing) {
			// Every mode except PULL_FROM_END refreshes through the header.
			mCurrentMode = mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
			startRefreshing();
		}
	}

	public final void onRefreshComplete() {
		// Does nothing unless a refresh is running, so a second call has no effect. Otherwise it
		// collapses both panels.
		if (mRefreshing) {
			mRefreshing = false;
			reset();
		}
	}

	/**
	 * The proxy forwards each setter to the panels chosen at this call. Its list is captured, so a
	 * later call with other flags returns a separate proxy.
	 */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final List<ILoadingLayout> layouts = new ArrayList<ILoadingLayout>();
		if (includeStart) {
			layouts.add(mHeaderLayout);
		}
		if (includeEnd) {
			layouts.add(mFooterLayout);
		}
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				for (ILoadingLayout l : layouts) l.setLastUpdatedLabel(label);
			}

			public void setLoadingDrawable(Drawable drawable) {
				for (ILoadingLayout l : layouts) l.setLoadingDrawable(drawable);
			}

			public void setPullLabel(CharSequence pullLabel) {
				for (ILoadingLayout l : layouts) l.setPullLabel(pullLabel);
			}

			public void setRefreshingLabel(CharSequence refreshingLabel) {
				for (ILoadingLayout l : layouts) l.setRefreshingLabel(refreshingLabel);
			}

			public void setReleaseLabel(CharSequence releaseLabel) {
				for (ILoadingLayout l : layouts) l.setReleaseLabel(releaseLabel);
			}

			public void setTextTypeface(Typeface tf) {
				for (ILoadingLayout l : layouts) l.setTextTypeface(tf);
			}
		};
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Each gesture starts fresh. The list still receives this DOWN, because nothing is taken
		// over yet.
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		// Once this is true the parent takes the gesture. The list receives a cancel, and later
		// events come to onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			// Claiming DOWN keeps later events coming when no child consumed the touch, but only
			// when some pull direction is allowed.
			return mMode.canPullStart() || mMode.canPullEnd();
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(event.getY());
			if (mBeingDragged) {
				pullTo(event.getY());
			}
			return mBeingDragged;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				// Only a real lift at or past the full panel height refreshes. For example, with a
				// threshold of 120, a 260 px pull gives 130 and refreshes. A cancel or a shorter
				// pull collapses both panels.
				if (event.getAction() == MotionEvent.ACTION_UP && pullTo(event.getY()) >= mThreshold) {
					startRefreshing();
				} else {
					reset();
				}
				return true;
			}
			break;
		}
		return false;
	}

	private void checkStartDrag(float y) {
		// No new drag starts while one is active or while a refresh is running, so a running
		// refresh cannot be pulled again.
		if (mBeingDragged || mRefreshing) {
			return;
		}
		float dy = y - mInitialY;
		// A drag down counts only when the list cannot scroll further up, that is when it shows
		// its top. A drag up needs the list at its bottom. Travel within the slop changes nothing.
		if (dy > mTouchSlop && mMode.canPullStart() && !mRefreshableView.canScrollList(-1)) {
			mCurrentMode = Mode.PULL_FROM_START;
		} else if (dy < -mTouchSlop && mMode.canPullEnd() && !mRefreshableView.canScrollList(1)) {
			mCurrentMode = Mode.PULL_FROM_END;
		} else {
			return;
		}
		mBeingDragged = true;
		// The threshold is read once per drag, from the chosen panel's full content height.
		mThreshold = currentLayout().getContentSize();
	}

	/** 按手指位移设置加载布局的高度, 返回该高度 */
	private int pullTo(float y) {
		float dy = y - mInitialY;
		// Travel in the wrong direction is clamped to 0. For a pull down with mInitialY 100 and y
		// 340, size is round(240/2) = 120.
		int size = Math.round(Math.max(0, mCurrentMode == Mode.PULL_FROM_START ? dy : -dy) / FRICTION);
		LoadingLayout layout = currentLayout();
		layout.setHeight(size);
		layout.pull(size >= mThreshold);
		return size;
	}

	private void startRefreshing() {
		mRefreshing = true;
		LoadingLayout layout = currentLayout();
		layout.refreshing();
		// While refreshing, the panel keeps its full content height, whatever the pull length was.
		layout.setHeight(LayoutParams.WRAP_CONTENT);
		// With no listener, the panel stays in the refreshing state until onRefreshComplete.
		if (mOnRefreshListener != null) {
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private void reset() {
		mHeaderLayout.reset();
		mFooterLayout.reset();
		mCurrentMode = null;
	}

	private LoadingLayout currentLayout() {
		// Any value other than PULL_FROM_START, null included, selects the footer.
		return mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
	}
}
