/*
 * Lets the user page through local pictures named in a string list, delete the one on screen, and
 * hand the remaining list back. Names are resolved against the shared picture directory and
 * decoded synchronously whenever a page is built. The adapter records the page currently shown
 * through setPrimaryItem, so the delete button knows which entry to remove. The back button,
 * system back, tapping a picture and deleting the last picture each return the list under
 * "SEND_PIC_LIST" with result code 6.
 */
package com.melvitia.wbaobei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.UserInfoBean;
import com.melvitia.wbaobei.custom.ExtendedViewPager;
import com.melvitia.wbaobei.custom.TouchImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PictureBrowseAndDelActivity extends Activity implements View.OnClickListener{
	private ExtendedViewPager extendedVP; 
	private ExtendedViewPagerAdapter adapter; 
	/**
	 * File names relative to PIC_PATH. Delete shortens this list in place, and it is returned to
	 * the caller as an ArrayList.
	 */
	List<String> piclist ;
	int posion;
	private TextView txtViewcenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_browse);
		piclist = getIntent().getStringArrayListExtra("SEND_PIC_LIST");
		// Starting page index, 0 when the extra is absent.
		int posion = getIntent().getIntExtra("SEND_PIC_POSION", 0);
		RelativeLayout relativeLayoutTop= (RelativeLayout)findViewById(R.id.main_head_title);
		txtViewcenter =(TextView) relativeLayoutTop.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
		ImageButton imgRight =(ImageButton) relativeLayoutTop.findViewById(R.id.imgRight);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		imgRight.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		imgRight.setImageResource(R.drawable.del_img);
		
		extendedVP = (ExtendedViewPager) findViewById(R.id.extendedVP);
		adapter = new ExtendedViewPagerAdapter(this);
		extendedVP.setAdapter(adapter);
		extendedVP.setCurrentItem(posion);
		
		
		
		// The counter is 1-based, so starting at index 0 of three pictures shows "1/3".
		txtViewcenter.setText(posion+1+"/"+piclist.size());
		extendedVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				txtViewcenter.setText(position+1+"/"+piclist.size());		
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
					
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		int viewid =v.getId();
		switch (viewid) {
		case R.id.imgBtnBack:
			// Returns the current list so the caller sees any deletions.
			Intent intent = new Intent();
			intent.putStringArrayListExtra("SEND_PIC_LIST",(ArrayList<String>)piclist);
			setResult(6, intent);
			finish();
			break;
		case R.id.imgRight:
			// Removes the entry of the page on screen; for example, deleting at position 1 of [a,
			// b, c] leaves [a, c], and the counter then reads "2/2".
			piclist.remove(adapter.position);
			// Rebuilds every page because getItemPosition reports POSITION_NONE.
			adapter.notifyDataSetChanged();
			txtViewcenter.setText(adapter.position+1+"/"+piclist.size());
			// Once the last picture is gone, the screen closes right away and returns the empty
			// list.
			if (piclist.size()==0) {
				Intent intent1 = new Intent();
				intent1.putStringArrayListExtra("SEND_PIC_LIST",(ArrayList<String>)piclist);
				setResult(6, intent1);
				finish();
			}
			
			break;
		default:
			break;
		}
		
	}
	private class ExtendedViewPagerAdapter extends PagerAdapter
	{ 	
		PictureBrowseAndDelActivity mContext;
		

		/**
		 * Index of the page the pager treats as current; it is updated on each setPrimaryItem and
		 * read by the delete button.
		 */
		public int position;
		@Override
		public int getCount() {
			return piclist.size();
		}
		public ExtendedViewPagerAdapter(PictureBrowseAndDelActivity context) {
			mContext = mContext;
		}
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			this.position = position;
			super.setPrimaryItem(container, position, object);
		}
		@Override 
		public boolean isViewFromObject(View view, Object object) 
		{
			return view == object; 
		} 
		@SuppressWarnings({ "unchecked" })
		@Override 
		public Object instantiateItem(ViewGroup container, int position) 
		{
			TouchImageView img = new TouchImageView(PictureBrowseAndDelActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			FileInputStream fisorg = null;
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a picture exits the same way as the back button.
					Intent intent1 = new Intent();
					intent1.putStringArrayListExtra("SEND_PIC_LIST",
							(ArrayList<String>) piclist);
					setResult(6, intent1);
					finish();
				}
			});
			// Names are appended directly, so PIC_PATH must end with a separator.
			String StrPathold = UserInfoBean.PIC_PATH
					+ piclist.get(position);
			try {
				fisorg = new FileInputStream(StrPathold);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// A missing file leaves the page blank, with no placeholder and no download.
			if (fisorg != null) {
				Bitmap bitmapold = BitmapFactory.decodeStream(fisorg);
				if (fisorg != null)
					try {
						fisorg.close();
					} catch (Exception e) {
					}
				img.setImageBitmap(bitmapold);
			}
			container.addView(img, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); 
			return img; 
		} 
		@Override
		public int getItemPosition(Object object) {
			// forces all pages to be recreated after a deletion
			return POSITION_NONE;
		}
		@Override 
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			container.removeView((View) object); 
		}
		
	}
	@Override
	public void onBackPressed() {
		// The result is set before finishing so the caller receives the edited list.
		Intent intent = new Intent();
		intent.putStringArrayListExtra("SEND_PIC_LIST",(ArrayList<String>)piclist);
		setResult(6, intent);
		finish();
		super.onBackPressed();
	}
}
