/*
 * Draws images that fall and spin down the view. Each one wraps back to just above the top after
 * it leaves the bottom. addFlakes builds the flakes from decoded images picked at random. An
 * animator that repeats without end starts on attach and is cancelled on detach. On each tick it
 * moves every flake by its speed times the real time since the last tick, then invalidates. onDraw
 * places each image through one shared matrix.
 */
package com.melvitia.wbaobei.custom.flakeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.melvitia.wbaobei.R;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Random;

/**
 * 下雨动画：图片从顶部落下并旋转，落出底部后回到顶部继续下落，直到视图离开窗口。
 */
public class FlakeView extends View {

	private static final int[] FLAKE_RES = { R.drawable.up_icon_1, R.drawable.up_icon_2,
			R.drawable.up_icon_3, R.drawable.up_icon_4 };

	private final Bitmap[] mBitmaps = new Bitmap[FLAKE_RES.length];
	private final ArrayList<Flake> mFlakes = new ArrayList<Flake>();
	private final Random mRandom = new Random();
	private final Matrix mMatrix = new Matrix();
	/**
	 * The animator's own value is never read. It only serves as a repeating tick for the update
	 * listener.
	 */
	private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0, 1);
	private long mPrevTime;

	public FlakeView(Context context) {
		super(context);
		for (int i = 0; i < FLAKE_RES.length; i++) {
			mBitmaps[i] = BitmapFactory.decodeResource(getResources(), FLAKE_RES[i]);
		}
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.setDuration(3000);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				long now = System.currentTimeMillis();
				// Uses wall-clock seconds since the last tick, so speeds are in pixels per second.
				// For example, a speed of 100 over 0.016 s moves the flake 1.6 px.
				float secs = (now - mPrevTime) / 1000f;
				mPrevTime = now;
				int height = getHeight();
				for (Flake flake : mFlakes) {
					flake.y += flake.speed * secs;
					// Once the top edge passes the bottom, the flake restarts with its scaled
					// image fully above the view.
					if (flake.y > height) {
						flake.y = -flake.bitmap.getHeight() * flake.scale;
					}
					flake.rotation += flake.rotationSpeed * secs;
				}
				invalidate();
			}
		});
	}

	public void addFlakes(int quantity) {
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < quantity; i++) {
			mFlakes.add(Flake.createFlake(mBitmaps[mRandom.nextInt(mBitmaps.length)], density));
		}
	}

	public int getNumFlakes() {
		return mFlakes.size();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resets the clock so the first tick after attaching does not move the flakes by all the
		// time since mPrevTime was last set.
		mPrevTime = System.currentTimeMillis();
		mAnimator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		mAnimator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		for (Flake flake : mFlakes) {
			int bw = flake.bitmap.getWidth();
			int bh = flake.bitmap.getHeight();
			// First centres the image on the origin, so scale and rotation turn it about its
			// middle. Then it moves the image so that x from 0 to 1 spans the width minus the
			// scaled image width. For example, width 1000, image 100 at scale 0.5 and x 0.5 put
			// the centre at 0.5*950+25 = 500.
			mMatrix.setTranslate(-bw / 2f, -bh / 2f);
			mMatrix.postScale(flake.scale, flake.scale);
			mMatrix.postRotate(flake.rotation);
			mMatrix.postTranslate(flake.x * (width - bw * flake.scale) + bw * flake.scale / 2f,
					flake.y + bh * flake.scale / 2f);
			canvas.drawBitmap(flake.bitmap, mMatrix, null);
		}
	}
}
