/*
 * Vertical picker that keeps the current item in a highlighted band at the centre and draws
 * neighbours above and below, shifted by mOffset while moving. Drags go straight to doScroll.
 * Flings and snaps run through one Scroller, and computeScroll turns its positions into deltas for
 * doScroll. doScroll converts the accumulated pixels into item steps, clamps at both ends and
 * notifies listeners through changeCurrent. When motion stops, justify animates to the nearest
 * whole item.
 */
package com.melvitia.wbaobei.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.wheel.adapter.ArrayWheelAdapter;
import com.melvitia.wbaobei.wheel.listener.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器：显示adapter中当前项上下各visibleItems/2项，拖动或快速滑动切换，
 * 停止后对齐到最近的一项。当前项每变化一次通知OnWheelChangedListener。
 */
public class WheelView extends View {

	private ArrayWheelAdapter<?> mAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem = 0;
	/** 当前项相对中心的像素偏移，向下为正 */
	private int mOffset;
	private int mLastScrollY;
	private final int mItemHeight;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable mCenterDrawable;
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Row height is 2.2 times the text size: at 16sp on an xhdpi screen the text is 32 px and
		// each row 70 px.
		mItemHeight = (int) (mPaint.getTextSize() * 2.2f);
		setBackgroundResource(R.drawable.wheel_bg);
		mCenterDrawable = getResources().getDrawable(R.drawable.wheel_val, null);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any running fling or snap, so the finger takes over at the current
				// offset.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position minus the new one, so negating it makes a downward
				// drag positive, matching mOffset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling restarts from y 0, so the delta baseline is reset. Its bounds are
				// effectively unlimited; doScroll does the clamping.
				mLastScrollY = 0;
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		// Drops the offset and any running animation; mCurrentItem keeps its value.
		mOffset = 0;
		mScroller.forceFinished(true);
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		// Calls before an adapter is set, and out-of-range indexes, are ignored without notice.
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount()) {
			return;
		}
		mScroller.forceFinished(true);
		mOffset = 0;
		changeCurrent(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private void changeCurrent(int index) {
		// Listeners fire only on a real change and synchronously, so they also run on every step
		// of a drag or fling.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private void doScroll(int delta) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int n = mAdapter.getItemsCount();
		mOffset += delta;
		// Integer division truncates toward zero. With 70 px rows, current 3 and offset 150: count
		// is 2, pos is 1, and 140 px are taken off, leaving 10.
		int count = mOffset / mItemHeight;
		int pos = Math.max(0, Math.min(n - 1, mCurrentItem - count));
		mOffset -= (mCurrentItem - pos) * mItemHeight;
		// The first item cannot be pulled further down and the last cannot be pulled further up.
		// For example, current 1 and offset 150 gives pos 0 and offset 80, which is then reset to
		// 0.
		if ((pos == 0 && mOffset > 0) || (pos == n - 1 && mOffset < 0)) {
			mOffset = 0;
		}
		changeCurrent(pos);
		invalidate();
	}

	/** 对齐到最近的一项 */
	private void justify() {
		// Past half a row the snap continues to the neighbour. With 70 px rows, offset 40 gives
		// delta 30, which doScroll turns into a move to the previous item with offset 0. Offset 20
		// gives delta -20, back onto the same item.
		int delta = -mOffset;
		if (mOffset > mItemHeight / 2) {
			delta = mItemHeight - mOffset;
		} else if (mOffset < -mItemHeight / 2) {
			delta = -mItemHeight - mOffset;
		}
		if (delta != 0) {
			// startScroll begins at y 0, so the delta baseline restarts too; the snap takes 300
			// ms.
			mLastScrollY = 0;
			mScroller.startScroll(0, 0, 0, delta, 300);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			// The Scroller reports absolute positions, so only the change since the last frame is
			// applied.
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			// Every Scroller run, fling or snap, ends in justify. After a snap the offset is
			// already aligned, so justify does nothing more.
			if (mScroller.isFinished()) {
				justify();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An ACTION_UP that the detector did not consume as a fling, with nothing animating, snaps
		// at once. After a fling, computeScroll snaps when the fling ends.
		if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				&& mScroller.isFinished()) {
			justify();
		}
		// Consuming every event keeps the following MOVE and UP events coming to this view.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textWidth = 0;
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getItemsCount(); i++) {
				textWidth = Math.max(textWidth, (int) mPaint.measureText(mAdapter.getItemText(i).toString()));
			}
		}
		// Width is the widest item text plus one row height and the padding. Height is exactly
		// visibleItems rows: 350 px for 5 rows of 70.
		int width = textWidth + mItemHeight + getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		mCenterDrawable.setBounds(0, centerY - mItemHeight / 2, getWidth(), centerY + mItemHeight / 2);
		mCenterDrawable.draw(canvas);
		if (mAdapter == null) {
			return;
		}
		// Shifts the baseline so the text's vertical middle lands on y.
		float textOffset = -(mPaint.ascent() + mPaint.descent()) / 2;
		// One extra row on each side lets rows sliding in at the edges be drawn: with 5 visible
		// items, i runs from -3 to 3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= mAdapter.getItemsCount()) {
				continue;
			}
			int y = centerY + i * mItemHeight + mOffset;
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(mAdapter.getItemText(index).toString(), getWidth() / 2f, y + textOffset, mPaint);
		}
	}
}
