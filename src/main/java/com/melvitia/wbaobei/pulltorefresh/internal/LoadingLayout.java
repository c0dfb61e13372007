/*
 * An inflated header or footer panel whose text, icon and spinner switch between the pull, release
 * and refreshing states. It changes state as PullToRefreshBase calls pull, refreshing and reset.
 * Its height is set from outside through setHeight, while getContentSize reports the full inner
 * height that serves as the release threshold. The label setters only store the text, and it
 * appears on the next state change.
 */
package com.melvitia.wbaobei.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.pulltorefresh.library.ILoadingLayout;

/**
 * 头部/底部的加载布局. 高度由 PullToRefreshBase 随拉动距离设置, 内容始终按完整高度排版,
 * 头部贴底、底部贴顶, 超出的部分被裁掉.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final View mInner;
	private final ImageView mImage;
	private final ProgressBar mProgress;
	private final TextView mText;
	private final TextView mSubText;
	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	public LoadingLayout(Context context, boolean footer) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mInner = findViewById(R.id.fl_inner);
		((FrameLayout.LayoutParams) mInner.getLayoutParams()).gravity = footer ? Gravity.TOP : Gravity.BOTTOM;
		mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with unlimited height, so they keep their full size. Only an exact
		// height from the parent then replaces this view's measured height, and that crops the
		// content.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), MeasureSpec.getSize(heightMeasureSpec));
		}
	}

	/** 内容的完整高度, 拉过这个高度松手即刷新 */
	public int getContentSize() {
		int width = getWidth();
		// Measures the inner content directly, because this view's own height may be 0. Before the
		// first layout the width is 0, so the width is left unbounded.
		mInner.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return mInner.getMeasuredHeight();
	}

	/**
	 * Takes a pixel height, or a LayoutParams constant such as the WRAP_CONTENT used while
	 * refreshing. Setting the params again triggers a new layout.
	 */
	public void setHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}

	public void pull(boolean canRelease) {
		// Shows the release label once the pulled height reaches the threshold, and the pull label
		// before that. A label never set shows as empty text.
		mText.setText(canRelease ? mReleaseLabel : mPullLabel);
	}

	public void refreshing() {
		mText.setText(mRefreshingLabel);
		mImage.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
	}

	public void reset() {
		mText.setText(mPullLabel);
		mImage.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		// Collapses the panel and restores the icon and pull label for the next pull.
		setHeight(0);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mSubText.setText(label);
		// A null or empty label hides the sub-text line completely.
		mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	public void setLoadingDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
	}

	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	public void setTextTypeface(Typeface tf) {
		mText.setTypeface(tf);
		mSubText.setTypeface(tf);
	}
}
