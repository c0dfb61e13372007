/*
 * Horizontal button with an image followed by a label. It sets its own LayoutParams to zero width
 * with weight 1, so several of them in a horizontal LinearLayout share the width equally. Both
 * children fill the height. The label sits 2 px to the right of the image in black 18 sp text and
 * is vertically centred.
 */
package com.melvitia.wbaobei.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitia.wbaobei.R;

public class ImgTextButtonLeft extends LinearLayout {
	private ImageView imgView;
	private TextView txtView1;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            应用上下文
	 */
	public ImgTextButtonLeft(Context context) {
		// The code-only constructor passes a null AttributeSet to the shared setup.
		this(context, null);
	}

	public ImgTextButtonLeft(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Zero width with weight 1 means the parent hands out width by weight; three such buttons
		// in a 900 px row get 300 px each.
		LayoutParams param3 = new LayoutParams(0,LayoutParams.MATCH_PARENT,1);
		setLayoutParams(param3);
		
		imgView = new ImageView(context);
		imgView.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams param = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		param.setMargins(0, 0, 0, 0);
		imgView.setLayoutParams(param);

		txtView1 = new TextView(context);
		txtView1.setTextSize(18);
		txtView1.setTextColor(getResources().getColor(R.color.black));
		txtView1.setText("ImgButtonleft");
		txtView1.setSingleLine(true);
		txtView1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// Vertical centring keeps the text level with the middle of the full-height image.
		txtView1.setGravity(Gravity.CENTER_VERTICAL);

		setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams param2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		param2.setMargins(2, 0, 0, 0);
		txtView1.setLayoutParams(param2);

		setClickable(true);
		setFocusable(true);

		setOrientation(LinearLayout.HORIZONTAL);

		addView(imgView);
		addView(txtView1);
	}

	/**
	 * 设置图片资源
	 * 
	 * @param resId
	 *            资源ID
	 */
	public void setImageResources(int resId) {
		this.imgView.setImageResource(resId);
	}

	/**
	 * The argument goes straight to setBackgroundColor, so it is read as a packed ARGB colour
	 * value.
	 */
	public void setbkcolor(int resId) {
		this.setBackgroundColor(resId);
	}

	/**
	 * 设置按钮文字
	 * 
	 * @param text
	 *            文字描述
	 */
	public void setText(String text) {
		this.txtView1.setText(text);

	}

	/**
	 * 设置按钮文字的颜色
	 * 
	 * @param color
	 *            文字颜色
	 */

	public void setTextColor(int color) {
		// Takes a colour value that is already resolved, not a resource id.
		this.txtView1.setTextColor(color);

	}

	/**
	 * 设置按钮文字的大小
	 * 
	 * @param size
	 *            文字字号
	 */
	public void setTextSize(int size) {
		this.txtView1.setTextSize(size);

	}

}
