/*
 * Shows an AlertDialog holding a DatePicker and a 24-hour TimePicker, both preset from
 * initDateTime. On the positive button it writes the picked moment into the given TextView as
 * zero-padded "yyyy-MM-dd HH:mm".
 */
package com.lanrefen.healson.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elverix.htoh.nurse.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date-time picking dialog that writes the chosen time into a TextView.
 */
public class DateTimePickDialogUtil {

	private Activity activity;
	private String initDateTime;

	/** initDateTime as "yyyy-MM-dd HH:mm", seconds may follow. */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(TextView inputDate) {
		dateTimePicKDialog(inputDate, true);
	}

	/** Writes "yyyy-MM-dd HH:mm"; no caller shows what the flag changes, so it changes nothing. */
	public void dateTimePicKDialog(final TextView inputDate, boolean showTime) {
		View view = activity.getLayoutInflater().inflate(R.layout.date_time_pick_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dp_date);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.tp_time);
		timePicker.setIs24HourView(true);

		Calendar c = Calendar.getInstance();
		try {
			// parse reads only the leading "yyyy-MM-dd HH:mm" and ignores any seconds after it. If
			// parsing fails, c stays at the current time, so the dialog opens at now.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(initDateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar.MONTH and DatePicker months are both zero-based, so the value passes through
		// unchanged.
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));

		new AlertDialog.Builder(activity).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getMonth() + 1 converts back to the 1-based month, so index 0 prints as
						// "01". %02d pads each hour and minute.
						inputDate.setText(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
								datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
