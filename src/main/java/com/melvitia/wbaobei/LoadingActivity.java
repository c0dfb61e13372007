/*
 * Shows a swipeable first-launch guide of five full-screen images, with a row of dots marking the
 * current page and a button on the last page that opens MainActivity and closes this screen.
 * onCreate binds the views, then initData fills imgList and the dot row, then initListener links
 * page changes to the dots and the button. The adapter and the page listener both read the shared
 * imgList. The dot row gets exactly one child per image, so list index and dot index stay aligned.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvitia.wbaobei.baseUI.BaseFragmentActivity;
import com.melvitia.wbaobei.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：首次开机引导的地方
 */
public class LoadingActivity extends BaseFragmentActivity{

	private ViewPager mViewPager;
	private Button mBtnExp;
	private LinearLayout llPointGroup;
	private ImageView mItemImg;
	private View mPointView;
	private LinearLayout.LayoutParams mParams;
    /**
     * Shared by GuideAdapter and the page listener; null until initData runs, which is why
     * getCount guards against null.
     */
    private List<ImageView> imgList;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
		mViewPager =  (ViewPager) findViewById(R.id.vp_guide);
		mBtnExp = (Button) findViewById(R.id.guide_btnExp);
		llPointGroup = (LinearLayout) findViewById(R.id.guide_point_group);
		initData();
		initListener();
	}
	private void initData() {
		// 图片对象
		GuideAdapter mAdapter=new GuideAdapter();
		// The adapter is attached while imgList is still null, so the pager first sees zero pages;
		// the notifyDataSetChanged call inside the loop tells it the count grew.
		mViewPager.setAdapter(mAdapter);
		int imageResIDs[] = { R.drawable.loading1,R.drawable.loading2,
				R.drawable.loading3,R.drawable.loading4,R.drawable.loading5,};
		imgList = new ArrayList<ImageView>();
		for(int i = 0; i< imageResIDs.length; i++){
			mItemImg = new ImageView(LoadingActivity.this);
			mItemImg.setBackgroundResource(imageResIDs[i]);
			imgList.add(mItemImg);
			mAdapter.notifyDataSetChanged();
			//小圆实例化			
			mPointView = new View(LoadingActivity.this);
			mPointView.setBackgroundResource(R.drawable.point_normal);			
			// Each dot is a 15dp square, converted to pixels for the screen density.
			mParams  = new LinearLayout.LayoutParams(ImageUtils.dp2px(15, LoadingActivity.this), 
					 ImageUtils.dp2px(15, LoadingActivity.this));
			// The first dot gets no margins so the row starts flush; each later dot is pushed 30dp
			// right of the previous one and 20dp up from the bottom.
			if(i != 0){
				mParams.leftMargin = ImageUtils.dp2px(30, LoadingActivity.this);
				mParams.bottomMargin = ImageUtils.dp2px(20, LoadingActivity.this);
			} 
			mPointView.setLayoutParams(mParams);
			llPointGroup.addView(mPointView);
		}
		// The pager opens on page 0 without calling onPageSelected, so the first dot is
		// highlighted here by hand.
		llPointGroup.getChildAt(0).setBackgroundResource(R.drawable.point_enable);
	}
	class GuideAdapter extends PagerAdapter{

		@Override
		public int getCount() { 
			return ((imgList==null)? 0 : imgList.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the ImageViews themselves, so the key returned by instantiateItem is
			// matched by identity.
			return view == object;
		}
		
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object)   
	    {  
	        container.removeView((View)object);
	    }  

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the stored ImageView instead of building a new one; destroyItem detaches it,
			// so it can be added to the container again when the page returns.
			ImageView curImg = imgList.get(position);  
			container.addView(curImg);
			return curImg;
		}
		
	}
	private void initListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		
			}
			@Override
			public void onPageSelected(int position) {
				// The button shows only on the last page, e.g. with five images only at index 4.
				if ( position == imgList.size() -1) {
					mBtnExp.setVisibility(Button.VISIBLE);
				} else {
					mBtnExp.setVisibility(Button.GONE);
				}
				// Dot i was added for image i, so child i of the dot row is the dot for page i.
				for (int i = 0; i < imgList.size(); i++) {
					if(i == position) {
						llPointGroup.getChildAt(i).setBackgroundResource(R.drawable.point_enable);
					}else {
						llPointGroup.getChildAt(i).setBackgroundResource(R.drawable.point_normal);
					}
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// 体验
		mBtnExp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击体验后,进入主页面
				Intent mIntent = new Intent(LoadingActivity.this, MainActivity.class);
				startActivity(mIntent);
				// Finishing removes the guide from the back stack, so Back from the main screen
				// does not return here.
				finish();
			}
		});
	}
}
