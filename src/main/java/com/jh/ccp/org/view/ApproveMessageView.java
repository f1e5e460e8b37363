/*
 * Shows an approval button whose text, color, background and enabled state reflect a message's
 * review state. Tapping the enabled container opens a CheckAlertView dialog. The dialog's agree or
 * refuse choice is stored in the type field and passed to the registered IApproveCallback as AGREE
 * (1) or REFUSE (2). The constructors inflate the layout before any setter can run, so the view
 * fields are set by the time callers use them.
 */
package com.jh.ccp.org.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.ccp.org.utils.callback.IApproveCallback;
import com.pelmedor.commonlib.R;

/**
 * 对消息进行处理
 *
 */
public class ApproveMessageView extends RelativeLayout implements View.OnClickListener {
    /**
     * Codes passed to IApproveCallback.approveMessage; setApproveType also compares its argument
     * against AGREE and REFUSE.
     */
    private static final int AGREE = 1;
    private static final int REFUSE = 2;
    private static final int IGNORE = 3;
    private TextView tv_approve_view;
    private LinearLayout ll_approve_view;
    /**
     * Kept so later calls can inflate layouts and build the dialog after construction.
     */
    private Context context;
    /**
     * May stay null; callback(int) then drops the result without error.
     */
    private IApproveCallback callback;
    private PopupWindow popupWindow;
    /**获取回调函数*/
    public IApproveCallback getCallback() {
        return callback;
    }
    /**设置回调函数*/
    public void setCallback(IApproveCallback callback) {
        this.callback = callback;
    }

    public ApproveMessageView(Context context, AttributeSet attrs, int defStyle) {
        // The superclass must be built first, so initView can inflate into this view afterwards.
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public ApproveMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ApproveMessageView(Context context){
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Passing this as the root attaches the inflated children to this view, so findViewById on the
     * returned view finds them.
     */
    private void initView(){
        View view = View.inflate(context, R.layout.approve_view, this);
        ll_approve_view = (LinearLayout) view.findViewById(R.id.ll_approve_view);
        tv_approve_view = (TextView) view.findViewById(R.id.tv_approve_view);
        // Only the container listens for clicks, so onClick shows the dialog only for this id.
        ll_approve_view.setOnClickListener(this);
    }

    /**
     * 设置是否已进行了操作
     * @param type 2 待审核, 1 已同意, 0 已拒绝
     */
    public void setApproveType(int type,String name){
        // Value 2 (REFUSE) gives the enabled "审核" state: white text, the btn_disable_classic
        // background, and clicks allowed. For example, setApproveType(2, null) leaves the button
        // tappable.
        if(type == REFUSE){
            tv_approve_view.setText("审核");
            tv_approve_view.setTextColor(0xffffffff);
            ll_approve_view.setBackgroundResource(com.pelmedor.commonlib.R.drawable.btn_disable_classic);
            ll_approve_view.setEnabled(true);
        }else if(type == AGREE){
        	// Value 1 adds the name in parentheses when it is non-empty. For example, name "A"
        	// gives "已同意(A)". A null or empty name gives the bare label.
        	if(!TextUtils.isEmpty(name))
        		tv_approve_view.setText("已同意("+name+")");
        	else
        		tv_approve_view.setText("已同意");
            tv_approve_view.setTextColor(0xff888888);
            ll_approve_view.setBackgroundColor(Color.TRANSPARENT);
            // A finished state turns clicks off, so the dialog cannot reopen.
            ll_approve_view.setEnabled(false);
        }else if(type == 0){
        	if(!TextUtils.isEmpty(name))
        		tv_approve_view.setText("已拒绝("+name+")");
        	else
        		tv_approve_view.setText("已拒绝");
            tv_approve_view.setTextColor(0xff888888);
            ll_approve_view.setBackgroundColor(Color.TRANSPARENT);
            ll_approve_view.setEnabled(false);
        }
        // Runs for every type, including values that match no branch.
        tv_approve_view.setSelected(true);
    }

    /**
     * 设置显示按钮是否可以点击
     */
    public void setApproveViewEnable(boolean isClick) {
        // true disables the container and false enables it.
        if (isClick) {
            ll_approve_view.setEnabled(false);
        } else {
            ll_approve_view.setEnabled(true);
        }
    }

    private void invisibleIgnore(View view){
        view.findViewById(R.id.tv_approve_pop_ignore).setVisibility(View.GONE);
        view.findViewById(R.id.line2).setVisibility(View.GONE);
    }
    private void showPopupWindow(View anchor){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }else{
            View popView = View.inflate(context, R.layout.approve_pop, null);
            popupWindow = new PopupWindow(popView,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            popView.findViewById(R.id.tv_approve_pop_agree).setOnClickListener(this);
            popView.findViewById(R.id.tv_approve_pop_ignore).setOnClickListener(this);
            popView.findViewById(R.id.tv_approve_pop_refuse).setOnClickListener(this);
            invisibleIgnore(popView);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    private void callback(int type){
        if(callback != null){
            callback.approveMessage(type);
        }
    }
    /**
     * Holds the last choice made in the dialog, written just before callback(type).
     */
    private int type;
    @Override
    public void onClick(View v) {
    	if(v.getId() == R.id.ll_approve_view){
    		showDialog();
    	}
    }
    
    private void showDialog(){
    	// Each tap builds a new dialog, so no dialog state carries over between taps.
    	CheckAlertView dialogView = new CheckAlertView(context);
    	// Turns off the touch-outside cancel that CheckAlertView.init switches on, so only a
    	// choice or the back key closes it.
    	dialogView.setCanceledOnTouchOutside(false);
    	dialogView.setOnclicklistener(new CheckAlertView.IOnClickCheckView() {
			
			@Override
			public void refuse() {
				type = REFUSE;
				callback(type);
			}
			
			@Override
			public void agree() {
				type = AGREE;
				callback(type);
			}
		});
    	dialogView.show();
    }
    
    public void setApproveText(String res,int color){
    	// 0 selects white. Since 0 is also fully transparent black, callers cannot pass that color
    	// through here.
    	if(color == 0){
    		tv_approve_view.setTextColor(0xffffffff);
    	}else{
    		tv_approve_view.setTextColor(color);
    	}
    	
		// A null or empty string keeps the current text and changes only the color.
		if(!TextUtils.isEmpty(res)){
			tv_approve_view.setText(res);
		}
		tv_approve_view.setSelected(true);
    }
}
