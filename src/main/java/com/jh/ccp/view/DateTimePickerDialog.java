/*
 * Alert dialog that wraps a DateTimePicker for choosing a start and end time of day. The
 * constructor seeds two TimeNoDisturbing holders from times stored per user in StoreUtils, and
 * picker change events overwrite those holders in place. When the confirm button is pressed, the
 * start and end holders are handed to whichever listeners are registered.
 */
package com.jh.ccp.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.TimeNoDisturbing;
import com.jh.ccp.utils.StoreUtils;
import com.pelmedor.commonlib.R;

public class DateTimePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {
	/**
	 * Holders for the start and end times, kept current by the picker listener and passed to
	 * callbacks.
	 */
	private TimeNoDisturbing mSextStart = new TimeNoDisturbing();
	private TimeNoDisturbing mTextEnd = new TimeNoDisturbing();

	private DateTimePicker mDateTimePicker;
	private OnDateTimeSetListenerStart mOnDateTimeSetListenerStart;
	private OnDateTimeSetListenerEnd mOnDateTimeSetListenerEnd;

	public interface OnDateTimeSetListenerStart {
		void OnDateTimeSetStart(AlertDialog dialog, TimeNoDisturbing date);
	}

	public interface OnDateTimeSetListenerEnd {
		void OnDateTimeSetEnd(AlertDialog dialog, TimeNoDisturbing date);
	}

	public DateTimePickerDialog(Context context) {
		super(context);
		String ownerid = OrgUserInfoDTO.getInstance().getUserId();
		// Stored times must look like "22:30", giving hour 22 and minute 30; a value without a
		// colon throws ArrayIndexOutOfBoundsException and a non-numeric part throws
		// NumberFormatException.
		String[] startTimes = StoreUtils.getInstance()
				.getStartTime(context, ownerid).split(":");
		int mStartHour = Integer.parseInt(startTimes[0]);
		int mStartMinute = Integer.parseInt(startTimes[1]);
		String[] endTimes = StoreUtils.getInstance()
				.getEndTime(context, ownerid).split(":");
		int mEndHour = Integer.parseInt(endTimes[0]);
		int mEndMinute = Integer.parseInt(endTimes[1]);
		mSextStart.setHour(mStartHour);
		mSextStart.setMinute(mStartMinute);
		mTextEnd.setHour(mEndHour);
		mTextEnd.setMinute(mEndMinute);
		// If the user confirms without the picker reporting a change, the listeners receive the
		// stored times read above.
		mDateTimePicker = new DateTimePicker(context);
		setView(mDateTimePicker);
		mDateTimePicker
				.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
					@Override
					public void onDateTimeChanged(DateTimePicker view,
							int startHour, int startMinute, int endHour,
							int endMinute) {
						// The same holder objects are mutated and passed on every confirm, so a
						// listener that keeps a reference sees later edits.
						mSextStart.setHour(startHour);
						mSextStart.setMinute(startMinute);
						mTextEnd.setHour(endHour);
						mTextEnd.setMinute(endMinute);
					}
				});
		setTitle(R.string.str_set_time);
		// Only the confirm button routes to onClick; the cancel button has a null listener and
		// just dismisses the dialog.
		setButton(context.getString(R.string.str_confirm), this);
		setButton2(context.getString(R.string.str_cancel),
				(DialogInterface.OnClickListener) null);
	}

	public void setOnDateTimeSetListenerStart(
			OnDateTimeSetListenerStart callBack) {
		mOnDateTimeSetListenerStart = callBack;
	}

	public void setOnDateTimeSetListenerEnd(OnDateTimeSetListenerEnd callBack) {
		mOnDateTimeSetListenerEnd = callBack;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {

		// exitFocus runs before either callback reads the holders.
		mDateTimePicker.exitFocus();
		// The start callback always runs before the end callback.
		if (mOnDateTimeSetListenerStart != null) {
			mOnDateTimeSetListenerStart.OnDateTimeSetStart(this, mSextStart);
		}
		// Each listener is checked on its own, so either may be left unset.
		if (mOnDateTimeSetListenerEnd != null) {
			mOnDateTimeSetListenerEnd.OnDateTimeSetEnd(this, mTextEnd);
		}

	}
}
