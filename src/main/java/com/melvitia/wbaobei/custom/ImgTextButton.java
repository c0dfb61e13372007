/*
 * Vertical button with an image above a single-line label, built in code. The three-argument
 * constructor fixes the image at 350 px high with a 20 px top margin and the label at 150 px with
 * margins, and colours the label from a colour resource id. The two-argument constructor is used
 * for XML inflation: it adds both children at default sizes and sets only the text style and
 * centring. Both start the label as "ImgButton" until setText replaces it.
 */
package com.melvitia.wbaobei.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImgTextButton extends LinearLayout {
	private ImageView imgView;
	private TextView txtView1;
	
	/**
	 * Passes measuring straight to LinearLayout.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            应用上下文
	 * @param attrs
	 *            属性信息
	 */
	public ImgTextButton(Context context, AttributeSet attrs, int color) {
		super(context, attrs);

		imgView = new ImageView(context);
		imgView.setPadding(0, 0, 0, 0);

		LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,350);
		param.setMargins(0, 20, 0, 0);
		imgView.setLayoutParams(param);

	
		txtView1 = new TextView(context);
		txtView1.setTextSize(10);
		// The color argument is a resource id resolved here, whereas setTextColor below takes a
		// colour value that is already resolved.
		txtView1.setTextColor(getResources().getColor(color));
		txtView1.setText("ImgButton");
		txtView1.setSingleLine(true);
		txtView1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		txtView1.setGravity(Gravity.CENTER_HORIZONTAL);
		
		
		// The label fills the width at 150 px high, with 30 px above and 50 px below it.
		LinearLayout.LayoutParams param2 = new LayoutParams(LayoutParams.FILL_PARENT,150);
		param2.setMargins(0, 30, 0, 50);
		txtView1.setLayoutParams(param2);

		setClickable(true);
		setFocusable(true);

		setOrientation(LinearLayout.VERTICAL);

		addView(imgView);
		addView(txtView1);
	}
	
	public ImgTextButton(Context context,AttributeSet attrs)
	{	
		super(context, attrs);			
		
	    imgView = new ImageView(context);
		
		txtView1 = new TextView(context);
		txtView1.setTextSize(10);
		txtView1.setText("ImgButton");
		txtView1.setSingleLine(true);
		txtView1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// The label is pinned to the top centre of its box, under the image.
		txtView1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		setClickable(true);
		setFocusable(true);
		
		setOrientation(LinearLayout.VERTICAL);
		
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
		this.txtView1.setTextColor(color);
		// Redraws the button after the colour change.
		invalidate();	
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
