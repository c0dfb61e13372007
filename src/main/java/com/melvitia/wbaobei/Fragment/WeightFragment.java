/*
 * Shows a baby's weight history as a spline chart with a vertical marker at the current age, and
 * as a card list. The list lets each record be edited, or deleted after a long press. Every view
 * refresh goes through initdata, which reads the shared m_BabyALLNowRspBean. setDate, the
 * visibility hint and onActivityResult can all change that bean, and onActivityResult merges a
 * returned record into tzList first. Ages arrive as "year-month-day" strings in bbnl and are
 * turned into months through spliteString, so 1-3-15 becomes 1*12+3+15/30.0 = 15.5. Deletions are
 * posted to the server and removed from the local list at once; the net callbacks then show a
 * toast with the outcome.
 */
package com.melvitia.wbaobei.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.BabyALLNowRspBean;
import com.melvitia.comm.bean.BaseBean;
import com.melvitia.comm.bean.DelBabyWeightReBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.wbaobei.DataRecordActivity;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.baseUI.NetCommonFragment;
import com.melvitia.wbaobei.custom.ArrayAdapter;
import com.melvitia.wbaobei.custom.HoriztalSrollViewWithTouch;
import com.melvitia.wbaobei.custom.SplineChart02View;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xclcharts.chart.PointD;

public class WeightFragment extends NetCommonFragment {
	SplineChart02View m_SplineChart02View;
	HoriztalSrollViewWithTouch horiztal_srollview;
	/**
	 * Mirrors the last visibility hint so that setDate redraws only while the page is showing.
	 */
	protected boolean isVisible;
	LinearLayout scale_linearLayout;
	LinearLayout scale_linearLayoutRigth;
	Button record_center_button;
	TextView record_text1;
	TextView record_text2;
	TextView record_text3;
	
	LinearLayout scale;
	LinearLayout records;
	LinearLayout no_data;
	Button trend_chart;
	Button historical_records;
	ListView list_his_record;
	
	private GoogleCardsAdapter mGoogleCardsAdapter;
	
	View view=null;
	/**
	 * Set by setDate and changed in place by onActivityResult and the delete dialog; every view
	 * update reads from it.
	 */
	public BabyALLNowRspBean m_BabyALLNowRspBean = null;

     /**
      * Y values of the three points of the today marker line drawn at the current age; the top
      * point carries the label.
      */
     private double WEIGHT_TODAYLINE_LOW = 0.0;
     private double WEIGHT_TODAYLINE_MIDDLE = 28.0;
     private double WEIGHT_TODAYLINE_HIGH = 30.0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
	
		view = inflater.inflate(R.layout.fragment_weight,container, false);
		m_SplineChart02View=(SplineChart02View) view.findViewById(R.id.SplineChart02View);
		horiztal_srollview=(HoriztalSrollViewWithTouch) view.findViewById(R.id.horiztal_srollview);
		scale_linearLayout=(LinearLayout)view.findViewById(R.id.scale_linearLayout);
		scale_linearLayoutRigth=(LinearLayout)view.findViewById(R.id.scale_linearLayoutrigth);
		
