/*
 * Horizontal ruler that fills its area, draws tick marks around the current value and lays the
 * bg_wheel3 drawable over them. Dragging or flinging sideways collects a pixel offset in mMove.
 * changeMoveAndValue turns whole tick spacings of that offset into value steps, and countMoveEnd
 * rounds what is left when a gesture or fling ends. Values are clamped to 300..mMaxValue and
 * reported to the inherited listener, and computeScroll replays fling positions through the same
 * path.
 */
package com.melvitia.wbaobei.custom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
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

import com.melvitia.wbaobei.R;

@SuppressLint("ClickableViewAccessibility")
public class RulerView3 extends RulerView {
    private static final int TEXT_SIZE = 18;
    private static final int ITEM_MIN_HEIGHT = 30;
    private static final int ITEM_MAX_HEIGHT = 40;
    private static final int ITEM_HALF_DIVIDER = 8;
    public static final int MOD_TYPE_ONE = 10;
    public static final int MOD_TYPE_HALF = 10;
    private static final int ITEM_ONE_DIVIDER = 10;
    /**
     * Value in tenths of a label: 430 is labelled "43".
     */
    private int mValue = 430;
    private int mMaxValue = 570;
    private int mHeight;
    private int mWidth;
    /**
     * Pixel offset of the ticks; a positive offset moves them right. After each changeMoveAndValue
     * call it is smaller than one tick spacing.
     */
    private int mMove;
    private int mModType = MOD_TYPE_ONE;
    private int mLineDivider = ITEM_HALF_DIVIDER;
    private VelocityTracker mVelocityTracker;
    /**
     * Previous touch x or negated fling x, used to turn positions into offset deltas; reset to 0
     * when a gesture ends.
     */
    private int mLastX;
    private Scroller mScroller;
    /**
     * Display density, read once; it scales tick spacing, tick lengths and text size.
     */
    private float mDensity;
    private int mMinVelocity;

