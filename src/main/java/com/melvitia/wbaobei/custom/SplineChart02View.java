/*
 * Weight chart: grid lines every 3 kg from 0 to 30, eleven lines.
 */
package com.melvitia.wbaobei.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 体重曲线, 0-30 公斤
 */
public class SplineChart02View extends GrowthChartView {

	public SplineChart02View(Context context, AttributeSet attrs) {
		super(context, attrs, 0, 30, 3);
	}
}
