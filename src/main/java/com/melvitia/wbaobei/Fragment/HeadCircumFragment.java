/*
 * Shows a baby's head-circumference history as a spline chart with a "today" marker and as a list
 * whose rows can be edited or deleted, and merges newly recorded values back into that history.
 * Data arrives through setDate as a BabyALLNowRspBean. initdata turns each twList entry's
 * year-month-day age string into an x value in months, feeds the chart, fills the list adapter,
 * writes the header and status texts and scrolls the chart to the current age. twList is shared
 * state: the adapter mirrors it by position, onActivityResult inserts into it by age with the
 * latest first, and a delete removes the row from both. initdata does nothing until the bean is
 * set and onCreateView has bound the chart.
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
import com.melvitia.comm.bean.DelBabyHeadCircumReBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.wbaobei.DataRecordActivity;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.baseUI.NetCommonFragment;
import com.melvitia.wbaobei.custom.ArrayAdapter;
import com.melvitia.wbaobei.custom.HoriztalSrollViewWithTouch;
import com.melvitia.wbaobei.custom.SplineChart03View;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.chart.PointD;

/**
 * Two panes are switched by trend_chart and historical_records: scale holds the chart and records
 * holds the list, with no_data shown in place of an empty list.
 */
public class HeadCircumFragment extends NetCommonFragment {
	View view;
	SplineChart03View m_SplineChart03View;
	HoriztalSrollViewWithTouch horiztal_srollview;

	/**
	 * Latest snapshot from the server; it stays null until setDate is called, and each refresh
	 * path checks it before use.
	 */
	public BabyALLNowRspBean m_BabyALLNowRspBean = null;

	LinearLayout scale_linearLayout;
	LinearLayout scale_linearLayoutRigth;
	Button record_center_button;
	TextView record_text1;
	TextView record_text2;
	TextView record_text3;
	LinearLayout scale;
	LinearLayout records;
	Button trend_chart;
	LinearLayout no_data;
	Button historical_records;
	ListView list_his_record;
	private GoogleCardsAdapter mGoogleCardsAdapter;
	/**
	 * Tracks getUserVisibleHint so that setDate redraws only while the page is on screen.
	 */
	protected boolean isVisible;
	/**
	 * Y values of the vertical "today" marker, which runs from 30 to 57 at the baby's current age
	 * with a middle point at 55.2; only the top point carries the label.
	 */
	private double HEADCIRCUM_TODAYLINE_LOW = 30d;
	private double HEADCIRCUM_TODAYLINE_MIDDLE = 55.2d;
	private double HEADCIRCUM_TODAYLINE_HIGH = 57d;

