/*
 * Keeps a scale between 1 and 4 and a translation, and onDraw applies both before the ImageView
 * draws its content. Pinches go to a ScaleGestureDetector, which zooms around the fingers. Drags
 * and taps go to a GestureDetector, which pans while zoomed and turns taps into clicks. fixTrans
 * clamps the translation after each change, and canScrollHorizontally reads the same state for
 * ExtendedViewPager.
 */
package com.melvitia.wbaobei.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers (1x to 4x over its normal scale type) and pans with one
 * finger while zoomed. A tap performs the click.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	/**
	 * The translation is in view pixels and is applied before the scale.
	 */
	private float mScale = 1f;
	private float mTransX;
	private float mTransY;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				float f = newScale / mScale;
				// Keeps the content under the focus point fixed. Example: focus 100, translation
				// 0, scale 1 to 2: f is 2 and the translation becomes 100 - 100 * 2 = -100, so
				// content at 100 (drawn at 200) appears at 100 again.
				mTransX = detector.getFocusX() - (detector.getFocusX() - mTransX) * f;
				mTransY = detector.getFocusY() - (detector.getFocusY() - mTransY) * f;
				mScale = newScale;
				fixTrans();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down makes the detector report the later scroll and tap
				// events.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Pans only while zoomed and not during a pinch, so two-finger moves do not also
				// drag the image.
				if (mScale > 1f && !mScaleDetector.isInProgress()) {
					mTransX -= distanceX;
					mTransY -= distanceY;
					fixTrans();
				}
				return true;
			}
		});
	}

	/** 放大后的内容不能移出视图边界 */
	private void fixTrans() {
		// The translation must stay within [width * (1 - scale), 0]. Example: width 500, scale 2
		// gives -500..0; at scale 1 it is forced to 0, so zooming out fully re-aligns the image.
		mTransX = Math.min(0, Math.max(getWidth() * (1 - mScale), mTransX));
		mTransY = Math.min(0, Math.max(getHeight() * (1 - mScale), mTransY));
		invalidate();
	}

	/** 放大时还能向direction方向移动则返回true，供ExtendedViewPager判断是否翻页 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (mScale <= 1f) {
			return false;
		}
		if (direction < 0) {
			// A negative direction asks about content hidden on the left; the 0.5 px margin
			// ignores rounding leftovers at the edge.
			return mTransX < -0.5f;
		}
		return mTransX > getWidth() * (1 - mScale) + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes the event, so the view keeps receiving the rest of each gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Translating before scaling draws content point p at trans + scale * p, which is the
		// model that onScale and fixTrans use.
		canvas.save();
		canvas.translate(mTransX, mTransY);
		canvas.scale(mScale, mScale);
		super.onDraw(canvas);
		canvas.restore();
	}
}
