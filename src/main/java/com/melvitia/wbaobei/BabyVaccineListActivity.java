/*
 * Shows the baby's vaccine list. onCreate sets up the header, attaches GoogleCardsAdapter to the
 * list view, shows a loading dialog and starts DownloadThreadRunable on a new thread. That
 * runnable posts the request with the logged-in user's ids and token, parses the reply, and sends
 * either the parsed bean or a failure code to BabyVaccineList_Handler. The handler runs on the
 * main thread, fills the adapter and closes the dialog. Tapping a row opens AddVaccineActivity for
 * that item; when it returns result code 3, the edited item replaces its entry in mDatasformnet
 * and the adapter is refilled.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BabyCaccineListRspBean;
import com.melvitia.comm.bean.BabyCaccineReBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.ArrayAdapter;
import com.melvitia.wbaobei.custom.ListViewForScrollView;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.List;

public class BabyVaccineListActivity extends NetCommonActivity implements View.OnClickListener {
	Connection m_Connection;
	BabyVaccineList_Handler m_BabyVaccineList_Handler;
	DownloadThreadRunable m_DownloadThreadRunable;
	
	/**
	 * Message codes the handler understands. ADD_ITEM_TO_LIST is also the request code used when a
	 * row opens AddVaccineActivity.
	 */
	public final static  int ADD_ITEM_TO_LIST=0;
	public final static  int RELASH_FAIL=1;
		
	ListViewForScrollView gridView;
	/**
	 * Last parsed response, set by the handler on the main thread. onActivityResult edits its
	 * results list in place, and rows can only be tapped once the handler has filled the list from
	 * it.
	 */
	BabyCaccineListRspBean mDatasformnet;
	private GoogleCardsAdapter mGoogleCardsAdapter;
	LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		RelativeLayout relativeLayoutTop=(RelativeLayout)findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) relativeLayoutTop.findViewById(R.id.txtViewcenter);	
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
		ImageView user_guide_help = (ImageView) relativeLayoutTop.findViewById(R.id.user_guide_help);
		user_guide_help.setVisibility(View.VISIBLE);
		user_guide_help.setOnClickListener(this);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(BabyVaccineListActivity.this);
		txtViewcenter.setText("宝贝疫苗");
		m_DownloadThreadRunable=new DownloadThreadRunable(this);
		// The handler is created here on the main thread, so its messages are handled there even
		// though the runnable sends them from a worker thread.
		m_BabyVaccineList_Handler=new BabyVaccineList_Handler(this);
		m_Connection=Connection.getConnection();
		gridView = (ListViewForScrollView)findViewById(R.id.acitvity_list);
		mGoogleCardsAdapter=new GoogleCardsAdapter(this);
		gridView.setAdapter(mGoogleCardsAdapter);
		dialog = new LoadingDialog(this);
		// The dialog is shown before the thread starts, so whichever message the handler receives
		// can dismiss it.
		dialog.show();
		{
			Thread downloadThreadRunable=new Thread(m_DownloadThreadRunable);
			downloadThreadRunable.start();
		}
	}
	@Override
	protected void onDestroy() {
		// Drops any messages still queued on the handler before the activity goes away.
		m_BabyVaccineList_Handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 3 is acted on; the request code is not checked. The extras use the same
		// keys the row click sends. The item at that position is replaced, then the adapter is
		// cleared and refilled from the whole list.
		if (resultCode == 3)
		{
			BabyCaccineListRspBean.BabyCaccine m_BabyCaccine = (BabyCaccineListRspBean.BabyCaccine) data.getSerializableExtra("SEND_ADD_BABY_VACCINE");
			int position= data.getIntExtra("SEND_ADD_BABY_VACCINE_NUM", -1);
			mDatasformnet.results.set(position,m_BabyCaccine);
			mGoogleCardsAdapter.clear();
			mGoogleCardsAdapter.addAll(mDatasformnet.results);
		}
		
	}
	class DownloadThreadRunable implements Runnable{
		BabyVaccineListActivity m_Activity;

		DownloadThreadRunable(BabyVaccineListActivity m_Activity)
		{
			this.m_Activity=m_Activity;
		}
		@Override
		public void run() {
			SystemClock.sleep(500);
			BabyCaccineReBean m_BabyCaccineReBean=new BabyCaccineReBean();
			m_BabyCaccineReBean.yhid=Constants.m_user_infor.m_userifor.getyhid();
			m_BabyCaccineReBean.bbid= Constants.m_user_infor.bbidForMainPage;
			m_BabyCaccineReBean.token=Constants.m_user_infor.m_userifor.gettoken();
		    // Blocking network call, made off the main thread. A null result is treated as a
		    // failure.
		    String result=m_Connection.postDataSerial(new RequestBean(m_BabyCaccineReBean.toJsonString(),getClass().getName(),Constants.MARK_VACCINE), "bbym/cx");
		    if(result==null)
		    {
		    	m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
		    	return;
		    }
		    BabyCaccineListRspBean ss=new BabyCaccineListRspBean();
			try {
	    		ss=BaseRspBean.fromJson(result,BabyCaccineListRspBean.class);
			} catch (Exception e) {
				e.printStackTrace();
		    	m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
		    	return;
			}
			
			if(ss==null)
			{
		    	m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
				return;
			}
			// The first character of the code picks the branch. Any path that does not post
			// ADD_ITEM_TO_LIST ends at the RELASH_FAIL below, including code "01" after
			// tokenisInvalid runs. This means the loading dialog is closed on those paths too.
			char resultcode = ss.getcode().charAt(0);
			switch(resultcode){
			case '0':
				if(ss.getcode().equals("01"))
				{
					tokenisInvalid();
				}
				break;
			case '1':
				if(ss.results==null)
				{
			    	m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
			    	return;
				}
				else
				{
					// On success the whole parsed bean goes to the handler in msg.obj. Returning
					// here skips the failure message at the end.
					Message msg1=null;
					msg1=m_Activity.m_BabyVaccineList_Handler.obtainMessage();				
					msg1.what=ADD_ITEM_TO_LIST;
					msg1.obj=ss;
					m_Activity.m_BabyVaccineList_Handler.sendMessage(msg1);
					return;
				}
			default:
				break;
			}
	    	m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
	    	return;
		}

	}
	class BabyVaccineList_Handler extends Handler {

		public BabyVaccineListActivity m_Activity;
		BabyVaccineList_Handler(BabyVaccineListActivity m_Activity)
		{
			this.m_Activity=m_Activity;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case ADD_ITEM_TO_LIST:
				// Keeps the bean in the activity field so a later row edit can change its results
				// list.
				mDatasformnet = (BabyCaccineListRspBean)msg.obj;
				m_Activity.mGoogleCardsAdapter.clear();
				m_Activity.mGoogleCardsAdapter.addAll(mDatasformnet.results);
				if(dialog.isShowing())
				{
					 dialog.dismiss();
				}
				break;
			case RELASH_FAIL:
				ToastUtil.showToast(m_Activity, R.string.obtain_data_fail);
				if(dialog.isShowing())
				{
					dialog.dismiss();
				}
				break;
			}
		}
	}
	
	private static class GoogleCardsAdapter extends ArrayAdapter<BabyCaccineListRspBean.BabyCaccine>{

		private BabyVaccineListActivity mContext;

		/**
		 * Returns the adapter's own mItems list itself, not a copy.
		 */
		public List<BabyCaccineListRspBean.BabyCaccine> getItem(){
			return mItems;
		}
		public GoogleCardsAdapter(BabyVaccineListActivity context) {
			mContext = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Rows are recycled. A new view is inflated only when none is passed in, and its child
			// views are cached in a ViewHolder tag so later binds skip findViewById. For this
			// reason every visibility and colour below is set in both branches; otherwise a
			// recycled row would keep the previous item's state.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext)
				.inflate(R.layout.listviews_vaccine_item, parent, false);
				viewHolder.vaccine_name = (TextView) convertView.findViewById(R.id.vaccine_name);
				viewHolder.bath_day_text = (TextView) convertView.findViewById(R.id.bath_day_text);
				viewHolder.clock_image = (ImageView) convertView.findViewById(R.id.clock_image);
				viewHolder.day_text = (TextView) convertView.findViewById(R.id.day_text);
				viewHolder.finish_imageView = (ImageView) convertView.findViewById(R.id.finish_imageView);
				viewHolder.baby_imagebutton = (ImageButton) convertView.findViewById(R.id.baby_imagebutton);
				viewHolder.must_be_injected = (TextView) convertView.findViewById(R.id.must_be_injected);
				viewHolder.isfree = (TextView) convertView.findViewById(R.id.isfree);
				viewHolder.isready = (TextView) convertView.findViewById(R.id.isready);
				viewHolder.vaccine_item_line1 = convertView.findViewById(R.id.vaccine_item_line1);
				viewHolder.vaccine_item_line2 = convertView.findViewById(R.id.vaccine_item_line2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only the last row shows the second divider. With five items, position 4 gets
			// vaccine_item_line2 and positions 0 to 3 get vaccine_item_line1.
			if(mItems.size() -1 == position)
			{
				viewHolder.vaccine_item_line1.setVisibility(View.GONE);
				viewHolder.vaccine_item_line2.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.vaccine_item_line1.setVisibility(View.VISIBLE);
				viewHolder.vaccine_item_line2.setVisibility(View.GONE);
			}
			
			// These three checks set tag visibility from the item's values. They use INVISIBLE
			// rather than GONE, so each tag keeps its space in the row. isready is hidden here
			// only when kjz is 2, and it may be hidden again further down.
			if(mItems.get(position).bd==0)
			{
				viewHolder.must_be_injected.setVisibility(View.INVISIBLE);
			}
			else
			{
				viewHolder.must_be_injected.setVisibility(View.VISIBLE);
			}
			
			if(mItems.get(position).mf==0)
			{
				viewHolder.isfree.setVisibility(View.INVISIBLE);
				
			}
			else
			{
				viewHolder.isfree.setVisibility(View.VISIBLE);
			}

			if(mItems.get(position).kjz==2)
			{
				viewHolder.isready.setVisibility(View.INVISIBLE);
			}			
			else
			{
				viewHolder.isready.setVisibility(View.VISIBLE);
			}
			
			viewHolder.vaccine_name.setText(mItems.get(position).mc);
			viewHolder.bath_day_text.setText(mItems.get(position).synlmc);
			// A null or empty date hides the date text while keeping its space.
			if(mItems.get(position).jzrq!=null&&!TextUtils.isEmpty(mItems.get(position).jzrq))
			{
				viewHolder.day_text.setText(mItems.get(position).jzrq);
				viewHolder.day_text.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.day_text.setVisibility(View.INVISIBLE);
			}
			// A fresh listener is set on every bind, so the captured position always matches the
			// item now shown in a recycled row. The item and its position go out as extras, and
			// onActivityResult later uses the position to put the returned item back.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {			
					Intent intent=new Intent(mContext, AddVaccineActivity.class);
					intent.putExtra("SEND_ADD_BABY_VACCINE", mItems.get(position));
					intent.putExtra("SEND_ADD_BABY_VACCINE_NUM", position);
					mContext.startActivityForResult(intent, ADD_ITEM_TO_LIST);
				}
			});
			// Rows with jz equal to 0 get black text and red tag styling, and show the clock only
			// when txsj is non-empty. All other rows get the dark line colour, show the finish
			// mark and hide both the clock and isready, overriding the isready choice made above.
			if(mItems.get(position).jz == 0)//unjected
			{
				viewHolder.finish_imageView.setVisibility(View.INVISIBLE);
				viewHolder.vaccine_name.setTextColor(mContext.getResources().getColor(R.color.black));
				viewHolder.bath_day_text.setTextColor(mContext.getResources().getColor(R.color.black));	
				viewHolder.must_be_injected.setTextColor(mContext.getResources().getColor(R.color.height_weigth_high_low_color));
				viewHolder.must_be_injected.setBackgroundResource(R.drawable.vaccine_small_item_red_bk);
				viewHolder.isfree.setTextColor(mContext.getResources().getColor(R.color.height_weigth_high_low_color));
				viewHolder.isfree.setBackgroundResource(R.drawable.vaccine_small_item_red_bk);				
				viewHolder.day_text.setTextColor(mContext.getResources().getColor(R.color.main_view_button_per));
				if(mItems.get(position).txsj != null && !mItems.get(position).txsj.isEmpty() )
				{
					viewHolder.clock_image.setVisibility(View.VISIBLE);
				}
				else
					viewHolder.clock_image.setVisibility(View.INVISIBLE);
			}
			else
			{
				viewHolder.finish_imageView.setVisibility(View.VISIBLE);
				viewHolder.isready.setVisibility(View.INVISIBLE);
				viewHolder.clock_image.setVisibility(View.INVISIBLE);
				viewHolder.vaccine_name.setTextColor(mContext.getResources().getColor(R.color.line_color_dark));
				viewHolder.bath_day_text.setTextColor(mContext.getResources().getColor(R.color.line_color_dark));			
				viewHolder.must_be_injected.setTextColor(mContext.getResources().getColor(R.color.line_color_dark));
				viewHolder.must_be_injected.setBackgroundResource(R.drawable.vaccine_small_item_black_bk);
				viewHolder.isfree.setTextColor(mContext.getResources().getColor(R.color.line_color_dark));
				viewHolder.isfree.setBackgroundResource(R.drawable.vaccine_small_item_black_bk);				
				viewHolder.day_text.setTextColor(mContext.getResources().getColor(R.color.line_color_dark));
				
			}		
			return convertView;
		}

		/**
		 * Cached child views of one row, stored as that row view's tag.
		 */
		private class ViewHolder{
			TextView vaccine_name;
			TextView bath_day_text;
			ImageView clock_image;
			TextView day_text;
			ImageView finish_imageView;
			ImageButton baby_imagebutton;
			TextView must_be_injected;
			TextView isfree;
			TextView isready;
			View vaccine_item_line1;
			View vaccine_item_line2;
			
		}
	}
	@Override
	public void onClick(View v) {
			// Handles the header's back button and help icon. The help icon opens
			// UserGuideDetailsActivity with a page address and a title passed as extras.
			switch(v.getId())
			{
			case R.id.imgBtnBack:
				onBackPressed();
				break;
			case R.id.user_guide_help:
				Intent intent=new Intent(BabyVaccineListActivity.this, UserGuideDetailsActivity.class); 
				intent.putExtra("userGuideDetailsUrl", "http://admin.babyhealth.example/html/help/ymHelp.html");
				intent.putExtra("userGuideDetailsTitle", "疫苗教程");
				startActivity(intent);
				break;
			}
	}
}