	public HeadCircumFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
									 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_head_circm, container, false);
		m_SplineChart03View = (SplineChart03View) view.findViewById(R.id.SplineChart03View);

		horiztal_srollview = (HoriztalSrollViewWithTouch) view
				.findViewById(R.id.horiztal_srollview);
		scale_linearLayout = (LinearLayout) view.findViewById(R.id.scale_linearLayout);
		scale_linearLayoutRigth = (LinearLayout) view.findViewById(R.id.scale_linearLayoutrigth);
		record_center_button = (Button) view.findViewById(R.id.record_center_button);
		record_center_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),DataRecordActivity.class);
				// Index 2 selects this measurement in DataRecordActivity; onActivityResult ignores
				// any result whose index is not 2.
				intent.putExtra("SEND_DATARECORDACTIVITY_INDEX", 2);
				// Prefills the entry screen with zws from the first results entry whose lx is 3,
				// the same entry that supplies the normal range in initdata; if there is no such
				// entry the extra is not added.
				if(m_BabyALLNowRspBean!=null&&m_BabyALLNowRspBean.results!=null){
					for (BabyALLNowRspBean.BabyNowRspBean temp: m_BabyALLNowRspBean.results){
						if(temp.lx == 3){
							intent.putExtra("SEND_DATARECORDACTIVITY_INIT_DATA", Float.valueOf(temp.zws));
							break;
						}
					}
				}
				// Started from the host activity with request code 0, not from the fragment
				// itself.
				getActivity().startActivityForResult(intent,0);
				
			}
		});
		record_text1 = (TextView) view.findViewById(R.id.record_text1);
		record_text2 = (TextView) view.findViewById(R.id.record_text2);
		record_text3 = (TextView) view.findViewById(R.id.record_text3);

		scale = (LinearLayout) view.findViewById(R.id.scale);
		records = (LinearLayout) view.findViewById(R.id.records);
		trend_chart = (Button) view.findViewById(R.id.trend_chart);
		no_data = (LinearLayout) view.findViewById(R.id.no_data);
		historical_records = (Button) view
				.findViewById(R.id.historical_records);

		list_his_record = (ListView) view.findViewById(R.id.list_his_record);

		mGoogleCardsAdapter = new GoogleCardsAdapter(this);
		list_his_record.setAdapter(mGoogleCardsAdapter);
		trend_chart.setTextColor(getResources().getColor(R.color.white));
		historical_records.setTextColor(getResources().getColor(R.color.main_view_button_per));
		// The chart pane shows first; the list pane appears only after historical_records is
		// tapped.
		scale.setVisibility(View.VISIBLE);
		records.setVisibility(View.GONE);
		no_data.setVisibility(View.GONE);
		trend_chart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
								
				if(m_BabyALLNowRspBean != null){
					scale.setVisibility(View.VISIBLE);
					records.setVisibility(View.GONE);
					no_data.setVisibility(View.GONE);
					trend_chart.setTextColor(getResources().getColor(R.color.white));
					historical_records.setTextColor(getResources().getColor(R.color.main_view_button_per));
					trend_chart.setBackgroundResource(R.drawable.height_small_item_left_pre_bk);
					historical_records.setBackgroundResource(R.drawable.height_small_item_right_nor_bk);
					
					// Rebuilds only the measurement points; the today marker and the list keep
					// whatever initdata last set.
					List<PointD> linePoint1 = new ArrayList<PointD>();
					for(BabyALLNowRspBean.BabyNowHeadCircumRspBean temp : m_BabyALLNowRspBean.twList){					
						String subdate = spliteString(temp.bbnl, "-", "index", "back");
						int year = Integer.parseInt(spliteString(temp.bbnl, "-", "index", "front"));
						int day = Integer.parseInt(spliteString(subdate,"-","index","back"));
						int month = Integer.parseInt(spliteString(subdate,"-","index","front"));
						double doubletem = Double.valueOf(temp.tw);
						double dpdday32 = day/30.0;
						PointD mPointD = new PointD((double)(year*12+month+dpdday32),doubletem);
						mPointD.setTiZhongFanWei(""+temp.twzt);
						linePoint1.add(mPointD);
					}
					m_SplineChart03View.addlist(linePoint1);					
				}
			}
		});
		historical_records.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scale.setVisibility(View.GONE);
				// If no data has arrived yet or twList is empty, no_data is shown instead of the
				// list.
				if(m_BabyALLNowRspBean != null && m_BabyALLNowRspBean.twList.size()!=0){
					records.setVisibility(View.VISIBLE);
					no_data.setVisibility(View.GONE);
				}else{
					records.setVisibility(View.GONE);
					no_data.setVisibility(View.VISIBLE);
				}
				historical_records.setTextColor(getResources().getColor(R.color.white));
				trend_chart.setTextColor(getResources().getColor(R.color.main_view_button_per));
				trend_chart.setBackgroundResource(R.drawable.height_small_item_left_nor_bk);
				historical_records.setBackgroundResource(R.drawable.height_small_item_right_pre_bk);				
			}
		});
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
		// Refreshes each time the page becomes visible; initdata returns at once while the view or
		// the data is missing.
		if (getUserVisibleHint()) {
			isVisible = true;
			initdata();
		} else {
			isVisible = false;
		}
	}

	/**
	 * Stores the snapshot and redraws immediately only if the view exists and the page is visible;
	 * otherwise the next onCreateView or visibility change draws it.
	 */
	public void setDate(BabyALLNowRspBean m_BabyALLNowRspBean) {
		this.m_BabyALLNowRspBean = m_BabyALLNowRspBean;

		if (m_SplineChart03View != null && isVisible) {
			initdata();
		}
	}

	/**
	 * Full redraw from m_BabyALLNowRspBean: chart points, today marker, header, status and range
	 * texts, list contents, scale sizes and scroll position. An age string with fewer than two '-'
	 * makes spliteString return an empty part, and Integer.parseInt then throws
	 * NumberFormatException.
	 */
	public void initdata() {
		if (m_BabyALLNowRspBean == null || m_SplineChart03View == null) {
			return;
		} 
		
		List<PointD> linePoint1 = new ArrayList<PointD>();
		for(BabyALLNowRspBean.BabyNowHeadCircumRspBean temp : m_BabyALLNowRspBean.twList){					
			String subdate = spliteString(temp.bbnl, "-", "index", "back");
			int year = Integer.parseInt(spliteString(temp.bbnl, "-", "index", "front"));
			int day = Integer.parseInt(spliteString(subdate,"-","index","back"));
			int month = Integer.parseInt(spliteString(subdate,"-","index","front"));
			double doubletem = Double.valueOf(temp.tw);
			double dpdday32 = day/30.0;
			// X is the age in months, with days counted as thirtieths of a month: age 1-2-15 gives
			// 12 + 2 + 15/30 = 14.5.
			PointD mPointD = new PointD((double)(year*12+month+dpdday32),doubletem);
			// twzt travels with each point as a string, so the chart can mark the status of each
			// measurement.
			mPointD.setTiZhongFanWei(""+temp.twzt);
			linePoint1.add(mPointD);
		}
		m_SplineChart03View.addlist(linePoint1);
		List<PointD> linePoint2 = new ArrayList<PointD>();	
		
		// The marker sits at the snapshot's own bbnl, the baby's current age, not at the age of
		// any record.
		String subdate = spliteString(m_BabyALLNowRspBean.bbnl, "-", "index", "back");
		final int year = Integer.parseInt(spliteString(m_BabyALLNowRspBean.bbnl, "-", "index", "front"));
		int day = Integer.parseInt(spliteString(subdate,"-","index","back"));
		final int month = Integer.parseInt(spliteString(subdate,"-","index","front"));
		final double dpdday32 = day/30.0;
		PointD mPointD2 = new PointD((double)(year*12+month+dpdday32),HEADCIRCUM_TODAYLINE_LOW);
		PointD mPointD3 = new PointD((double)(year*12+month+dpdday32),HEADCIRCUM_TODAYLINE_MIDDLE);
		PointD mPointD4 = new PointD((double)(year*12+month+dpdday32),HEADCIRCUM_TODAYLINE_HIGH);
		mPointD4.setmLable("今天");
		linePoint2.add(mPointD2);
		linePoint2.add(mPointD3);
		linePoint2.add(mPointD4);
		m_SplineChart03View.addTodayMedianLinelist(linePoint2);
		
		String date = spliteString(m_BabyALLNowRspBean.bbnl, "-", "index", "back");
		String year0 = spliteString(m_BabyALLNowRspBean.bbnl, "-", "index", "front");
		String day0 = spliteString(date, "-", "index", "back");
		String month0 = spliteString(date, "-", "index", "front");			
		String badyName = m_BabyALLNowRspBean.mc;
		// Example: name mc with bbnl 1-2-15 gives "mc  宝贝1岁2月+15天"; the name span and the age span
		// get different text styles.
		String badyBirth = "  宝贝" + year0 + "岁"+ month0 + "月+" + day0 + "天";
		String text = badyName + badyBirth;

		SpannableString styledText = new SpannableString(text);
		styledText.setSpan(new TextAppearanceSpan(getActivity(),
				R.style.same_textview_different_color1), 0, badyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(getActivity(),
				R.style.same_textview_different_color2), badyName.length(),text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		record_text1.setText(styledText, TextView.BufferType.SPANNABLE);
		updateRecord_text3();
		// Only the first results entry with lx 3 sets the range; without one, record_text2 keeps
		// its previous text.
		for(BabyALLNowRspBean.BabyNowRspBean temp : m_BabyALLNowRspBean.results){
			if(temp.lx == 3){
				record_text2.setText("正常范围：" + temp.f1sd+"-"+temp.z1sd+"厘米");
				break;
			}
		}		

        if (mGoogleCardsAdapter != null) {
            // Cleared and refilled in twList order so adapter positions equal twList indexes,
            // which the delete handler relies on.
            mGoogleCardsAdapter.clear();
            for(BabyALLNowRspBean.BabyNowHeadCircumRspBean temp : m_BabyALLNowRspBean.twList){
            	mGoogleCardsAdapter.add(temp);
            }          
            m_SplineChart03View.getLayoutParams();
            // Left scale column is 40 dp wide and two thirds of the screen height less 30 px;
            // heightPixels 1920 gives 1250 px.
            int dpWidth = (int) (UserInfoBean.dm.density*40);
            int heightLeft =  (int) (UserInfoBean.dm.heightPixels/3.0*2) - 30;
            LinearLayout.LayoutParams lytpLeft = new LinearLayout.LayoutParams(dpWidth, heightLeft);
    		scale_linearLayout.setLayoutParams(lytpLeft);
    		
            // Right scale column is 30 dp wide and a full two thirds high, 1280 px on the same
            // screen.
            int dpWidthRigth = (int) (UserInfoBean.dm.density*30);
            int heightRigth =  (int) ((UserInfoBean.dm.heightPixels/3.0*2));
            LinearLayout.LayoutParams lytpright = new LinearLayout.LayoutParams(dpWidthRigth, heightRigth);
    		scale_linearLayoutRigth.setLayoutParams(lytpright);
    		// The scroll is posted so the chart and scale widths are measured before they are
    		// read.
    		horiztal_srollview.post(new Runnable() {  //post线程，确保渲染完成在执行
				@Override
				public void run() {
					// The chart width spans 72 months, so dpw is pixels per month. Example: width
					// 7200 and scale width 160 give dpw 100 and dw 240; at age 14.5 months dx is
					// 1450, and the view scrolls to 1450 - 320 = 1130, which puts the current age
					// 320 px from the left edge.
					int w = m_SplineChart03View.getWidth();
					int dpw = w/72;
					int dw = dpw*2+ scale_linearLayout.getWidth()/4;
					int dx = (int) ((dpw*(year*12+month+dpdday32)));					
					horiztal_srollview.smoothScrollTo(dx-dw*4/3 ,0);  //滚动到宝贝当前月龄的位置
				}
			});
        }
	}

	/**
	 * Sets the status line from the baby's age and the newest record at twList index 0. An age of
	 * 72 months or more, such as 6-0-0, gets the over-age text whatever twzt is; otherwise twzt 1
	 * means low, 2 means high and any other value means normal. A null or empty twList clears the
	 * text.
	 */
	private void updateRecord_text3() {
		if(m_BabyALLNowRspBean.twList != null && m_BabyALLNowRspBean.twList.size()!=0){
			String subdate = spliteString(m_BabyALLNowRspBean.bbnl, "-", "index", "back");
			int year = Integer.parseInt(spliteString(m_BabyALLNowRspBean.bbnl, "-", "index", "front"));
			int day = Integer.parseInt(spliteString(subdate,"-","index","back"));
			int month = Integer.parseInt(spliteString(subdate,"-","index","front"));
			double dpdday32 = day/30.0;
			double dx = year*12+month+dpdday32;
			if(dx >= 72){
				record_text3.setTextColor(getResources().getColor(R.color.ruler_line_view_color));
				record_text3.setText(R.string.height_weight_record_text3_age_morethan);
			}else if(m_BabyALLNowRspBean.twList.get(0).twzt == 1){
				record_text3.setTextColor(getResources().getColor(R.color.ruler_line_view_color));
				record_text3.setText(R.string.headcircum_record_text3_low);
			}else if(m_BabyALLNowRspBean.twList.get(0).twzt == 2){
				record_text3.setTextColor(getResources().getColor(R.color.ruler_line_view_color));
				record_text3.setText(R.string.headcircum_record_text3_high);
			}else{
				record_text3.setTextColor(getResources().getColor(R.color.height_weigth_records_normal));
				record_text3.setText(R.string.headcircum_record_text3_normal);
			}
		}else{
			record_text3.setText("");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on result code 4; any other result goes straight to the superclass.
		if(data!=null && resultCode == 4){
			if(m_BabyALLNowRspBean == null || m_SplineChart03View == null){
				return;
			}
			int babyIndex = data.getIntExtra("SEND_DATARECORDACTIVITY_INDEX",-1);
			if(babyIndex != 2){
				return;
			}
			float initData = data.getFloatExtra("SEND_DATARECORDACTIVITY_INIT_DATA",40f);
			String initDatatime = data.getStringExtra("SEND_DATARECORDACTIVITY_INIT_DATA_TIME");
			String result = data.getStringExtra("SEND_DATARECORDACTIVITY_INIT_BABY_AGE");
			// The new record comes back as JSON in the age extra and is parsed into a
			// head-circumference bean.
			BabyALLNowRspBean.BabyNowHeadCircumRspBean m_BabyNowHeadCircumRspBean = BaseBean.fromJson(result, BabyALLNowRspBean.BabyNowHeadCircumRspBean.class);
			// twList is kept with the latest age first; an empty list simply takes the record.
			if(m_BabyALLNowRspBean.twList.size()==0){
				m_BabyALLNowRspBean.twList.add(m_BabyNowHeadCircumRspBean);				
			}else{
				
				// When the list already has entries, a record without bbnl is not added.
				if(m_BabyNowHeadCircumRspBean.bbnl != null){
					// If the newest stored age is not earlier than the new one, the loop walks
					// down the list. An equal age replaces that entry, a gap between a later and
					// an earlier neighbour receives the record, and reaching the last entry with
					// no match appends it. Example: stored ages 2-0-0 and 1-0-0 with a new 1-6-0
					// insert at index 1.
					if(Comparison_date(m_BabyALLNowRspBean.twList.get(0).bbnl,m_BabyNowHeadCircumRspBean.bbnl)>=0){						
						for(int i =0; i<m_BabyALLNowRspBean.twList.size();i++){	
							if(i+1 >= m_BabyALLNowRspBean.twList.size()){
								if(Comparison_date(m_BabyALLNowRspBean.twList.get(i).bbnl,m_BabyNowHeadCircumRspBean.bbnl)==0){ //当前日期有记录
									m_BabyALLNowRspBean.twList.set(i, m_BabyNowHeadCircumRspBean);
									break;
								}else{ //当前日期没记录
									m_BabyALLNowRspBean.twList.add(m_BabyNowHeadCircumRspBean);
									break;
								}
							}else{
								if(Comparison_date(m_BabyALLNowRspBean.twList.get(i).bbnl,m_BabyNowHeadCircumRspBean.bbnl)==0){ //当前日期有记录
									m_BabyALLNowRspBean.twList.set(i, m_BabyNowHeadCircumRspBean);
									break;
								}else if(Comparison_date(m_BabyALLNowRspBean.twList.get(i).bbnl,m_BabyNowHeadCircumRspBean.bbnl)>0 && Comparison_date(m_BabyALLNowRspBean.twList.get(i+1).bbnl,m_BabyNowHeadCircumRspBean.bbnl)<0){
									m_BabyALLNowRspBean.twList.add(i+1,m_BabyNowHeadCircumRspBean);
									break;
								}		
							}			
						}
					}else{
						// A record later than every stored one goes to the front.
						m_BabyALLNowRspBean.twList.add(0, m_BabyNowHeadCircumRspBean);
					}
				}
			}
			if(m_BabyALLNowRspBean.twList.size()>0){  //更新列表
				// no_data is only visible on the list pane, so the first record replaces it with
				// the list.
				if(no_data.getVisibility()==View.VISIBLE){
					records.setVisibility(View.VISIBLE);
					no_data.setVisibility(View.GONE);
				}			
			}
			// The redraw carries the changed twList into the chart, the list and the status line.
			initdata();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Compares two year-month-day age strings field by field as integers and returns 1, -1 or 0.
	 * For example, 1-2-15 against 1-10-0 gives -1 because month 2 is less than 10, a result plain
	 * string comparison would not give.
	 */
	public static int  Comparison_date(String date1,String date2){  //后面的晚返回负值
		int dt=0;
		int num = 1;	
		String subdate1 = spliteString(date1, "-", "index", "back");
		int year1 = Integer.parseInt(spliteString(date1, "-", "index", "front"));
		int day1 = Integer.parseInt(spliteString(subdate1,"-","index","back"));
		int month1 = Integer.parseInt(spliteString(subdate1,"-","index","front"));		
		String subdate2 = spliteString(date2, "-", "index", "back");
		int year2 = Integer.parseInt(spliteString(date2, "-", "index", "front"));
		int day2 = Integer.parseInt(spliteString(subdate2,"-","index","back"));
		int month2 = Integer.parseInt(spliteString(subdate2,"-","index","front"));	
		
		if(year1 > year2){
			num = 1;
		}else if(year1 < year2){
			num = -1;
		}else if(month1 > month2){
			num = 1;
		}else if(month1 < month2){
			num = -1;
		}else if(day1 > day2){
			num = 1;
		}else if(day1 < day2){
			num = -1;
		}else{
			num = 0;
		}	
		dt = num;
		return dt;
	}
	/**
	 * Splits srcStr at the first occurrence of pattern for "index", or at the last for any other
	 * value, and returns the part before it for "front" or the part after it for any other value.
	 * "1-2-15" gives "1" as front and "2-15" as back. If pattern is absent, the result is an empty
	 * string.
	 */
	public static String spliteString(String srcStr, String pattern, String indexOrLast, String frontOrBack) {
		String result = "";
		int loc = -1;
		if (indexOrLast.equalsIgnoreCase("index")) {
			loc = srcStr.indexOf(pattern);
		} else {
			loc = srcStr.lastIndexOf(pattern);
		}
		if (frontOrBack.equalsIgnoreCase("front")) {
			if (loc != -1)
				result = srcStr.substring(0, loc);
		} else {
			if (loc != -1)
				result = srcStr.substring(loc + 1, srcStr.length());
		}

		return result;
	}

	@Override
	public void netResultSuccess(String result, int requestWhat) {
		super.netResultSuccess(result, requestWhat);
		// Deletion feedback is shown only for request code 35.
		if (requestWhat == 35) {
	
			ToastUtil.showToast(getActivity(), "删除成功");
		}
	}

	/**
	 * Both failure callbacks show the same delete-failed toast for request 35.
	 */
	@Override
	public void netResultFailedShow(String result, int requestWhat) {
		super.netResultFailedShow(result, requestWhat);
		if (requestWhat == 35) {
			ToastUtil.showToast(getActivity(), "删除失败");
		}
	}

	@Override
	public void netResultFailedNotShow(String result, int requestWhat) {
		super.netResultFailedNotShow(result, requestWhat);
		if (requestWhat == 35) {
			ToastUtil.showToast(getActivity(), "删除失败");
		}
	}

	/**
	 * Row adapter over twList entries. Each row shows the measurement date, the age, the value and
	 * the status; a tap opens the edit screen and a long press offers deletion.
	 */
	private class GoogleCardsAdapter extends
			ArrayAdapter<BabyALLNowRspBean.BabyNowHeadCircumRspBean> {

		private HeadCircumFragment mContext;

		public GoogleCardsAdapter(HeadCircumFragment context) {
			mContext = context;
		}
		
		public List<BabyALLNowRspBean.BabyNowHeadCircumRspBean> getItem(){
			return mItems;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			ViewHolder viewHolder;
			// Fresh rows are inflated and get a new ViewHolder; recycled rows reuse the holder
			// stored in their tag.
			if (null == convertView) {
				rowView = LayoutInflater.from(mContext.getActivity()).inflate(
						R.layout.listviews_baby_data_itme, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.babay_data_item1 = (TextView) rowView
						.findViewById(R.id.babay_data_item1);
				viewHolder.babay_data_item2 = (TextView) rowView
						.findViewById(R.id.babay_data_item2);
				viewHolder.babay_data_item3 = (TextView) rowView
						.findViewById(R.id.babay_data_item3);
				viewHolder.babay_data_item4 = (TextView) rowView
						.findViewById(R.id.babay_data_item4);

				viewHolder.deleteHolder = (ViewGroup) rowView
						.findViewById(R.id.holder);

				viewHolder.lineview1 = rowView.findViewById(R.id.lineview1);
				viewHolder.lineview2 = rowView.findViewById(R.id.lineview2);
				rowView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The last row shows lineview1 and every other row shows lineview2.
			if (position == mItems.size() - 1) {
				viewHolder.lineview1.setVisibility(View.VISIBLE);
				viewHolder.lineview2.setVisibility(View.GONE);
			} else {
				viewHolder.lineview1.setVisibility(View.GONE);
				viewHolder.lineview2.setVisibility(View.VISIBLE);
			}
			viewHolder.babay_data_item1.setText(mItems.get(position).clrqStr);

			viewHolder.deleteHolder
					.setBackgroundResource(R.drawable.system_seting_row_bk);
			// A tap opens the entry screen prefilled with this record's clrq and tw, under the
			// same index 2 used for a new record.
			viewHolder.deleteHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),DataRecordActivity.class);
					intent.putExtra("SEND_DATARECORDACTIVITY_INDEX", 2);
					intent.putExtra("SEND_DATARECORDACTIVITY_INIT_DATA_TIME", mItems.get(position).clrq);
					intent.putExtra("SEND_DATARECORDACTIVITY_INIT_DATA", Float.valueOf(mItems.get(position).tw+""));
					getActivity().startActivityForResult(intent,0);						
				}
			});
			String  date = spliteString(mItems.get(position).bbnl,"-","index","back");
			String year = spliteString(mItems.get(position).bbnl, "-", "index", "front");			
			String day = spliteString(date,"-","index","back");
			String month = spliteString(date,"-","index","front");	
			String strtem2 = "";
			// Zero parts are left out, so age 0-3-0 reads "3月".
			if(!year.equals("0")){
				strtem2 += year+"岁";
			}
			if(!month.equals("0")){
				strtem2 += month+"月";
			}
			if(!day.equals("0")){
				strtem2 += day+"天";
			}
            viewHolder.babay_data_item2.setText(strtem2);
			viewHolder.babay_data_item3.setText(mItems.get(position).tw + "");
			// twzt 1 is low, 2 is high and 3 is normal, matching the status line.
			if (mItems.get(position).twzt == 1) {
				viewHolder.babay_data_item4.setText("偏低");
				viewHolder.babay_data_item4.setTextColor(getResources().getColor(R.color.ruler_line_view_color));
			} else if (mItems.get(position).twzt == 2) {
				viewHolder.babay_data_item4.setText("偏高");
				viewHolder.babay_data_item4.setTextColor(getResources().getColor(R.color.ruler_line_view_color));
			} else if (mItems.get(position).twzt == 3) {
				viewHolder.babay_data_item4.setText("正常");
				viewHolder.babay_data_item4.setTextColor(getResources().getColor(R.color.black));
			}					

			viewHolder.deleteHolder
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext.getActivity());
							builder.setTitle("提示")
									.setMessage("是否删除此条记录")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// The delete request carries the user id, the token,
													// the main page's baby id, and the record's bbtzid
													// as bbtwid.
													DelBabyHeadCircumReBean m_DelBabyHeadCircumReBean = new DelBabyHeadCircumReBean();
													m_DelBabyHeadCircumReBean.yhid = Constants.m_user_infor.m_userifor
															.getyhid();
													m_DelBabyHeadCircumReBean.bbid = Constants.m_user_infor.bbidForMainPage;
													m_DelBabyHeadCircumReBean.token = Constants.m_user_infor.m_userifor
															.gettoken();
													m_DelBabyHeadCircumReBean.bbtwid = mItems
															.get(position).bbtzid;
													setMethod("https://app.example/service/bbsgtztw/deleteTw");
													PostData(
															new RequestBean(
																	m_DelBabyHeadCircumReBean
																			.toJsonString(),
																	this.getClass()
																			.getName(),
																	Constants.MARK_DEL_BABY_HEAD_CIRCUM),
															false);
													// Right after the request is posted, the row is
													// removed from the adapter and from twList at the
													// same position, without waiting for the reply; the
													// reply only triggers a toast in the net callbacks.
													mItems.remove(position);
													m_BabyALLNowRspBean.twList.remove(position);
													mGoogleCardsAdapter
															.notifyDataSetChanged();
													// When the list empties it switches to no_data, and
													// updateRecord_text3 then clears the status line.
													if(m_BabyALLNowRspBean.twList.size() == 0){
														records.setVisibility(View.GONE);
														no_data.setVisibility(View.VISIBLE);
													}
													updateRecord_text3();
												}
											})
									.setNegativeButton(
											"返回",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();
							return true;
						}
					});

			return rowView;
		}

		/**
		 * Caches the row's views so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			public ViewGroup deleteHolder;
			TextView babay_data_item1;
			TextView babay_data_item2;
			TextView babay_data_item3;
			TextView babay_data_item4;

			View lineview1;
			View lineview2;
		}
	}
}
