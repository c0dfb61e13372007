/*
 * Head chart: grid lines every 3 cm from 30 to 57, ten lines.
 */
package com.melvitia.wbaobei.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 头围曲线, 30-57 厘米
 */
public class SplineChart03View extends GrowthChartView {

	public SplineChart03View(Context context, AttributeSet attrs) {
		super(context, attrs, 30, 57, 3);
	}
}
