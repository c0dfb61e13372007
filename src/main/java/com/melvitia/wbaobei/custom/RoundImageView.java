/*
 * Draws the drawable centre-cropped into a circle or a rounded rectangle through a BitmapShader,
 * and falls back to ImageView drawing for other types. The type and corner radius come from XML
 * attributes, and setType can change the type later. Circle mode also forces a square size in
 * onMeasure, so the circle fills the view. Drawables that are not bitmaps are first drawn into a
 * new bitmap.
 */
package com.melvitia.wbaobei.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.melvitia.wbaobei.R;

/**
 * 圆形或圆角图片。type: 0 圆形(circle, 默认), 1 圆角(round, 半径borderRadius)；
 * 其他值按普通ImageView显示，不裁剪。
 */
public class RoundImageView extends ImageView {

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	/** 在Gallery中的位置，由GalleryAdapter设置 */
	public int posion;

	private int type;
	private int mBorderRadius;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default corner radius is 10 dp, converted to pixels.
		int defRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		mBorderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius, defRadius);
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	public void setType(int type) {
		// Relayout is needed because onMeasure depends on the type.
		if (this.type != type) {
			this.type = type;
			requestLayout();
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (type == TYPE_CIRCLE) {
			// Example: measured 200x150 becomes 150x150.
			int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(size, size);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (type != TYPE_CIRCLE && type != TYPE_ROUND) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = toBitmap(getDrawable());
		int w = getWidth();
		int h = getHeight();
		// With no drawable or a zero-sized view nothing is drawn at all.
		if (bitmap == null || w == 0 || h == 0) {
			return;
		}
		// 居中裁剪铺满
		float scale = Math.max(w * 1f / bitmap.getWidth(), h * 1f / bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		// CLAMP repeats edge pixels if the shape reaches past the scaled bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		if (type == TYPE_CIRCLE) {
			canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
		} else {
			mRect.set(0, 0, w, h);
			canvas.drawRoundRect(mRect, mBorderRadius, mBorderRadius, mPaint);
		}
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as plain colours, are drawn at the view's size;
		// if that is also zero, null is returned.
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		if (bw <= 0 || bh <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(canvas);
		return bitmap;
	}
}
