package com.melvitia.wbaobei.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.melvitia.wbaobei.listener.OnGalleryCenterChangeListener;

/**
 * Gallery that reports the position of the item in the centre: once after the first layout and
 * again each time the centred item changes (Gallery selects the centred child).
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {

	private OnGalleryCenterChangeListener mCenterListener;
	private int mLastPosition = INVALID_POSITION;
	private long mLastId = INVALID_ROW_ID;

	public CustomGallery(Context context) {
		this(context, null);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 同一条目可能被通知多次，只在位置或条目id变化时回调
				if (mCenterListener != null && (position != mLastPosition || id != mLastId)) {
					mLastPosition = position;
					mLastId = id;
					mCenterListener.GalleryCenterChange(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setOnItemCenterListener(OnGalleryCenterChangeListener listener) {
		mCenterListener = listener;
	}
}
