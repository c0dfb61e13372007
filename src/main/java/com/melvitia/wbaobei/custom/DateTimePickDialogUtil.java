package com.melvitia.wbaobei.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.wbaobei.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows a date picker in an alert dialog. 设置 writes yyyy-MM-dd into the TextView and replaces
 * the caller's StringBuilder with it; a second TextView, when given, gets the weekday from
 * week_array. The picker starts at the builder's date, or today when it holds none.
 * flag false: dates after today cannot be picked (birthdays, past records); true: any date.
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener {
	private AlertDialog ad;
	private String dateTime;
	private Activity activity;
	private DatePicker datePicker;
	private StringBuilder initDateTime;
	private boolean flag;
	private final Calendar calendar = Calendar.getInstance();
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public DateTimePickDialogUtil(Activity activity, StringBuilder initDateTime, boolean flag) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.flag = flag;
	}

	public void init(DatePicker datePicker) {
		calendar.setTimeInMillis(System.currentTimeMillis());
		if (initDateTime != null && initDateTime.length() > 0) {
			try {
				calendar.setTime(sdf.parse(initDateTime.toString()));
			} catch (ParseException e) {
				// 不是日期格式时从今天开始
			}
		}
		if (!flag) {
			datePicker.setMaxDate(System.currentTimeMillis());
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		// 超出范围的初始日期已被picker调整，按picker实际显示的日期
		onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
	}

	public void dateTimePicKDialog(final TextView inputDate) {
		dateTimePicKDialog(inputDate, null);
	}

	public void dateTimePicKDialog(final TextView inputDate, final TextView inputWeek) {
		RelativeLayout dateTimeLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		init(datePicker);

		ad = new AlertDialog.Builder(activity).setTitle("设置日期").setView(dateTimeLayout).setPositiveButton("设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				inputDate.setText(dateTime);
				initDateTime.setLength(0);
				initDateTime.append(dateTime);
				if (inputWeek != null) {
					String[] week = activity.getResources().getStringArray(R.array.week_array);
					inputWeek.setText(week[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		calendar.set(year, monthOfYear, dayOfMonth);
		dateTime = sdf.format(calendar.getTime());
	}
}
