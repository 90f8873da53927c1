/*
 * Wraps a custom Dialog holding a DatePicker, limited to the parsed start and end times, and a
 * 24-hour TimePicker that is hidden until showSpecificTime(true). show sets both pickers from a
 * time string before opening the dialog. The OK button combines the two pickers into a Calendar
 * with seconds set to 0, formats it in the same pattern, passes it to the ResultHandler and closes
 * the dialog. Cancel only closes it. Each string passes through parse, which falls back to the
 * current time when the text does not match the pattern.
 */
package com.lanrefen.healson.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.elverix.htoh.nurse.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dialog picking a date (and with showSpecificTime(true) hour and minute) between a start and an
 * end time, all as "yyyy-MM-dd HH:mm".
 */
public class CustomDatePicker {

	public interface ResultHandler {
		/**
		 * Receives the picked time as "yyyy-MM-dd HH:mm".
		 */
		void handle(String time);
	}

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private final ResultHandler handler;
	private final Calendar startTime;
	private final Calendar endTime;
	private final Dialog dialog;
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
		this.handler = handler;
		startTime = parse(startDate);
		endTime = parse(endDate);

		dialog = new Dialog(context, R.style.custom_dialog);
		dialog.setContentView(R.layout.custom_date_picker);
		datePicker = (DatePicker) dialog.findViewById(R.id.dp_date);
		// The date wheel cannot move before startTime or after endTime.
		datePicker.setMinDate(startTime.getTimeInMillis());
		datePicker.setMaxDate(endTime.getTimeInMillis());
		timePicker = (TimePicker) dialog.findViewById(R.id.tp_time);
		timePicker.setIs24HourView(true);
		timePicker.setVisibility(View.GONE);

		dialog.findViewById(R.id.btn_picker_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_picker_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar time = Calendar.getInstance();
				time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
				CustomDatePicker.this.handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(time.getTime()));
				dialog.dismiss();
			}
		});
	}

	/** Shows the hour and minute wheels too. */
	public void showSpecificTime(boolean show) {
		timePicker.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setIsLoop(boolean isLoop) {
		// The wheels of DatePicker and TimePicker wrap around by themselves.
	}

	/** Opens the dialog at time ("yyyy-MM-dd HH:mm"). */
	public void show(String time) {
		Calendar c = parse(time);
		// The zero-based Calendar month is passed unchanged, because DatePicker also counts months
		// from 0.
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		dialog.show();
	}

	/**
	 * On a ParseException it returns the current time instead of failing.
	 */
	private static Calendar parse(String time) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c;
	}
}
