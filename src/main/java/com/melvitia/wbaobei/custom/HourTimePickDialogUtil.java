/*
 * Shows a 24-hour time picker in an alert dialog and writes the chosen time into a TextView as
 * HH:mm:ss. dateTimePicKDialog inflates the picker, registers this object as its listener, shows
 * the dialog and then seeds the picker through init. The seed comes from initTime, or is 08:00:00
 * when initTime is null, empty or has no colon. onTimeChanged keeps hourtime and mintime as
 * two-digit strings and resets seconds to "00". The positive button joins the three strings into
 * the output text.
 */
package com.melvitia.wbaobei.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvitia.wbaobei.R;

public class HourTimePickDialogUtil implements TimePicker.OnTimeChangedListener {
	private AlertDialog ad;
	private String hourtime;
	private String mintime;
	private String Scendtime;
	private Activity activity;
	private TimePicker timePicker;

	private String initTime;

	public HourTimePickDialogUtil(Activity activity, String initTime) {
		this.activity = activity;
		this.initTime = initTime;
	}

	public void init(TimePicker timePicker) {

		// A null or empty initTime falls back to 08:00:00.
		if (initTime == null || "".equals(initTime)) {
			hourtime = "08";
			mintime = "00";
			Scendtime = "00";
		} else {
			getCalendarByInintData(initTime);

		}

		// The hour and minute text becomes numbers here, for example "08" gives 8. Seconds stay
		// text only, because the picker has no seconds field.
		int hour = this.changeint(hourtime);
		int mintimetemp = this.changeint(mintime);

		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(mintimetemp);
		timePicker.setIs24HourView(true); 
	}
//====把字符串转化为数字
	private int changeint(String temp){
		if(temp.equals("00")){
			return 0;
			}
		else if(temp.equals("01")){
			return 1;
			}
		else if(temp.equals("02")){
			return 2;
			}
		else if(temp.equals("03")){
			return 3;
			}
		else if(temp.equals("04")){
			return 4;
			}
		else if(temp.equals("05")){
			return 5;
			}
		else if(temp.equals("06")){
			return 6;
			}
		else if(temp.equals("07")){
			return 7;
			}
		else if(temp.equals("08")){
			return 8;
		}
		else if(temp.equals("09")){
			return 9;
		}
		else {
			
			return Integer.parseInt(temp);
		}
	}

	public void dateTimePicKDialog(final TextView inputDate) {
		// The picker is inflated fresh on every call, so each dialog gets its own TimePicker.
		RelativeLayout dateTimeLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.common_hour_time, null);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		timePicker.setOnTimeChangedListener(HourTimePickDialogUtil.this);

		ad = new AlertDialog.Builder(activity).setTitle("设置提醒时间").setView(dateTimeLayout).setPositiveButton("设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Uses the strings last set by init or onTimeChanged; for example, picking 9:05
				// writes "09:05:00".
				inputDate.setText(hourtime + ":" + mintime + ":" + Scendtime);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();

		// Seeding runs after show(), on the picker that is now inside the dialog.
		init(timePicker);
	}

	/**
	 * 将初始时间 时:分:秒 拆分成时、分、秒，在初始化TimePicker时使用
	 * 
	 * @param initDateTime
	 *            初始时间字符串，如 20:12:00
	 */

	private void getCalendarByInintData(String initDateTime) {
		
		// Example: "20:12:00" gives date "12:00" and hour "20", then seconds "00" and minute "12".
		// Input without ':' falls back to 08:00:00; "20:12" gives seconds "00".
		if (initDateTime.indexOf(":") == -1) {
			hourtime = "08";
			mintime = "00";
			Scendtime = "00";
			return;
		}
		String date = spliteString(initDateTime, ":", "index", "back");
		hourtime = spliteString(initDateTime, ":", "index", "front");
		if (date.indexOf(":") == -1) {
			mintime = date;
			Scendtime = "00";
		} else {
			Scendtime=spliteString(date, ":", "index", "back");
			mintime = spliteString(date, ":", "index", "front");
		}
	}
	
	/**
	 * Splits srcStr at the first ("index") or last occurrence of pattern and returns the part
	 * before it ("front") or after it (anything else). For example, "20:12:00" with "index" and
	 * "front" gives "20". If pattern is absent, the result is "".
	 */
	public static String spliteString(String srcStr, String pattern, String indexOrLast, String frontOrBack){
		String result = "";
		int loc = -1;
		
		// Any value other than "index" (the case is ignored) selects the last occurrence.
		if (indexOrLast.equalsIgnoreCase("index")) {
			loc = srcStr.indexOf(pattern); // 取得字符串第一次出现的位置
		}else{
			loc = srcStr.lastIndexOf(pattern); // 取得字符串最后一次出现的位置
		}
		if (frontOrBack.equalsIgnoreCase("front")) {
			if (loc != -1 ) result = srcStr.substring(0, loc); // 截取子串
		} else {
			if (loc != -1 ) result = srcStr.substring(loc+1, srcStr.length()) ; // 截取子串
		}
		return result;
	}

	
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Values up to 9 get a leading zero, so 7 becomes "07" and the output keeps a fixed width.
		if(hourOfDay<=9){
			hourtime ="0"+ hourOfDay ;
		}else
		{
			hourtime =""+ hourOfDay ;
		}
		if(minute<=9){
			mintime ="0"+ minute ;
		}else
		{
			mintime =""+ minute ;
		}
		// The picker has no seconds field, so every change resets seconds to "00".
		Scendtime="00";
	}
	
}
