/*
 * Height chart: grid lines every 10 cm from 40 to 130, ten lines.
 */
package com.melvitia.wbaobei.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 身高曲线, 40-130 厘米
 */
public class SplineChart01View extends GrowthChartView {

	public SplineChart01View(Context context, AttributeSet attrs) {
		super(context, attrs, 40, 130, 10);
	}
}
