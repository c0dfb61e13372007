/*
 * Vertical ruler that draws tick marks around the current value and changes that value as the user
 * drags or flings. Touch and fling movement collects in a pixel offset, mMove. changeMoveAndValue
 * turns each whole tick spacing of that offset into a one-step value change and keeps the
 * remainder so the ticks move smoothly. countMoveEnd rounds the remainder to the nearest tick when
 * a gesture or fling ends. Values are clamped to 400..mMaxValue, and each change goes to the
 * inherited listener; computeScroll feeds fling positions through the same offset logic.
 */
package com.melvitia.wbaobei.custom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.melvitia.comm.Constants;
import com.melvitia.wbaobei.R;

@SuppressLint("ClickableViewAccessibility")
public class RulerView1 extends RulerView {
    private static final int TEXT_SIZE = 18;
    private static final int ITEM_MIN_HEIGHT = 20;
    private static final int ITEM_MAX_HEIGHT = 50;
    private static final int ITEM_HALF_DIVIDER = 8;
    /**
     * MOD_TYPE_ONE and MOD_TYPE_HALF are both 10, so a mode check against either one matches.
     */
    public static final int MOD_TYPE_ONE = 10;
    public static final int MOD_TYPE_HALF = 10;
    private static final int ITEM_ONE_DIVIDER = 10;
    /**
     * Value in tenths of a label: 900 is labelled "90" at the centre.
     */
    private int mValue = 900;
    private int mMaxValue = 1300;
    /**
     * Cached in onLayout; the scale is centred at mHeight / 2 and the drawing loop is sized from
     * it.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Pixel offset of the ticks from their resting place; a positive offset moves them up. After
     * each changeMoveAndValue call it is smaller than one tick spacing.
     */
    private int mMove;
    private int mModType = MOD_TYPE_ONE;
    /**
     * Tick spacing before it is multiplied by Constants.m_user_infor.dm.density; at a density of
     * 2, ticks are 16 px apart.
     */
    private int mLineDivider = ITEM_HALF_DIVIDER;
    private VelocityTracker mVelocityTracker;
    /**
     * Previous touch or fling y, used to turn positions into offset deltas; countMoveEnd resets it
     * to 0, matching the 0 start of a fling.
     */
    private int mLastY;
    private Scroller mScroller;
    /**
     * Minimum release speed, in pixels per second, that starts a fling.
     */
    private int mMinVelocity;

