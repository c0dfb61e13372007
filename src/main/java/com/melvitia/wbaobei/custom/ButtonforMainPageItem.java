/*
 * Builds a clickable vertical tile in code, with an image above a single-line label on a pressable
 * background drawable. Callers then set only the picture, the text and the text size. The
 * constructor takes an AttributeSet, so the tile can be declared in an XML layout.
 */
package com.melvitia.wbaobei.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitia.wbaobei.R;

public class ButtonforMainPageItem extends LinearLayout {

	protected int rsid;

	public ImageView imgView;
	protected TextView txtView1;

	@SuppressLint("NewApi")
	public ButtonforMainPageItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		imgView = new ImageView(context);
		// A 50 px top padding pushes the picture down inside its full-size cell.
		imgView.setPadding(0, 50, 0, 0);

		LinearLayout.LayoutParams param = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		param.setMargins(0, 0, 0, 0);
		imgView.setLayoutParams(param);

		txtView1 = new TextView(context);
		txtView1.setTextSize(10);
		txtView1.setTextColor(getResources().getColor(R.color.black));
		txtView1.setSingleLine(true);
		txtView1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// The label is 110 px tall with a 50 px top margin, and text longer than one line is cut
		// in the middle with an ellipsis.
		LinearLayout.LayoutParams param2 = new LayoutParams(
				LayoutParams.FILL_PARENT, 110);
		param2.setMargins(0, 50, 0, 0);
		txtView1.setGravity(Gravity.CENTER);
		txtView1.setLayoutParams(param2);

		setClickable(true);
		setFocusable(true);

		setOrientation(LinearLayout.VERTICAL);
		addView(imgView);
		addView(txtView1);
		setBackground(getResources().getDrawable(
				R.drawable.image_button_for_sence_and_device));
	}

	/**
	 * The id is also kept in rsid, so package or subclass code can read back the last image set.
	 */
	public void setImageResources(int resId) {
		rsid = resId;
		imgView.setImageResource(rsid);
	}

	public void setText(String text) {
		txtView1.setText(text);

	}

	/**
	 * This colours whichever TextView is passed in; it can be the tile's own protected label.
	 */
	public void setTextColor(TextView txtView, int color) {
		txtView.setTextColor(color);

	}

	public void setTextSize(int size) {
		txtView1.setTextSize(size);

	}

}