    public RulerView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

    }

    private GradientDrawable createBackground() {
        float ruler_view_storkewidth= mDensity*4;
        float ruler_view_radious= mDensity*6;
        int ruler_view_strokecolor = Color.parseColor("#FF666666");
        int ruler_view_bcgcolor = Color.parseColor("#FFFFFF");
        setPadding((int) ruler_view_storkewidth, (int)ruler_view_storkewidth, (int) ruler_view_storkewidth, 0);
        int start = 0xFF999999;
        int center = 0xFFFFFFFF;
        int end = 0xFF999999;
        int[] gradientColors = { start, center, end };
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        gradientDrawable.setColor(ruler_view_bcgcolor);
        gradientDrawable.setCornerRadius(ruler_view_radious);
        gradientDrawable.setStroke((int) ruler_view_storkewidth, ruler_view_strokecolor);
        return gradientDrawable;
    }

    public float getValue() {
        return mValue;
    }

    public void setmValue(int mValue) {
        this.mValue = mValue;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cached so the scale can be centred at mWidth / 2 while drawing.
        mWidth = getWidth();
        mHeight = getHeight();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole view with a flat colour, then draws the ticks, then draws bg_wheel3 last
        // so it covers the ticks.
        Paint locatePaint=new Paint();
        locatePaint.setColor(Color.rgb(224,239,236));
        locatePaint.setStyle(Paint.Style.FILL);
        Rect rect =new Rect(0,0,this.getWidth(),this.getHeight());
        canvas.drawRect(rect, locatePaint);
        drawScaleLine(canvas);
        drawMiddleLine(canvas);
        drawWheel(canvas);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void drawWheel(Canvas canvas) {

            Drawable drawable = getResources().getDrawable(R.drawable.bg_wheel3);
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);


    }

    // 画刻度
    private void drawScaleLine(Canvas canvas) {
        // Step k puts value mValue + k k spacings right of the centre and mValue - k k spacings
        // left of it, both shifted by mMove. Multiples of 10 get the longest line and a label of
        // value / 10, multiples of 5 a medium line, and all others a short one.
        canvas.save();
        Paint mScaleLinePaint = new Paint();
        mScaleLinePaint.setStrokeWidth(2);
        mScaleLinePaint.setColor(getResources().getColor(R.color.ruler_view_colro));
        TextPaint Paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        Paint.setColor(getResources().getColor(R.color.ruler_view_colro));
        Paint.setTextSize(TEXT_SIZE * mDensity);
        int startX = mWidth;
        float textRightStart = Layout.getDesiredWidth("0", Paint);
        // The loop runs until countWidth passes four times the width; a 720 px view with 16 px
        // spacing gives 181 steps.
        int countWidth = 0;
        int k = 0;
        // 循环画线
        while (countWidth <= startX * 4) {
            int KK = String.valueOf(mValue + k).length();

            // 中线右侧的刻度
            float x = startX/2 + mMove + (float) k * mLineDivider*mDensity;
            // Right-hand ticks stop at mMaxValue; there is no check against the view edge.
            if (mValue + k <= mMaxValue ) {

                if ((mValue + k) % 10 == 0) {
                    // Every line starts 30 px (not scaled) below the top padding and ends at 40,
                    // 30 or 20 times density below it. At density 2 a long tick runs from 30 to 80
                    // px. Labels sit 30 px under the long tick, shifted left by the width of "0".
                    canvas.drawLine(x, getPaddingTop() + ITEM_MIN_HEIGHT, x, getPaddingTop()+ITEM_MAX_HEIGHT*mDensity, mScaleLinePaint);
                    canvas.drawText(String.valueOf((mValue + k )/ 10), x-textRightStart, getPaddingTop()+ITEM_MAX_HEIGHT*mDensity + ITEM_MIN_HEIGHT, Paint);
                } else if ((mValue + k) % 5 == 0) {
                    canvas.drawLine(x, getPaddingTop() + ITEM_MIN_HEIGHT, x, getPaddingTop()+ITEM_MIN_HEIGHT*mDensity, mScaleLinePaint);
                } else {
                    canvas.drawLine(x, getPaddingTop() + ITEM_MIN_HEIGHT, x, getPaddingTop()+(ITEM_MAX_HEIGHT/2)*mDensity, mScaleLinePaint);
                }
            }


            // 中线左侧的刻度
            float x2 = startX/2 + mMove - (float) k * mLineDivider*mDensity;
            // Left-hand ticks stop at value 300.
            if (mValue - k >= 300) {
                if ((mValue - k) % 10 == 0) {
                    canvas.drawLine(x2, getPaddingTop() + ITEM_MIN_HEIGHT, x2, getPaddingTop()+ITEM_MAX_HEIGHT*mDensity, mScaleLinePaint);
                    canvas.drawText(String.valueOf((mValue-k)/ 10 ), x2-textRightStart, getPaddingTop()+ITEM_MAX_HEIGHT*mDensity + ITEM_MIN_HEIGHT, Paint);
                } else if ((mValue - k) % 5 == 0) {
                    canvas.drawLine(x2, getPaddingTop() + ITEM_MIN_HEIGHT, x2, getPaddingTop()+ITEM_MIN_HEIGHT*mDensity, mScaleLinePaint);
                } else {
                    canvas.drawLine(x2, getPaddingTop() + ITEM_MIN_HEIGHT, x2, getPaddingTop()+(ITEM_MAX_HEIGHT/2)*mDensity, mScaleLinePaint);
                }
            }
            countWidth += mLineDivider*mDensity;
            k++;
        }
        canvas.restore();
    }

    private float countLeftStart(int currValue, float startX,
                                 float textRightStart) {

        return currValue < 20 ? (startX - 1.0f * textRightStart / 2)
                : (startX - 2.0f * textRightStart / 2);
    }

    private void drawMiddleLine(Canvas canvas) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventConsumed = false;
        int action = event.getAction();
        int x = (int) event.getX();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running fling keeps computeScroll from moving the scale under the
                // finger.
                mScroller.forceFinished(true);
                mLastX = x;
                mMove = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger right makes mMove grow, which shifts the ticks right and
                // lowers the value.
                mMove =mMove- (mLastX - x);
                changeMoveAndValue();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // countMoveEnd sets mLastX to 0 before the fling starts at x = 0, and the early
                // return keeps that 0.
                countMoveEnd();
                countVelocityTracker(event);
                return eventConsumed;
        }
        mLastX = x;
        return true;
    }

    private void countVelocityTracker(MotionEvent event) {
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityX = mVelocityTracker.getXVelocity();
        // Only a release faster than the system minimum starts a horizontal fling, with no bounds;
        // the clamp in changeMoveAndValue ends it at either limit.
        if (Math.abs(velocityX) > mMinVelocity) {
            mScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, 0, 0);
        }
    }

    private void changeMoveAndValue() {
        // Counts the whole spacings in mMove, truncated toward zero. With 16 px spacing, mMove 35
        // lowers the value by 2 and leaves 3 px, and mMove -20 raises it by 1.
        int tValue = (int) (mMove / (mLineDivider * mDensity));
        if (Math.abs(tValue) > 0) {
            mValue -= tValue;
            mMove -= mLineDivider*tValue*mDensity;
            // 超出范围时限制在最小或最大刻度
            if (mValue <= 300 || mValue > mMaxValue) {
                mValue = mValue <=300 ? 300 : mMaxValue;
                mMove = 0;
                mScroller.forceFinished(true);
            }
            notifyValueChange();
        }
        Log.d("zl", mValue + "\n");
        postInvalidate();
    }

    private void countMoveEnd() {

        // Rounds the leftover offset to the nearest tick, e.g. 9 px of 16 adds one more step down,
        // then clamps to 300..mMaxValue.
        int roundMove = Math.round(mMove / (mLineDivider * mDensity));
        mValue -= roundMove;
        mValue = (mValue > 300) ? mValue : 300;
        mValue = (mValue > mMaxValue) ? mMaxValue : mValue;
        mLastX = 0;
        mMove = 0;
        notifyValueChange();
        postInvalidate();
    }

    private void notifyValueChange() {
        if (mListener != null) {
            if (mModType == MOD_TYPE_HALF) {
                // mModType equals MOD_TYPE_HALF, so the listener gets the value in label units,
                // e.g. 430 as 43.0.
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
            if (mScroller.getCurrX() == mScroller.getFinalX()) { // over
                countMoveEnd();
            } else {
                // The position is negated so mLastX - currX is the growth in scroller x. A
                // rightward fling (positive velocity) therefore increases mMove, just as a
                // rightward drag does.
                int currX = -mScroller.getCurrX();
                mMove =mMove+ (mLastX - currX);
                changeMoveAndValue();
                mLastX = currX;
            }
        }
    }

}
