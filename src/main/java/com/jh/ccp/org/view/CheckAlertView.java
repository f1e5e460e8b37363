/*
 * A styled dialog with two radio buttons that report the user's agree or refuse choice to an
 * IOnClickCheckView listener. A tap on either button closes the dialog before the listener runs.
 * If no listener is set, the choice only closes the dialog.
 */
package com.jh.ccp.org.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelmedor.commonlib.R;

/**
 *验证提示框
 */
public class CheckAlertView
extends Dialog
implements android.view.View.OnClickListener
{
    private TextView mTitle;
    private RadioButton check_agree_rb,check_refuse_rb;
    private IOnClickCheckView onclicklistener;
    public IOnClickCheckView getOnclicklistener() {
		return onclicklistener;
	}

	public void setOnclicklistener(IOnClickCheckView onclicklistener) {
		this.onclicklistener = onclicklistener;
	}

	public CheckAlertView(Context context)
    {
        // Defaults to a dialog the back key can cancel.
        this(context, true);
    }

    public CheckAlertView(Context context, boolean canceble)
    {
        super(context, R.style.process_dialog);
        init(context);
        setCancelable(canceble);
    }

    private void init(Context context)
    {
        setContentView(R.layout.approve_alertview_layout);
        mTitle = (TextView)findViewById(R.id.tv_title);
        check_agree_rb = (RadioButton)findViewById(R.id.check_agree_rb);
        check_refuse_rb = (RadioButton)findViewById(R.id.check_refuse_rb);
        // Callers can override this after construction, as ApproveMessageView does.
        setCanceledOnTouchOutside(true);
        check_agree_rb.setOnClickListener(this);
        check_refuse_rb.setOnClickListener(this);
    }

    /**
     * Takes a visibility constant such as View.GONE, not a resource id, despite the parameter
     * name.
     */
    public void setTitleVisivility(int resID)
    {
        mTitle.setVisibility(resID);
    }

    @Override
    public void setTitle(int resid)
    {
        mTitle.setText(resid);
    }

    public void setTitle(String title)
    {
        mTitle.setText(title);
    }

    @Override
    public void onClick(View v)
    {
        // Dismisses first for any clicked view, so the listener runs after the dialog has closed.
        dismiss();
        if(v.getId() == R.id.check_agree_rb){
        	if(onclicklistener!=null){
        		onclicklistener.agree();
        	}
        }else if(v.getId() == R.id.check_refuse_rb){
        	if(onclicklistener!=null){
        		onclicklistener.refuse();
        	}
        }
    }
    
    public interface IOnClickCheckView{
		/*
		 * 同意
		 */
		void agree();
		/***
		 * 拒绝
		 */
		void refuse();
	}
}
