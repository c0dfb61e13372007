/*
 * Both setters pass through setValues, which rebuilds the text, updates max and progress and
 * redraws. onDraw draws the bar first and then centres the text over it using measured text
 * bounds.
 */
package com.melvitia.wbaobei.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with its "current/total" text drawn centred on top of the bar.
 */
public class TextOnTopProgressbar extends ProgressBar {

	private String mText = "";
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mBounds = new Rect();

	public TextOnTopProgressbar(Context context) {
		this(context, null);
	}

	public TextOnTopProgressbar(Context context, AttributeSet attrs) {
		// Without an explicit style the bar uses the platform horizontal style.
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public TextOnTopProgressbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	/** 首页经验条：jy 当前经验，sx 升级所需经验 */
	public synchronized void setFragment1Progress(Integer jy, Integer sx) {
		// Both Integers are unboxed, so a null argument throws NullPointerException.
		setValues(jy, sx);
	}

	/** 成就进度：cur 已完成数量，total 总数量 */
	public synchronized void setAchievementProgress(int cur, int total) {
		setValues(cur, total);
	}

	private void setValues(int progress, int max) {
		mText = progress + "/" + max;
		// Max is set before progress, because ProgressBar clamps progress to the current max.
		// Example: old max 100, values 150/200: setting progress first would keep 100.
		setMax(max);
		setProgress(progress);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.getTextBounds(mText, 0, mText.length(), mBounds);
		// Bounds are relative to the baseline origin and top is negative, so subtracting left and
		// top centres the glyphs themselves. Example: height 40, bounds top -12, height 14: y = 13
		// + 12 = 25.
		float x = (getWidth() - mBounds.width()) / 2f - mBounds.left;
		float y = (getHeight() - mBounds.height()) / 2f - mBounds.top;
		canvas.drawText(mText, x, y, mPaint);
	}
}