    public RulerView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(getContext());
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        setBackgroundResource(R.drawable.bg_wheel);
    }

    private GradientDrawable createBackground() {
        float ruler_view_storkewidth= Constants.m_user_infor.dm.density*4;
        float ruler_view_radious= Constants.m_user_infor.dm.density*6;
        int tRulerViewBcg = Color.parseColor("#FF666666");
        setPadding((int) ruler_view_storkewidth, (int)ruler_view_storkewidth, (int) ruler_view_storkewidth, 0);
        int start = 0xFF999999;
        int center = 0xFFFFFFFF;
        int end = 0xFF999999;
        int[] gradientColors = { start, center, end };
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        gradientDrawable.setCornerRadius(ruler_view_radious);
        gradientDrawable.setStroke((int) ruler_view_storkewidth, tRulerViewBcg);
        return gradientDrawable;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(int Value) {
        mValue = Value;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mWidth = getWidth();
        mHeight = getHeight();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn first and the ticks go over it.
        super.onDraw(canvas);
        drawScaleLine(canvas);
        drawMiddleLine(canvas);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void drawWheel(Canvas canvas) {
            Drawable drawable = getResources().getDrawable(R.drawable.bg_wheel, null);
            drawable.setBounds(0, 0, getWidth(), getHeight() );
            drawable.draw(canvas);
    }

    // 画刻度
    private void drawScaleLine(Canvas canvas) {
        // Step k puts value mValue - k k spacings below the centre and mValue + k k spacings above
        // it, both shifted up by mMove. Multiples of 10 get a long line and a label of value / 10
        // at x = 110 px, multiples of 5 a medium line, and all others a short line; every line
        // starts at the top padding.
        canvas.save();
        Paint mScaleLinePaint = new Paint();
        mScaleLinePaint.setStrokeWidth(2);
        mScaleLinePaint.setColor(getResources().getColor(R.color.ruler_view_colro));
        TextPaint Paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        Paint.setColor(getResources().getColor(R.color.ruler_view_colro));
        Paint.setTextSize(TEXT_SIZE * Constants.m_user_infor.dm.density);
        int startY = mHeight;
        float textRightStart = (int) Layout.getDesiredWidth("0", Paint);
        // The loop runs until countWidth passes four times the height, one spacing per step; a
        // 1000 px view with 16 px spacing gives 251 steps, each drawing up to two ticks.
        int countWidth = 0;
        int k = 0;
        // 循环画线
        while (countWidth <= startY * 4) {

            int KK = String.valueOf(mValue + k).length();
            float itemHigh=0;

            // 中线下方的刻度
            float y = startY/2 - mMove+ (float) k * mLineDivider*Constants.m_user_infor.dm.density;
            // Ticks below the centre stop at value 400 and where y plus the bottom padding reaches
            // the view height.
            if (mValue - k >= 400&&y+getPaddingBottom()<mHeight) {

                // With mValue 900, k = 5 gives 895, a medium tick; k = 10 gives 890, a long tick
                // labelled "89".
                if ((mValue - k) % 10 == 0) {
                    itemHigh=ITEM_MAX_HEIGHT;
                    canvas.drawLine(getPaddingTop(), y , ITEM_MAX_HEIGHT*Constants.m_user_infor.dm.density, y ,mScaleLinePaint);
                    canvas.drawText(String.valueOf((mValue - k) / 10), 110, y, Paint);
                } else if ((mValue - k) % 5 == 0) {
                    itemHigh=ITEM_MIN_HEIGHT;
                    canvas.drawLine(getPaddingTop(), y , ITEM_MIN_HEIGHT*Constants.m_user_infor.dm.density, y ,mScaleLinePaint);
                } else {
                    itemHigh=(ITEM_MIN_HEIGHT/2);
                    canvas.drawLine(getPaddingTop(), y , itemHigh*Constants.m_user_infor.dm.density, y ,mScaleLinePaint);
                }
            }
            // 中线上方的刻度
            float y2 = startY/2 - mMove -  (float) k * mLineDivider*Constants.m_user_infor.dm.density;
            // Ticks above the centre stop at mMaxValue and are drawn only while y2 is greater than
            // the bottom padding.
            if (mValue + k <= mMaxValue&&y2>getPaddingBottom()) {

                if ((mValue + k) % 10 == 0) {
                    itemHigh=ITEM_MAX_HEIGHT;
                    canvas.drawLine(getPaddingTop(), y2, ITEM_MAX_HEIGHT*Constants.m_user_infor.dm.density, y2 ,mScaleLinePaint);
                    canvas.drawText(String.valueOf((mValue +k) / 10), 110, y2, Paint);
                } else if ((mValue + k) % 5 == 0) {
                    itemHigh=ITEM_MIN_HEIGHT;
                    canvas.drawLine(getPaddingTop(), y2, itemHigh*Constants.m_user_infor.dm.density, y2 ,mScaleLinePaint);
                } else {
                    itemHigh=(ITEM_MIN_HEIGHT/2);
                    canvas.drawLine(getPaddingTop(), y2, itemHigh*Constants.m_user_infor.dm.density, y2 ,mScaleLinePaint);
                }
            }
            countWidth += mLineDivider*Constants.m_user_infor.dm.density;
            k++;
        }
        canvas.restore();
    }

    private float countLeftStart(int currValue, float startY,
                                 float textRightStart) {

        return currValue < 20 ? (startY - 1.0f * textRightStart / 2)
                : (startY - 2.0f * textRightStart / 2);
    }

    private void drawMiddleLine(Canvas canvas) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventConsumed = false;
        int action = event.getAction();
        int y = (int) event.getY();
        // The tracker is obtained on the first touch and kept for later gestures; every event is
        // added so the release velocity covers the whole drag.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running fling keeps computeScroll from moving the scale under the
                // finger.
                mScroller.forceFinished(true);
                mLastY = y;
                mMove = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up (smaller y) makes the delta positive, which lowers the
                // value in changeMoveAndValue.
                mMove =mMove+ mLastY - y;
                changeMoveAndValue();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // countMoveEnd runs before the fling starts: it snaps to a tick and sets mLastY to
                // 0, the fling's start position, and the early return skips the mLastY = y update
                // so that 0 is kept.
                countMoveEnd();
                countVelocityTracker(event);
                return eventConsumed;
        }
        mLastY = y;
        return true;
    }

    private void countVelocityTracker(MotionEvent event) {
        // The velocity is in pixels per second. A fast enough release flings from y = 0 with no
        // bounds, so only the range clamp in changeMoveAndValue stops it early.
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityY = mVelocityTracker.getYVelocity();
        if (Math.abs(velocityY) > mMinVelocity) {
            mScroller.fling(0, 0, 0, (int) velocityY, 0, 0,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
        }
    }

    private void changeMoveAndValue() {

        // Counts the whole spacings in mMove, truncated toward zero. With 16 px spacing, mMove 35
        // gives 2: the value drops by 2 and mMove keeps 3 px. mMove -20 gives -1, which raises the
        // value by 1.
        int tValue = (int) (mMove / (mLineDivider * Constants.m_user_infor.dm.density));
        if (Math.abs(tValue) > 0) {
            mValue -= tValue;
            mMove -= mLineDivider*tValue*Constants.m_user_infor.dm.density;
            // 超出范围时限制在最小或最大刻度
            if (mValue <= 400 || mValue > mMaxValue) {
                mValue = mValue <=400 ? 400 : mMaxValue;
                mMove = 0;
                mScroller.forceFinished(true);
            }
            notifyValueChange();
        }
        Log.d("zl", mValue + "\n");
        // The redraw calls computeScroll again, so a fling moves forward frame by frame.
        postInvalidate();
    }

    private void countMoveEnd() {

        // Rounds the leftover offset to the nearest tick: with 16 px spacing, mMove 9 gives
        // round(0.5625) = 1 and the value drops by one more, while mMove 7 gives 0.
        int roundMove = Math.round(mMove / (mLineDivider *Constants.m_user_infor.dm.density));

        mValue -= roundMove;
        mValue = (mValue > 400) ? mValue : 400;
        mValue = (mValue > mMaxValue) ? mMaxValue :mValue;

        mLastY = 0;
        mMove = 0;

        notifyValueChange();
        postInvalidate();
    }

    private void notifyValueChange() {
        if (mListener != null) {
            // mModType starts at MOD_TYPE_ONE, which equals MOD_TYPE_HALF, so this branch runs and
            // the listener gets mValue / 10, e.g. 900 as 90.0.
            if (mModType == MOD_TYPE_HALF) {
                mListener.onValueChange(mValue / 10.0f);
            }
            else if (mModType == MOD_TYPE_ONE) {
                mListener.onValueChange(mValue);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            // When the fling reaches its final y the remainder is snapped by countMoveEnd.
            // Otherwise the movement since the last frame goes into mMove just as a drag would.
            if (mScroller.getCurrY() == mScroller.getFinalY()) { // over
                countMoveEnd();
            } else {
                int currY = mScroller.getCurrY();
                mMove =mMove+ mLastY - currY;
                changeMoveAndValue();
                mLastY = currY;
            }
        }
    }
}
