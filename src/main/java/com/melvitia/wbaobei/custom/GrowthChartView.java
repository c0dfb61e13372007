/*
 * Draws a growth chart in a fixed-size view: a grid of value lines and month lines, the baby's
 * points joined in month order, a vertical today line, and labelled boxes on today points. xOf and
 * yOf map a month and a value to pixels and are used by every drawing step. addlist and
 * addTodayMedianLinelist replace their point lists and call invalidate, so onDraw always uses the
 * latest data. The value range and grid step come from the subclass constructor and never change.
 */
package com.melvitia.wbaobei.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.melvitia.wbaobei.R;

import org.xclcharts.chart.PointD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 身高/体重/头围曲线图的公共绘制. x 为月龄 0..72, 每月一列 (图宽/72 约为一个月, 页面按此滚动到当前月龄);
 * y 为测量值, 范围和刻度间隔由子类给出. 宝贝的测量点按月龄连线, 点的颜色按状态 (1偏低 2偏高 3正常);
 * "今天"线是当前月龄上的竖线, 带标签的点上画标签.
 */
public class GrowthChartView extends View {
	private static final int MONTHS = 72;
	/**
	 * Width of one month column in dp.
	 */
	private static final int COLUMN_DP = 16;
	/**
	 * mMaxY must differ from mMinY, because yOf divides by their difference.
	 */
	private final int mMinY, mMaxY, mStepY;
	private final float mDensity;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<PointD> mPoints = new ArrayList<PointD>();
	private List<PointD> mTodayPoints = new ArrayList<PointD>();

	public GrowthChartView(Context context, AttributeSet attrs, int minY, int maxY, int stepY) {
		super(context, attrs);
		mMinY = minY;
		mMaxY = maxY;
		mStepY = stepY;
		mDensity = getResources().getDisplayMetrics().density;
	}

	/** 宝贝的测量点, 按月龄排序后连线 */
	public void addlist(List<PointD> list) {
		// Sorts a copy, so the caller's list keeps its own order.
		mPoints = new ArrayList<PointD>(list);
		Collections.sort(mPoints, new Comparator<PointD>() {
			@Override
			public int compare(PointD a, PointD b) {
				return Double.compare(a.x, b.x);
			}
		});
		invalidate();
	}

	/** 今天线: 同一月龄上的几个点, 自下而上连成竖线 */
	public void addTodayMedianLinelist(List<PointD> list) {
		// Segments are drawn between neighbours in the given order, so the caller must supply them
		// already ordered.
		mTodayPoints = new ArrayList<PointD>(list);
		invalidate();
	}

	// 72 列再加半列留边; 高度与两侧刻度栏一样取屏高的 2/3
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Both specs are ignored. Example: density 2 gives a width of 73 * 16 * 2 = 2336 px.
		setMeasuredDimension((int) ((MONTHS + 1) * COLUMN_DP * mDensity), dm.heightPixels * 2 / 3);
	}

	private float textSize() {
		return 12 * mDensity;
	}

	private float xOf(double month) {
		// Example: width 2336 gives 32 px per month, so month 0 sits at 16 px and month 72 at 2320
		// px.
		return (float) ((month + 0.5) * getWidth() / (MONTHS + 1));
	}

	private float yOf(double value) {
		// Two text heights are kept free at the top and bottom for labels. Example: weight chart
		// 0..30, height 1200, density 2: top 48, bottom 1152, and value 15 maps to 1152 - 15 *
		// 1104 / 30 = 600.
		float top = textSize() * 2;
		float bottom = getHeight() - textSize() * 2;
		return (float) (bottom - (value - mMinY) * (bottom - top) / (mMaxY - mMinY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setTextSize(textSize());
		mPaint.setStrokeWidth(1);
		mPaint.setColor(getResources().getColor(R.color.height_weigth_view_line_color));
		mPaint.setTextAlign(Paint.Align.LEFT);
		// 横线及数值, 每 12 个月重复一次数值, 滚动后也能读到
		for (int v = mMinY; v <= mMaxY; v += mStepY) {
			float y = yOf(v);
			canvas.drawLine(xOf(0), y, xOf(MONTHS), y, mPaint);
			// Labels at months 0, 12, ... 60, six per line; 72 gets none.
			for (int m = 0; m < MONTHS; m += 12) {
				canvas.drawText(String.valueOf(v), xOf(m) + 2 * mDensity, y - 2 * mDensity, mPaint);
			}
		}
		// 竖线及月龄, 每 3 个月一条
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Twenty-five month lines, 0 to 72.
		for (int m = 0; m <= MONTHS; m += 3) {
			float x = xOf(m);
			canvas.drawLine(x, yOf(mMaxY), x, yOf(mMinY), mPaint);
			canvas.drawText(String.valueOf(m), x, yOf(mMinY) + textSize() * 1.4f, mPaint);
		}

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * mDensity);
		// A single point draws no line, but it still gets its dot below.
		if (mPoints.size() > 1) {
			Path path = new Path();
			path.moveTo(xOf(mPoints.get(0).x), yOf(mPoints.get(0).y));
			for (int i = 1; i < mPoints.size(); i++) {
				path.lineTo(xOf(mPoints.get(i).x), yOf(mPoints.get(i).y));
			}
			mPaint.setColor(getResources().getColor(R.color.height_weigth_select_color));
			canvas.drawPath(path, mPaint);
		}
		mPaint.setColor(getResources().getColor(R.color.ruler_line_view_color));
		for (int i = 1; i < mTodayPoints.size(); i++) {
			PointD a = mTodayPoints.get(i - 1), b = mTodayPoints.get(i);
			canvas.drawLine(xOf(a.x), yOf(a.y), xOf(b.x), yOf(b.y), mPaint);
		}

		mPaint.setStyle(Paint.Style.FILL);
		for (PointD p : mPoints) {
			// Only status "3" gets the normal colour; any other value, null included, gets the
			// high/low colour.
			mPaint.setColor(getResources().getColor("3".equals(p.getTiZhongFanWei())
					? R.color.height_weigth_normal_color : R.color.height_weigth_high_low_color));
			canvas.drawCircle(xOf(p.x), yOf(p.y), 4 * mDensity, mPaint);
		}
		// 标签画在点的上方, 一个有底色的小框
		for (PointD p : mTodayPoints) {
			if (p.getmLable() == null) {
				continue;
			}
			float x = xOf(p.x), y = yOf(p.y);
			// Half of the box width is half the text width plus 4 dp of padding; the text stays
			// centred on x because the CENTER alignment set above is still active.
			float half = mPaint.measureText(p.getmLable()) / 2 + 4 * mDensity;
			mPaint.setColor(getResources().getColor(R.color.ruler_line_view_color));
			// The box is filled, since the style is still FILL, and reaches from 1.6 text heights
			// above the point down to the point.
			canvas.drawRoundRect(new RectF(x - half, y - textSize() * 1.6f, x + half, y), 4 * mDensity, 4 * mDensity, mPaint);
			mPaint.setColor(getResources().getColor(R.color.white));
			canvas.drawText(p.getmLable(), x, y - textSize() * 0.45f, mPaint);
		}
	}
}
