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

	/** showTime false picks the date only and writes "yyyy-MM-dd", else "yyyy-MM-dd HH:mm". */
	public void dateTimePicKDialog(final TextView inputDate, final boolean showTime) {
		View view = activity.getLayoutInflater().inflate(R.layout.date_time_pick_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dp_date);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.tp_time);
		timePicker.setIs24HourView(true);
		timePicker.setVisibility(showTime ? View.VISIBLE : View.GONE);

		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(initDateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));

		new AlertDialog.Builder(activity).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String time = String.format(Locale.CHINA, "%04d-%02d-%02d", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth());
						if (showTime) {
							time += String.format(Locale.CHINA, " %02d:%02d", timePicker.getCurrentHour(),
									timePicker.getCurrentMinute());
						}
						inputDate.setText(time);
					}
				}).setNegativeButton("取消", null).show();
	}
}
