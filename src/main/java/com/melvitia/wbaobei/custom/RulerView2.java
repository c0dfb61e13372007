/*
 * Draws a horizontal weight scale whose centre shows mValue, in tenths of a kilogram, and turns
 * drags and flings into value changes. Touch moves add pixels to mMove; changeMoveAndValue turns
 * each full tick of offset into a one-tenth change and keeps the rest to shift the drawn ticks,
 * and countMoveEnd rounds the leftover when the finger lifts. A fling runs in the Scroller and
 * feeds back the same way from computeScroll. Each change goes to mListener, inherited from
 * RulerView, as kilograms.
 */
package com.melvitia.wbaobei.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.melvitia.wbaobei.R;

/**
 * 体重刻度尺 (横向), 以 0.1 公斤计: 默认 150 即 15 公斤, 范围 0..300 即 0..30 公斤.
 * 中线处为当前值, 向右增大; 刻度随手指移动.
 */
@SuppressLint("ClickableViewAccessibility")
public class RulerView2 extends RulerView {
	private static final int TEXT_SIZE = 18;
	private static final int ITEM_MIN_HEIGHT = 30;
	private static final int ITEM_MAX_HEIGHT = 40;
	/**
	 * Spacing between ticks in dp; one tick is 0.1 kg.
	 */
	private static final int ITEM_DIVIDER = 8;
	private static final int MIN_VALUE = 0;
	private static final int MAX_VALUE = 300;
	/**
	 * Current value in tenths; 150 is 15.0 kg.
	 */
	private int mValue = 150;
	/**
	 * Pixel offset of the ticks that has not yet become a value change.
	 */
	private int mMove;
	/**
	 * Last x position, taken from touch events or from the Scroller's x during a fling.
	 */
	private int mLastX;
	private VelocityTracker mVelocityTracker;
	private Scroller mScroller;
	private float mDensity;
	private int mMinVelocity;

	public RulerView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(getContext());
		mDensity = getContext().getResources().getDisplayMetrics().density;
		mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
	}

	/**
	 * Sets the value in tenths without clamping it to 0..300 and without calling the listener.
	 */
	public void setmValue(int mValue) {
		this.mValue = mValue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint locatePaint = new Paint();
		locatePaint.setColor(Color.rgb(224, 239, 236));
		// Drawing order matters: background, then ticks, then the bg_wheel2 overlay stretched over
		// everything.
		canvas.drawRect(0, 0, getWidth(), getHeight(), locatePaint);
		drawScaleLine(canvas);
		Drawable drawable = getResources().getDrawable(R.drawable.bg_wheel2);
		drawable.setBounds(0, 0, getWidth(), getHeight());
		drawable.draw(canvas);
	}

	// 画刻度: 整公斤长线带数字, 半公斤中线, 其余短线
	private void drawScaleLine(Canvas canvas) {
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(2);
		linePaint.setColor(getResources().getColor(R.color.ruler_view_colro));
		TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		textPaint.setColor(getResources().getColor(R.color.ruler_view_colro));
		textPaint.setTextSize(TEXT_SIZE * mDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		float step = ITEM_DIVIDER * mDensity;
		float top = getPaddingTop() + ITEM_MIN_HEIGHT;
		// Enough ticks to cover half the width, plus one. Example: width 1080, density 3: step 24,
		// half = 45 / 2 + 1 = 23.
		int half = (int) (getWidth() / 2 / step) + 1;
		for (int k = -half; k <= half; k++) {
			int v = mValue + k;
			// Values outside 0..300 get no tick, so the scale visibly ends at its limits.
			if (v < MIN_VALUE || v > MAX_VALUE) {
				continue;
			}
			float x = getWidth() / 2 + mMove + k * step;
			// Every tenth tick is a whole kilogram and gets a label, for example 150 is labelled
			// "15"; every fifth tick is a half kilogram.
			if (v % 10 == 0) {
				canvas.drawLine(x, top, x, getPaddingTop() + ITEM_MAX_HEIGHT * mDensity, linePaint);
				canvas.drawText(String.valueOf(v / 10), x, getPaddingTop() + ITEM_MAX_HEIGHT * mDensity + ITEM_MIN_HEIGHT, textPaint);
			} else if (v % 5 == 0) {
				canvas.drawLine(x, top, x, getPaddingTop() + ITEM_MIN_HEIGHT * mDensity, linePaint);
			} else {
				canvas.drawLine(x, top, x, getPaddingTop() + (ITEM_MAX_HEIGHT / 2) * mDensity, linePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mMove = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// On the first move mLastX holds the down position, because it is set after the switch
			// on ACTION_DOWN.
			mMove += x - mLastX;
			changeMoveAndValue();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// countMoveEnd runs first and resets mLastX to 0, which matches the fling starting at
			// x 0; its postInvalidate also starts the computeScroll loop.
			countMoveEnd();
			// Velocity in pixels per second.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// Only releases faster than the system's minimum fling speed fling; y stays fixed and
			// x is unbounded.
			if (Math.abs(velocityX) > mMinVelocity) {
				mScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
			}
			return true;
		}
		mLastX = x;
		return true;
	}

	// 偏移满一格就改值, 余下的留在 mMove; 右移 (mMove 增大) 值减小
	private void changeMoveAndValue() {
		float step = ITEM_DIVIDER * mDensity;
		// The cast truncates toward zero. Example: density 2, step 16, mMove 40: tValue 2, the
		// value drops by 2 and mMove keeps 8.
		int tValue = (int) (mMove / step);
		if (tValue != 0) {
			mValue -= tValue;
			mMove -= tValue * step;
			// At a limit the value is clamped, the offset dropped and any fling stopped, so the
			// scale cannot run past 0 or 300.
			if (mValue <= MIN_VALUE || mValue >= MAX_VALUE) {
				mValue = mValue <= MIN_VALUE ? MIN_VALUE : MAX_VALUE;
				mMove = 0;
				mScroller.forceFinished(true);
			}
			notifyValueChange();
		}
		// postInvalidate also schedules the next computeScroll, which keeps a fling moving.
		postInvalidate();
	}

	// 松手时不满一格的偏移四舍五入到整格
	private void countMoveEnd() {
		// Example: step 16, mMove 9 rounds to 1 and lowers the value by one; mMove -7 rounds to 0.
		mValue -= Math.round(mMove / (ITEM_DIVIDER * mDensity));
		mValue = Math.max(MIN_VALUE, Math.min(MAX_VALUE, mValue));
		mLastX = 0;
		mMove = 0;
		notifyValueChange();
		postInvalidate();
	}

	private void notifyValueChange() {
		if (mListener != null) {
			// Example: 153 is passed as 15.3.
			mListener.onValueChange(mValue / 10.0f);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			// Once the fling reaches its end, the remaining offset is rounded and settled, as on
			// release.
			if (mScroller.getCurrX() == mScroller.getFinalX()) {
				countMoveEnd();
			} else {
				int currX = mScroller.getCurrX();
				mMove += currX - mLastX;
				changeMoveAndValue();
				mLastX = currX;
			}
		}
	}
}
