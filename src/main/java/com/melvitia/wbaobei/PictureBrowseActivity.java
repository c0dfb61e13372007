/*
 * Shows a swipeable full-screen gallery of pictures passed in through the launching Intent, with a
 * "current/total" counter in the title bar. Each list entry is a map whose first key is a file
 * name and whose value is a URL. The pager adapter first tries to decode that name from the local
 * picture directory, and only when the file is missing does it start a background task. The task
 * downloads the file from OSS storage, falling back to a plain HTTP GET of the URL, and writes an
 * HTTP result to disk through setBitmapToFile so later views read it locally. Tapping a picture,
 * the back button or the confirm button closes the screen.
 */
package com.melvitia.wbaobei;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.db.model.UserLog;
import com.melvitia.wbaobei.custom.ExtendedViewPager;
import com.melvitia.wbaobei.custom.TouchImageView;
import com.melvitia.wbaobei.service.MainService;
import com.melvitia.wbaobei.util.AppUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PictureBrowseActivity extends Activity implements
		View.OnClickListener 
{
	private ExtendedViewPager extendedVP; 
	private ExtendedViewPagerAdapter adapter; 
	/**
	 * One element per picture; the adapter reads only the first entry of each map (file name to
	 * URL), and getCount and the counter call size() on this list.
	 */
	List<HashMap<String, String>> piclist ;
	UserLog m_user_log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_browse);
		// The caller must supply this serializable list, because size() is called on it below
		// without a null check.
		piclist = (List<HashMap<String, String>>) getIntent().getSerializableExtra("SEND_PICTUREBROWSE");
		// Index of the page to open first, 0 when the extra is absent.
		int pic_number = getIntent().getIntExtra("SEND_PIC_NUM", 0);
		m_user_log = (UserLog)getIntent().getSerializableExtra("SEND_USERLOG");
		extendedVP = (ExtendedViewPager) findViewById(R.id.extendedVP);
		adapter = new ExtendedViewPagerAdapter(this);
		extendedVP.setAdapter(adapter);
		// Called after setAdapter so the index refers to existing pages; for example, SEND_PIC_NUM
		// 2 opens the third picture.
		extendedVP.setCurrentItem(pic_number);
		
		RelativeLayout relativeLayoutTop= (RelativeLayout)findViewById(R.id.main_head_title);
		final TextView txtViewcenter =(TextView) relativeLayoutTop.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
		Button buttonRight =(Button) relativeLayoutTop.findViewById(R.id.buttonRight);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		buttonRight.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);
		buttonRight.setOnClickListener(this);
		buttonRight.setText("确定");
		// The counter is 1-based, so index 2 of a five-item list shows "3/5".
		txtViewcenter.setText((pic_number+1)+"/"+piclist.size());
		extendedVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				txtViewcenter.setText((position+1)+"/"+piclist.size());		
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
					
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	/**
	 * Writes the bitmap as a quality-100 JPEG to PIC_PATH + imageName, so PIC_PATH must end with a
	 * separator. Returns true only when compressing and closing finish without an exception, and
	 * false after printing the stack trace otherwise.
	 */
	private boolean setBitmapToFile(String imageName,Bitmap bitmap) {
		boolean saveflag = false;
		try {
			
			File fDir = new File(UserInfoBean.PIC_PATH);
			if (!fDir.exists()) {
				// mkdir creates only the last directory level, so the parent of PIC_PATH must
				// already exist.
				fDir.mkdir();
			}
			String path = UserInfoBean.PIC_PATH + imageName;
			File myCaptureFile = new File(path);
			FileOutputStream fos = new FileOutputStream(myCaptureFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			saveflag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saveflag;
	}

	/**
	 * Both title buttons leave through onBackPressed without setting a result.
	 */
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.imgBtnBack:
		case R.id.buttonRight:
			onBackPressed();
			break;
		}

	}
	/**
	 * Builds one TouchImageView per page on demand and removes it when the pager discards it, with
	 * the page count following piclist.
	 */
	private class ExtendedViewPagerAdapter extends PagerAdapter
	{ 
			
			PictureBrowseActivity mContext;
			List<KeyAndDownload> imglist ;
	
			public class KeyAndDownload
			{
				String key;
				Boolean isdownload;
			}
			@Override
			public int getCount() {
				return piclist.size();
			}
			public ExtendedViewPagerAdapter(PictureBrowseActivity context) {
				mContext = mContext;
				imglist= new ArrayList<KeyAndDownload>();
			}
			@Override 
			public boolean isViewFromObject(View view, Object object) 
			{
				// Each page object is the view itself, so identity comparison is enough.
				return view == object; 
			} 
			@SuppressWarnings({ "unchecked" })
			@Override 
			public Object instantiateItem(ViewGroup container, int position) 
			{
				
				// The placeholder stays visible until a local or downloaded bitmap replaces it.
				TouchImageView img = new TouchImageView(PictureBrowseActivity.this); 
				img.setImageResource(R.drawable.default_picture2);
				FileInputStream fisorg = null;
				// only the first entry of the map is shown
				Iterator<Map.Entry<String,String>> iter = piclist.get(position).entrySet().iterator();
				// With an empty map, the placeholder view is returned without being added to the
				// container.
				if (iter.hasNext())
				{
					Map.Entry<String, String> entry =iter.next();
					String key = entry.getKey();
					String val = entry.getValue();
					// The file name is kept on the view as its tag.
					img.setTag(key);

					img.setScaleType(ImageView.ScaleType.FIT_CENTER);

					img.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
							
						}
					});
					// Cached copy location; for example, key "a.jpg" resolves to PIC_PATH +
					// "a.jpg".
					String StrPathold = UserInfoBean.PIC_PATH+key;
					try {
						fisorg = new FileInputStream(StrPathold);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// A missing local file is the only trigger for a download, and the task
						// later updates this same view on the UI thread.
						new MyAsyncTask(key,img,val).execute();
					}
					if(fisorg!=null)
					{
						Bitmap bitmapold = BitmapFactory.decodeStream(fisorg);
						if (fisorg != null)
							try {
								fisorg.close();
							} catch (Exception e) {
							}
						img.setImageBitmap(bitmapold);
					}
					// Added at full size so FIT_CENTER scales the picture to the page.
					container.addView(img, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); 
				}
				
				
				return img; 
			} 
		
			
			@Override 
			public void destroyItem(ViewGroup container, int position, Object object) 
			{
				container.removeView((View) object); 
			}

		}
	/**
	 * Fetches one picture off the UI thread for a given view. A null result means the OSS path was
	 * taken and the opened file stream must be decoded; a non-null result comes from the HTTP
	 * fallback.
	 */
	private class MyAsyncTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView mImageView;
		 FileInputStream fisorgdownload;
		private String imageName;
		private String value;
		public MyAsyncTask(String imageName, ImageView img,	String value) {
			mImageView = img;
			this.imageName = imageName;
			this.value = value;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap mBitmap = null;
			if (this.imageName != null) {
				OSSFile bigFile = null;
				try {
					String[] temp = value.split("//");								
					String[] temp1 = temp[1].split("/");
					String	 currentPath =temp1[1]+"/"+temp1[2]+"/"+temp1[3];
					bigFile = AppUtil.ossService.getOssFile(
							MainService.getOSSBucket(), currentPath
									+ "/" + this.imageName); 	
					bigFile.downloadTo(UserInfoBean.PIC_PATH+"/"+imageName);
					 fisorgdownload = null;
					String StrPathDolaod = UserInfoBean.PIC_PATH+imageName;
					try {
						// The stream is kept in a field so onPostExecute decodes it on the UI
						// thread, and mBitmap stays null on this path.
						fisorgdownload = new FileInputStream(StrPathDolaod);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in the OSS path, such as a bad URL shape or a failed download,
					// falls back to fetching the URL directly.
					mBitmap = ImageLoaderFindPic(value);
				}
			}
			return mBitmap;
		}
		/**
		 * Issues a GET with a 5-second connect timeout and decodes the body only on status 200. It
		 * returns null for any other status or exception, and the finally block always releases
		 * the stream and the connection.
		 */
		public Bitmap ImageLoaderFindPic(String value) {
			Bitmap mBitmap = null;
			HttpURLConnection conn = null;
			InputStream inStream = null;
			try {
				URL url = new URL(value);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				inStream = conn.getInputStream();
				if (conn.getResponseCode() == 200) {
					mBitmap = BitmapFactory.decodeStream(inStream);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inStream != null)
					try {
						inStream.close();
					} catch (Exception e) {
					}
				if (conn != null)
					conn.disconnect();
			}
			return mBitmap;

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Only the HTTP fallback reaches this branch, so the bitmap is also saved to disk for
			// the next visit.
			if (result != null) {
				mImageView.setImageBitmap(result);
				setBitmapToFile(this.imageName, result);
			}else {
				if (mImageView !=null) {
					Bitmap bitmapdownload = BitmapFactory.decodeStream(fisorgdownload);
					mImageView.setImageBitmap(bitmapdownload);
				}
				// Closes the stream opened in doInBackground once it has been decoded.
				if (fisorgdownload != null)
					try {
						fisorgdownload.close();
					} catch (Exception e) {
					}
			}
			super.onPostExecute(result);
		}

	}
	
}