		record_center_button=(Button)view.findViewById(R.id.record_center_button);
		record_center_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				// Opens the record screen on index 1, which onActivityResult checks for. The first
				// results entry with lx equal to 2 supplies its zws, converted to Float, as the
				// starting value; if there is none, the extra is left out.
				Intent StartBabyINforActivitytent= new Intent(getActivity(),DataRecordActivity.class);
				StartBabyINforActivitytent.putExtra("SEND_DATARECORDACTIVITY_INDEX",1); 
				if(m_BabyALLNowRspBean!=null && m_BabyALLNowRspBean.results !=null)
				{
				 	Iterator<BabyALLNowRspBean.BabyNowRspBean> iterator=m_BabyALLNowRspBean.results.iterator();
				 	while(iterator.hasNext())
				 	{
				 		BabyALLNowRspBean.BabyNowRspBean temp= iterator.next();
				 		if(temp.lx==2)
				 		{
				 			StartBabyINforActivitytent.putExtra("SEND_DATARECORDACTIVITY_INIT_DATA",Float.valueOf(temp.zws));
				 			break;
				 		}
				 	}
				}
				getActivity().startActivityForResult(StartBabyINforActivitytent, 0);
			}
		});
		
		record_text1=(TextView)view.findViewById(R.id.record_text1);
		record_text2=(TextView)view.findViewById(R.id.record_text2);
		record_text3=(TextView)view.findViewById(R.id.record_text3);
		
		scale=(LinearLayout)view.findViewById(R.id.scale);
		records=(LinearLayout)view.findViewById(R.id.records);
		no_data=(LinearLayout)view.findViewById(R.id.no_data);
		trend_chart=(Button)view.findViewById(R.id.trend_chart);
		historical_records=(Button)view.findViewById(R.id.historical_records);
		list_his_record=(ListView)view.findViewById(R.id.list_his_record);
		
		// The adapter holds a back reference to this fragment so that rows can inflate views and
		// start activities through getActivity.
		mGoogleCardsAdapter=new GoogleCardsAdapter(this);
		list_his_record.setAdapter(mGoogleCardsAdapter);
		
		trend_chart.setTextColor(getResources().getColor(R.color.white));
		historical_records.setTextColor(getResources().getColor(R.color.main_view_button_per));
		
		// Starts on the chart tab; both tabs below swap visibility among scale, records and
		// no_data.
		scale.setVisibility(View.VISIBLE);
		records.setVisibility(View.GONE);
		no_data.setVisibility(View.GONE);
		
		trend_chart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rebuilds only the weight curve from tzList and leaves the today marker drawn by
				// initdata in place.
				if(m_BabyALLNowRspBean!=null)
				{
					scale.setVisibility(View.VISIBLE);
					records.setVisibility(View.GONE);
					no_data.setVisibility(View.GONE);
					trend_chart.setTextColor(getResources().getColor(R.color.white));
					historical_records.setTextColor(getResources().getColor(R.color.main_view_button_per));
					trend_chart.setBackgroundResource(R.drawable.height_small_item_left_pre_bk);
					historical_records.setBackgroundResource(R.drawable.height_small_item_right_nor_bk);
					List<PointD> linePoint1=new ArrayList<PointD>();
					for(BabyALLNowRspBean.BabyNowWeightRspBean temp:m_BabyALLNowRspBean.tzList)
					{
						String date=spliteString(temp.bbnl, "-", "index", "back");
						int year=Integer.parseInt(spliteString(temp.bbnl, "-", "index", "front"));
						int day=Integer.parseInt(spliteString(date, "-", "index", "back"));
						int month=Integer.parseInt(spliteString(date, "-", "index", "front"));
						// X is the age in months with a 30-day month, so bbnl "2-5-6" gives
						// 24+5+0.2 = 29.2.
						PointD mPointD= new PointD(year*12+month+ day/30.0 , Double.valueOf(temp.tz)  );
						mPointD.setTiZhongFanWei(""+temp.tzzt);
						linePoint1.add(mPointD);
					}
					m_SplineChart02View.addlist(linePoint1);
				}
				
			}
		});
		
		historical_records.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scale.setVisibility(View.GONE);
				// An empty tzList shows the no_data panel instead of the list, so the list tab
				// never shows an empty list.
				if(m_BabyALLNowRspBean!=null && m_BabyALLNowRspBean.tzList.size()!=0)
				{
					records.setVisibility(View.VISIBLE);
					no_data.setVisibility(View.GONE);
				}else
				{
					records.setVisibility(View.GONE);
					no_data.setVisibility(View.VISIBLE);
				}
				historical_records.setTextColor(getResources().getColor(R.color.white));
				trend_chart.setTextColor(getResources().getColor(R.color.main_view_button_per));
				trend_chart.setBackgroundResource(R.drawable.height_small_item_left_nor_bk);
				historical_records.setBackgroundResource(R.drawable.height_small_item_right_pre_bk);
			}
		});
		

		// Draws at once if setDate ran before the view existed; otherwise it returns at once
		// because the bean is null.
		initdata();
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // Called by the pager, possibly before onCreateView. initdata then does nothing while the
	    // chart view is null, and onCreateView draws later.
	    if (this.getUserVisibleHint()) {
	    	isVisible=true;
	        initdata();
	    } else {
	    	isVisible=false;
	    }
	}
	
	public void setDate(BabyALLNowRspBean m_BabyALLNowRspBean)
	{
		this.m_BabyALLNowRspBean=m_BabyALLNowRspBean;
		// If the view is not built yet or the page is hidden, the data is only stored;
		// onCreateView or the next visible hint draws it.
		if(m_SplineChart02View!=null&& isVisible)
		{
			initdata();
		}
	}

	public void  initdata()
	{
		// Both checks are needed: the bean comes from setDate and the views from onCreateView, and
		// either can come first.
		if(m_BabyALLNowRspBean!=null && m_SplineChart02View!=null)
		{
			List<PointD> linePoint1=new ArrayList<PointD>();
			for(BabyALLNowRspBean.BabyNowWeightRspBean temp:m_BabyALLNowRspBean.tzList)
			{
				String date=spliteString(temp.bbnl, "-", "index", "back");
				int year=Integer.parseInt(spliteString(temp.bbnl, "-", "index", "front"));
				int day=Integer.parseInt(spliteString(date, "-", "index", "back"));
				int month=Integer.parseInt(spliteString(date, "-", "index", "front"));
				double weight=Double.valueOf(temp.tz);
				// Same month-based x as the trend tab; each point also gets tzzt as a string for
				// the chart's use.
				PointD mPointD= new PointD(year*12+month+ day/30.0 , weight  );
				mPointD.setTiZhongFanWei(""+temp.tzzt);
				linePoint1.add(mPointD);
			}
			m_SplineChart02View.addlist(linePoint1);
			
			List<PointD> linePoint2=new ArrayList<PointD>();
			// The bean's own bbnl gives the x of today; it is also captured by the scroll task
			// below.
			String date=spliteString(m_BabyALLNowRspBean.bbnl, "-", "index", "back");
			int year=Integer.parseInt(spliteString(m_BabyALLNowRspBean.bbnl, "-", "index", "front"));
			int day=Integer.parseInt(spliteString(date, "-", "index", "back"));
			int month=Integer.parseInt(spliteString(date, "-", "index", "front"));
			// All three points share one x, so they form a vertical line; only the top point gets
			// the label.
			PointD mPointD1=new PointD(year*12+month+ day/30.0 , WEIGHT_TODAYLINE_LOW );// 此处写死了 数值
			PointD mPointD2= new PointD  ( year*12+month+ day/30.0 , WEIGHT_TODAYLINE_MIDDLE );// 此处写死了 数值
			PointD mPointD3=new PointD( year*12+month+ day/30.0 , WEIGHT_TODAYLINE_HIGH );// 此处写死了 数值
			mPointD3.setmLable("今天");
			linePoint2.add(mPointD1);
			linePoint2.add(mPointD2);
			linePoint2.add(mPointD3);
			m_SplineChart02View.addTodayMedianLinelist(linePoint2);
			
			String date11=spliteString(m_BabyALLNowRspBean.bbnl, "-", "index", "back");
			String year11=spliteString(m_BabyALLNowRspBean.bbnl, "-", "index", "front");
			String day11=spliteString(date11, "-", "index", "back");
			String month11=spliteString(date11, "-", "index", "front"); 
			String badyName=m_BabyALLNowRspBean.mc;
			// Builds the header from the unparsed parts, so "1-3-15" reads 宝贝1岁3月+15天 after two
			// leading spaces.
			String badyBirth="  "+"宝贝"+year11+"岁"+month11+"月+"+day11+"天";
			String text=badyName+badyBirth;
			SpannableString styledText = new SpannableString(text);
			// The name and the age text get different text styles; the second span runs from the
			// end of the name to the end of the whole string.
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.same_textview_different_color1), 0, badyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.same_textview_different_color2), badyName.length(),(badyName+badyBirth).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			record_text1.setText(styledText, TextView.BufferType.SPANNABLE);
			
			updateRecord_text3();
			
			// Only the first results entry with lx equal to 2 fills the range text; if none
			// exists, the earlier text stays.
			for(BabyALLNowRspBean.BabyNowRspBean temp :m_BabyALLNowRspBean.results)
			{
				if( 2  ==temp.lx)
				{
					record_text2.setText("正常范围："+temp.f1sd+"-"+temp.z1sd+"公斤");
					break;
				}
			}
			if(mGoogleCardsAdapter!=null)
			{
				// Cleared and refilled in tzList order, which lets the delete handler use one
				// position for both lists.
				mGoogleCardsAdapter.clear();
				for(BabyALLNowRspBean.BabyNowWeightRspBean temp:m_BabyALLNowRspBean.tzList)
				{
					mGoogleCardsAdapter.add(temp);
				}
			
			 ViewGroup.LayoutParams layoutParams=m_SplineChart02View.getLayoutParams();    
			    UserInfoBean m_user_infor=Constants.m_user_infor;
			    // The left scale is 40 dp wide and two thirds of the screen height minus 30 px
			    // tall; for example density 3 and 1920 px give 120 by 1250.
			    int scale_linearLayoutw=(int) (UserInfoBean.dm.density*40);
			    int scale_linearLayouth=(int) (UserInfoBean.dm.heightPixels/3.0*2.0)-30;
			    LinearLayout.LayoutParams lytp= new LinearLayout.LayoutParams(scale_linearLayoutw,scale_linearLayouth);
			    scale_linearLayout.setLayoutParams(lytp);
			    
			    int scale_linearLayoutRigthh=(int) (UserInfoBean.dm.density*30);
			    int scale_linearLayoutRigthw=(int) (UserInfoBean.dm.heightPixels/3.0*2.0);
			    // The first constructor argument is the width, so the density*30 value becomes
			    // this layout's width and two thirds of the screen height its height.
			    LinearLayout.LayoutParams lytpright= new LinearLayout.LayoutParams(scale_linearLayoutRigthh,scale_linearLayoutRigthw);
			    scale_linearLayoutRigth.setLayoutParams(lytpright);
			    
	                	// Posted so that it runs after layout, when getWidth returns the measured
	                	// size instead of 0.
	                	horiztal_srollview.post(new Runnable() {
				        @Override
				        public void run() {
                    	// the chart spans 72 months; scroll so today's age is near the left edge
                    	int ItemWidth=m_SplineChart02View.getWidth()/72;
                    	int EdageX=ItemWidth*2+scale_linearLayout.getWidth()/4;
                    	int ItemX=(int) ((year*12+month+ day/30.0)*ItemWidth);
                    	// For example, width 1440 gives 20 px per month and a scale width of 160
                    	// gives EdageX 80; age 15.5 gives ItemX 310, so the scroll goes to 310-106
                    	// = 204.
                    	horiztal_srollview.smoothScrollTo(ItemX-EdageX*4/3, 0);
				        }});
			}
		}
	}  
	
	private void updateRecord_text3()
	{
		// An empty list clears the text; otherwise the message depends on age first and then on
		// the first entry's tzzt.
		if(m_BabyALLNowRspBean.tzList.size()!=0)
		{
			if(m_BabyALLNowRspBean.tzList!=null)
			{
				String date11=spliteString(m_BabyALLNowRspBean.bbnl, "-", "index", "back");
				int year11=Integer.parseInt(spliteString(m_BabyALLNowRspBean.bbnl, "-", "index", "front"));
				int day11=Integer.parseInt(spliteString(date11, "-", "index", "back"));
				int month11=Integer.parseInt(spliteString(date11, "-", "index", "front"));
				// From 72 months on, for example "6-0-0", the over-age text wins whatever tzzt
				// says; tzzt 1 and 2 give the low and high texts, and any other value gives the
				// normal text in its own color.
				if(year11*12+month11+ day11/30.0 >=72)
				{
					record_text3.setTextColor(getResources().getColor(R.color.ruler_line_view_color));
					record_text3.setText(R.string.height_weight_record_text3_age_morethan);
				}
				else if(m_BabyALLNowRspBean.tzList.get(0).tzzt ==1 )
				{
					record_text3.setTextColor(getResources().getColor(R.color.ruler_line_view_color));
					record_text3.setText(R.string.weight_record_text3_low);
				}
				else if(m_BabyALLNowRspBean.tzList.get(0).tzzt ==2 )
				{
					record_text3.setTextColor(getResources().getColor(R.color.ruler_line_view_color));
					record_text3.setText(R.string.weight_record_text3_high);
				}else{
					record_text3.setTextColor(getResources().getColor(R.color.height_weigth_records_normal));
					record_text3.setText(R.string.weight_record_text3_normal);
				}}}
		else
		{
			record_text3.setText("");
		}
	}
	private class GoogleCardsAdapter extends ArrayAdapter<BabyALLNowRspBean.BabyNowWeightRspBean> {
		
		/**
		 * Used in place of an Android Context because rows need the fragment's activity for
		 * inflation and dialogs.
		 */
		private WeightFragment mContext;
		
		public List<BabyALLNowRspBean.BabyNowWeightRspBean> getItem() 
		{
			return mItems;
		}
 
		public GoogleCardsAdapter( WeightFragment context) {
			mContext = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
			View itemView = convertView;
			ViewHolder viewHolder;
			// Standard holder reuse: a new row inflates and caches its views in the tag, and a
			// recycled row reads them back.
			if (convertView == null)
			{
				viewHolder=new ViewHolder();
				itemView = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.listviews_baby_data_itme, parent,false);
				
				viewHolder.babay_data_item1=(TextView)itemView.findViewById(R.id.babay_data_item1);
				
				viewHolder.babay_data_item2=(TextView)itemView.findViewById(R.id.babay_data_item2);
				
				viewHolder.babay_data_item3=(TextView)itemView.findViewById(R.id.babay_data_item3);
				
				viewHolder.babay_data_item4=(TextView)itemView.findViewById(R.id.babay_data_item4);
				viewHolder.deleteHolder=(ViewGroup)itemView.findViewById(R.id.holder);
				viewHolder.lineview1 =  itemView.findViewById(R.id.lineview1);
				viewHolder.lineview2 =  itemView.findViewById(R.id.lineview2);
				
				itemView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Only the last row shows lineview1; every other row shows lineview2 as its separator.
			if(position==mItems.size()-1)
			{
				viewHolder.lineview1 .setVisibility(View.VISIBLE);
				viewHolder.lineview2.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.lineview1 .setVisibility(View.GONE);
				viewHolder.lineview2.setVisibility(View.VISIBLE);
			}
			viewHolder.babay_data_item1.setText(mItems.get(position).clrqStr);
			viewHolder.deleteHolder.setBackgroundResource(R.drawable.system_seting_row_bk);
			// Set again on every bind because recycled rows would otherwise keep the listener and
			// captured position of an earlier row.
			viewHolder.deleteHolder.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) 
				{
					Intent StartBabyINforActivitytent= new Intent(getActivity(),DataRecordActivity.class);
					StartBabyINforActivitytent.putExtra("SEND_DATARECORDACTIVITY_INDEX",1); 
					// Passes the row's clrq and tz so that the record screen opens prefilled for
					// editing this entry.
					StartBabyINforActivitytent.putExtra("SEND_DATARECORDACTIVITY_INIT_DATA_TIME",mItems.get(position).clrq);
					StartBabyINforActivitytent.putExtra("SEND_DATARECORDACTIVITY_INIT_DATA",Float.valueOf(mItems.get(position).tz+""));
					getActivity().startActivityForResult(StartBabyINforActivitytent, 0);
				} 
			 });
			
			String date=spliteString(mItems.get(position).bbnl, "-", "index", "back");
			String year=spliteString(mItems.get(position).bbnl, "-", "index", "front");
			String day=spliteString(date, "-", "index", "back");
			String month=spliteString(date, "-", "index", "front"); 
			// Zero parts are left out, so "0-3-0" shows only 3月 and "0-0-0" shows an empty string.
			String strtem2="";
			if(!year.equals("0"))
			{
				strtem2+=(year+"岁");
			}
			if(!month.equals("0"))
			{
				strtem2+=(month+"月");
			}
			if(!day.equals("0"))
			{
				strtem2+=(day+"天"); 
			}
			
			viewHolder.babay_data_item2.setText(strtem2);
			viewHolder.babay_data_item3.setText(mItems.get(position).tz+"");
			// tzzt 1 gives 偏低 and 2 gives 偏高, both in the warning color, and 3 gives 正常 in black;
			// any other value leaves the recycled row's old text.
			if(mItems.get(position).tzzt == 1)
			{
				viewHolder.babay_data_item4.setText("偏低");
				viewHolder.babay_data_item4.setTextColor(getResources().getColor(R.color.ruler_line_view_color));
			}
			else if(mItems.get(position).tzzt == 2)
			{
				viewHolder.babay_data_item4.setText("偏高");
				viewHolder.babay_data_item4.setTextColor(getResources().getColor(R.color.ruler_line_view_color));
			}
			else if(mItems.get(position).tzzt ==3)
			{
				viewHolder.babay_data_item4.setText("正常");
				viewHolder.babay_data_item4.setTextColor(getResources().getColor(R.color.black));
			}
			viewHolder.deleteHolder.setOnLongClickListener(new  View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					final  AlertDialog.Builder alertDialog = new AlertDialog.Builder(GoogleCardsAdapter.this.mContext.getActivity());
					alertDialog.setTitle("提示");
					alertDialog.setMessage("是否删除此条记录");
					alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request carries user id, token and baby id from the shared user
							// info, plus this row's bbtzid.
							DelBabyWeightReBean m_DelBabyWeightReBean= new DelBabyWeightReBean();
							m_DelBabyWeightReBean.yhid=Constants.m_user_infor.m_userifor.getyhid();
							m_DelBabyWeightReBean.bbid=Constants.m_user_infor.bbidForMainPage;
							m_DelBabyWeightReBean.token=Constants.m_user_infor.m_userifor.gettoken();
							m_DelBabyWeightReBean.bbtzid=mItems.get(position).bbtzid;
							setMethod("https://app.service.example/api/bbsgtztw/deleteTz");
							// Tagged with MARK_DEL_BABY_WEIGHT so that the net callbacks below can
							// tell this request's outcome apart.
							PostData(new RequestBean(m_DelBabyWeightReBean.toJsonString(),getClass().getName(), Constants.MARK_DEL_BABY_WEIGHT  ),false);
							// Removed locally right after posting, without waiting for the server
							// reply; the same index works for both lists because the adapter was
							// filled from tzList in order.
							mItems.remove(position);
							m_BabyALLNowRspBean.tzList.remove(position);
							mGoogleCardsAdapter.notifyDataSetChanged();
							// Deleting the last record switches the tab to the no_data panel.
							if(m_BabyALLNowRspBean.tzList.size() == 0)
							{
								records.setVisibility(View.GONE);
								no_data.setVisibility(View.VISIBLE);
							}
							
							// The first entry may have changed, so the status text is worked out
							// again.
							updateRecord_text3();
						}
					});
					
					alertDialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
					return true;
				}
			}) ;
			
			return itemView;
		}

		private class ViewHolder {
			TextView babay_data_item1;
			TextView babay_data_item2;
			TextView babay_data_item3;
			TextView babay_data_item4;
			public ViewGroup deleteHolder;
			View lineview1;
			View lineview2;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Acts only on results with resultCode 4 and data; other results, and a null bean or
		// chart, skip the merge.
		if(data != null && resultCode == 4 )
		{
			if(m_BabyALLNowRspBean==null ||   m_SplineChart02View==null)
			{
				return ;
			}
			// Index 1 matches what the weight buttons send, so results for other record types are
			// ignored here.
			int index=data.getIntExtra("SEND_DATARECORDACTIVITY_INDEX",-1);
			if(index==1)
			{
				float mHeight=data.getFloatExtra("SEND_DATARECORDACTIVITY_INIT_DATA", 40);
				String mHeightTime= data.getStringExtra("SEND_DATARECORDACTIVITY_INIT_DATA_TIME");
				String m_BabyNowWeightRspString= data.getStringExtra("SEND_DATARECORDACTIVITY_INIT_BABY_AGE");
				BabyALLNowRspBean.BabyNowWeightRspBean m_BabyNowWeightRsptRspBean= BaseBean.fromJson(m_BabyNowWeightRspString, BabyALLNowRspBean.BabyNowWeightRspBean.class);
				
				// The new record comes as JSON in an extra and is merged into tzList, whose order
				// is kept descending by bbnl.
				if(m_BabyALLNowRspBean.tzList.size()==0)
				{
					m_BabyALLNowRspBean.tzList.add(m_BabyNowWeightRsptRspBean);
				}else
				{
					if(m_BabyNowWeightRsptRspBean.bbnl!=null)
					{
						// If the new age is later than the first entry, it goes to the front;
						// otherwise the loop finds its slot.
						if(Comparison_date(m_BabyALLNowRspBean.tzList.get(0).bbnl,m_BabyNowWeightRsptRspBean.bbnl)>=0)
						{
							for(int i =0;i< m_BabyALLNowRspBean.tzList.size();i++)
							{
								// At the last entry an equal age replaces it and any other age is
								// appended. For ["2-0-0","1-6-0"] and "1-0-0", the first pass
								// fails on "1-6-0", and the second pass appends.
								if(i+1>=m_BabyALLNowRspBean.tzList.size())
								{
									if(Comparison_date(m_BabyALLNowRspBean.tzList.get(i).bbnl,m_BabyNowWeightRsptRspBean.bbnl)==0)
									{
										m_BabyALLNowRspBean.tzList.set(i,m_BabyNowWeightRsptRspBean);
										break;
									}else
									{
										m_BabyALLNowRspBean.tzList.add(m_BabyNowWeightRsptRspBean);
										break;
									}
								}else
								{
									
									// An equal age replaces that entry. A slot strictly between
									// two neighbors takes the insert: with
									// ["2-0-0","1-6-0","1-0-0"], "1-3-0" is placed at index 2.
									if(Comparison_date(m_BabyALLNowRspBean.tzList.get(i).bbnl,m_BabyNowWeightRsptRspBean.bbnl)==0)
									{
										m_BabyALLNowRspBean.tzList.set(i,m_BabyNowWeightRsptRspBean);
										break;
									}else if(Comparison_date(m_BabyALLNowRspBean.tzList.get(i).bbnl,m_BabyNowWeightRsptRspBean.bbnl)>0
											&&Comparison_date(m_BabyALLNowRspBean.tzList.get(i+1).bbnl,m_BabyNowWeightRsptRspBean.bbnl)<0)
									{
										m_BabyALLNowRspBean.tzList.add(i+1,m_BabyNowWeightRsptRspBean);
										break;
									}
								}
							}
						}else
						{
							// A null bbnl with a non-empty list adds nothing, but the view still
							// refreshes.
							m_BabyALLNowRspBean.tzList.add(0,m_BabyNowWeightRsptRspBean);
						}
					}
				
				}
				// Brings the list back if it was hidden only because there was no data.
				if(m_BabyALLNowRspBean.tzList.size()>0  )
				{
					if(no_data.getVisibility()==View.VISIBLE)
					{
						records.setVisibility(View.VISIBLE);
						no_data.setVisibility(View.GONE);
					}
				}
				// Redraws the chart, texts and list from the merged tzList.
				initdata();
				
			}else
			{
				return ;
			}
		}
	     super.onActivityResult(requestCode, resultCode, data);   
	}
	
    /**   
     *    比较两个时间类型的大小  
     *    
     *    return 1 代表  data1> data2 
     */   
    public static int Comparison_date(String  data1,String data2)   
    {   
            int result = 0;
    		// Splits each "year-month-day" string and compares year, then month, then day;
    		// "1-3-15" against "1-4-2" gives -1, equal strings give 0. A part that is not a number
    		// throws NumberFormatException from parseInt.
    		String date=spliteString(data1, "-", "index", "back");
    		int year1=Integer.parseInt(spliteString(data1, "-", "index", "front"));
    		int day1=Integer.parseInt(spliteString(date, "-", "index", "back"));
    		int month1=Integer.parseInt(spliteString(date, "-", "index", "front"));
    		
    		
    		String date2=spliteString(data2, "-", "index", "back");
    		int year2=Integer.parseInt(spliteString(data2, "-", "index", "front"));
    		int day2=Integer.parseInt(spliteString(date2, "-", "index", "back"));
    		int month2=Integer.parseInt(spliteString(date2, "-", "index", "front"));
    		
    		 // Each later field is checked only when the earlier ones are equal, which gives
    		 // lexicographic order over (year, month, day).
    		 if (year1 > year2)   
    		   { 
    		              result = 1; 
    		   } 
    		   else if(year1 == year2) 
    		   { 
    		              if(month1 > month2) 
    		              { 
    		                          result = 1; 
    		              } 
    		              else if(month1 == month2) 
    		              { 
    		                          if(day1 > day2) 
    		                          { 
    		                                      result = 1; 
    		                          } 
    		                          else if(day1 == day2) 
    		                          { 
    		                                      result = 0; 
    		                          } 
    		                          else 
    		                          { 
    		                                      result = -1; 
    		                          } 
    		              } 
    		              else 
    		              { 
    		                          result = -1; 
    		              } 
    		   } 
    		   else 
    		   { 
    		              result = -1; 
    		   } 
    		   return result; 
    }  
    
    /**
     * 
     * * 截取分隔符之前或之后的字符串
     * srcStr 原字符串
     * pattern 分隔符
     * indexOrLast index或lastIndexOf
     * frontOrBack front或back
     * 返回结果不包含分隔符
     * 
     * */
    public static String spliteString(String srcStr, String pattern,String indexOrLast, String frontOrBack) {   
		String result = "";   
    	int loc = -1;
    	
    	// Any value other than "index" uses the last match. For "1-3-15", "index" with "front"
    	// gives "1" and "lastIndex" with "back" gives "15".
    	if(indexOrLast.equalsIgnoreCase("index")) {   
    		loc = srcStr.indexOf(pattern);   // 取得字符串第一次出现的位置   
    	}else {   
    		loc = srcStr.lastIndexOf(pattern);   // 最后一个分隔符的位置   
    	}
    	
    	// With no match, either side returns "", and callers that pass this to parseInt then get
    	// NumberFormatException.
    	if(frontOrBack.equalsIgnoreCase("front")) {   
    		if(loc != -1 )result = srcStr.substring(0,loc); // 截取子串   
    	}else {   
    		if(loc != -1 )result = srcStr.substring(loc+1,srcStr.length());   // 截取子串   
    	}
    	return result;   

    }
	@Override
	public void netResultSuccess(String result, int code) {
		super.netResultSuccess(result, code);
		// Reacts only to the delete request; the base class has already handled the result.
		if(code==Constants.MARK_DEL_BABY_WEIGHT)
		{
			ToastUtil.showToast(getActivity(),"删除成功");
		}
	}
	@Override
	public void netResultFailedShow(String result, int code) {
		super.netResultFailedShow(result, code);
		// Both failure callbacks show the same delete-failed toast, so the user hears of a failure
		// whether or not the base class shows its own message.
		if(code==Constants.MARK_DEL_BABY_WEIGHT)
		{
			ToastUtil.showToast(getActivity(),"删除失败");
		}
	}
	@Override
	public void netResultFailedNotShow(String result, int code) {
		super.netResultFailedNotShow(result, code);
		if(code==Constants.MARK_DEL_BABY_WEIGHT)
		{
			ToastUtil.showToast(getActivity(),"删除失败");
		}
	}

}
