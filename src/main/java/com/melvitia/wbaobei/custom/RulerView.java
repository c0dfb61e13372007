/*
 * Ruler-style view that holds a value-change listener, which subclasses call through the protected
 * mListener. The view itself adds no drawing or touch handling beyond the platform View.
 */
package com.melvitia.wbaobei.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 刻度尺/游标尺 控件
 */
@SuppressLint("ClickableViewAccessibility")
public class RulerView extends View {

	/**
	 * The listener receives the newest value whenever the ruler's value changes.
	 */
	public interface OnValueChangeListener {
		/**
		 * 当值改变时
		 * 
		 * @param currValue
		 * 最新的值
		 */
		void onValueChange(float currValue);
	}
	protected OnValueChangeListener mListener;

	public RulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置值改变的事件监听
	 * 
	 * @param listener
	 */
	public void setValueChangeListener(OnValueChangeListener listener) {
		// Replaces any earlier listener; passing null clears it.
		mListener = listener;
	}

}
