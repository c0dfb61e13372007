/*
 * Image-and-label button with two layouts. The three-argument constructor lines the image and a
 * white 15 sp label up horizontally, with the label 7 px to the right of the image and 10 px above
 * the bottom. The two-argument constructor is used for XML inflation: it stacks the image and
 * label vertically with a 10 sp label at default sizes. After either constructor, setText,
 * setTextColor, setTextSize and setImageResources change the children directly.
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

public class ImgTextButtonTop extends LinearLayout {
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
	public ImgTextButtonTop(Context context, AttributeSet attrs, int color) {
		super(context, attrs);

		imgView = new ImageView(context);
		imgView.setPadding(0, 0, 0, 0);

		// The image keeps its natural size with no margins.
		LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 0, 0, 0);
		imgView.setLayoutParams(param);
	
		
		txtView1 = new TextView(context);
		txtView1.setTextSize(15);
		// The label is always white in this constructor, whatever colour is passed.
		txtView1.setTextColor(getResources().getColor(R.color.white));
		txtView1.setText("ImgButtonleft");
		txtView1.setSingleLine(true);
		txtView1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		txtView1.setGravity(Gravity.CENTER_VERTICAL);
		
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		// The label fills the height with a 7 px left gap and a 10 px bottom margin, and its text
		// is centred vertically.
		LinearLayout.LayoutParams param2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
		param2.setMargins(7, 0, 0, 10);
		txtView1.setLayoutParams(param2);

		setClickable(true);
		setFocusable(true);

		setOrientation(LinearLayout.HORIZONTAL);

		addView(imgView);
		addView(txtView1);
	}
	
	/**
	 * The XML path uses a vertical stack, unlike the horizontal row built by the three-argument
	 * constructor.
	 */
	public ImgTextButtonTop(Context context,AttributeSet attrs)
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
