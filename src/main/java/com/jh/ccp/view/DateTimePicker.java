/*
 * Shows the user's stored start and end times in two 24-hour time pickers and, on any change in
 * either, hands all four values to one listener.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.StoreUtils;

/**
 * Two time pickers, the start and the end of a period of the day, showing the quiet hours stored for
 * the user; each change is reported with both times.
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
		String ownerid = OrgUserInfoDTO.getInstance().getUserId();
		// Stored times must read hour:minute; "22:30" gives hour 22 and minute 30, and any other
		// form throws while parsing here.
		String[] from = StoreUtils.getInstance().getStartTime(context, ownerid).split(":");
		String[] to = StoreUtils.getInstance().getEndTime(context, ownerid).split(":");
		start.setCurrentHour(Integer.parseInt(from[0]));
		start.setCurrentMinute(Integer.parseInt(from[1]));
		end.setCurrentHour(Integer.parseInt(to[0]));
		end.setCurrentMinute(Integer.parseInt(to[1]));
		// The listeners are added after the stored times are set, so loading those times reports
		// no change.
		start.setOnTimeChangedListener(this);
		end.setOnTimeChangedListener(this);
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (listener != null) {
			// Reads both pickers afresh rather than using the values passed in, so the listener
			// always gets the full period.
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
