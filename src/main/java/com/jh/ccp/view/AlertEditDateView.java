/*
 * Dialog that lets the user edit a start and end time as four numeric fields (start hour, start
 * minute, end hour, end minute). Construction inflates the layout, themes the field backgrounds
 * through ThemeUtils and wires the two buttons to onClick. Callers fill the fields with
 * setContent, read them back as trimmed strings, and get a callback from whichever of the confirm
 * or cancel listeners they registered.
 */
package com.jh.ccp.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.ccp.utils.ThemeUtils;
import com.pelmedor.commonlib.R;

public class AlertEditDateView extends Dialog implements
        android.view.View.OnClickListener {

    private TextView mOk;
    private TextView mCancel;
    private TextView mTitle;
    private EditText mStartHour;
    private EditText mStartMin;
    private EditText mEndHour;
    private EditText mEndMin;


    /**
     * Both listeners are DialogInterface click listeners and may stay null.
     */
    private OnClickListener okListener;
    private OnClickListener cancelListener;

    public AlertEditDateView(Context context) {
        // Defaults to a cancelable dialog.
        this(context, true);
    }

    public AlertEditDateView(Context context, boolean isCancelable) {
        super(context, R.style.process_dialog);
        init(context);
        setCancelable(isCancelable);
    }

    private void init(Context context) {
        // The layout must be set before any findViewById call, or each lookup returns null.
        setContentView(R.layout.view_alert_edit_date_layout);
        mTitle=(TextView)findViewById(R.id.tv_title);
        mStartHour = (EditText) findViewById(R.id.et_content_starthour);
        mStartMin = (EditText) findViewById(R.id.et_content_startmin);
        mEndHour = (EditText) findViewById(R.id.et_content_endhour);
        mEndMin = (EditText) findViewById(R.id.et_content_endmin);
        // The numeric keyboard limits characters but not ranges, so values such as 25 or 99 are
        // still accepted.
        mStartHour.setInputType(InputType.TYPE_CLASS_NUMBER);
        mStartMin.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEndHour.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEndMin.setInputType(InputType.TYPE_CLASS_NUMBER);
        // With theme index 2 this is input_bar_bg_green; an index outside 1 to 3 keeps
        // input_bar_bg_active.
        int resid = ThemeUtils.getThemeDrawable(R.drawable.input_bar_bg_active,getContext());
        mStartHour.setBackgroundResource(resid);
        mStartMin.setBackgroundResource(resid);
        mEndHour.setBackgroundResource(resid);
        mEndMin.setBackgroundResource(resid);
        mOk = (TextView) findViewById(R.id.tv_ok);
        mCancel = (TextView) findViewById(R.id.tv_cancel);
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // The constructor calls setCancelable after init, so that setting is applied last.
        this.setCanceledOnTouchOutside(true);
    }

    public void setTitleVisivility(int id) {
        mTitle.setVisibility(id);
    }

    /**
     * content is a string resource id, not a number: setText(int) loads that resource, so the same
     * text goes into all four fields.
     */
    public void setContent(int content) {
        mStartHour.setText(content);
        // Moves the cursor to the end of the new text.
        mStartHour.setSelection(mStartHour.getText().toString().length());
        mStartMin.setText(content);
        mStartMin.setSelection(mStartMin.getText().toString().length());
        mEndHour.setText(content);
        mEndHour.setSelection(mEndHour.getText().toString().length());
        mEndMin.setText(content);
        mEndMin.setSelection(mEndMin.getText().toString().length());
    }
    
    public void setContent(String  startHour , String startMin , String endHour , String endMin) {
        mStartHour.setText(startHour);
        mStartHour.setSelection(mStartHour.getText().toString().length());
        mStartMin.setText(startMin);
        mStartMin.setSelection(mStartMin.getText().toString().length());
        mEndHour.setText(endHour);
        mEndHour.setSelection(mEndHour.getText().toString().length());
        mEndMin.setText(endMin);
        mEndMin.setSelection(mEndMin.getText().toString().length());
    }

    public String getStartHourText() {
        // Returns an empty string for a blank field; parsing into a number is left to the caller.
        return mStartHour.getText().toString().trim();
    }
    
    public String getStartMinText() {
        return mStartMin.getText().toString().trim();
    }
    
    public String getEndHourText() {
        return mEndHour.getText().toString().trim();
    }
    public String getEndMinText() {
        return mEndMin.getText().toString().trim();
    }

    @Override
    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setOnConfirmListener(OnClickListener onConfirmListener) {
        this.okListener = onConfirmListener;
    }

    /**
     * This overload stores a click listener for the cancel button only; it is separate from
     * Dialog's own cancel listener and is not called on back press or an outside touch.
     */
    public void setOnCancelListener(OnClickListener onCancelListener) {
        this.cancelListener = onCancelListener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, and the which argument is 0 for
        // confirm and 1 for cancel rather than the DialogInterface.BUTTON_ constants.
        dismiss();
        if (v == mOk) {
            if (okListener != null) {
            	okListener.onClick(this, 0);
            }
        } else if (v == mCancel) {
        	if(cancelListener != null){
        		cancelListener.onClick(this, 1);
        	}
        }
    }

}
