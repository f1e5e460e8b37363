package com.jh.ccp.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * Two time pickers, the start and the end of a period of the day; each change is reported with
 * both times.
 */
public class DateTimePicker extends LinearLayout implements TimePicker.OnTimeChangedListener {
	private final TimePicker start;
	private final TimePicker end;
	private OnDateTimeChangedListener listener;

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DateTimePicker view, int startHour, int startMinute, int endHour, int endMinute);
	}

	public DateTimePicker(Context context) {
		super(context);
		setOrientation(VERTICAL);
		start = new TimePicker(context);
		end = new TimePicker(context);
		start.setIs24HourView(true);
		end.setIs24HourView(true);
		addView(start);
		addView(end);
		start.setOnTimeChangedListener(this);
		end.setOnTimeChangedListener(this);
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (listener != null) {
			listener.onDateTimeChanged(this, start.getCurrentHour(), start.getCurrentMinute(), end.getCurrentHour(),
					end.getCurrentMinute());
		}
	}

	/**
	 * Takes the focus off the pickers, so that a time being typed is committed.
	 */
	public void exitFocus() {
		start.clearFocus();
		end.clearFocus();
	}
}
