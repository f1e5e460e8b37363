/*
 * Shows a menu of add-to, edit, share, delete and cancel buttons and forwards each tap to a
 * ButtonClickDeal callback. Callers choose which buttons show through the control methods, and the
 * share button starts hidden.
 */
package com.ixririo.mystorys.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelmedor.commonlib.R;

/**
 * 取消、编辑、移动到、共享、删除的dialog
 * 
 */
public class StoryOperateDialog extends Dialog implements View.OnClickListener {

	/** 激励添加到自定义播放列表 */
	private Button addToButton;

	/** 编辑 */
	private Button editButton;

	/** 分享按钮 */
	private Button shareButton;

	/** 删除 */
	private Button deleteButton;

	/** 取消 */
	private Button cancleButton;

	/**
	 * Receives the button taps; while it is null, taps do nothing.
	 */
	private ButtonClickDeal buttonClickDeal;

	public StoryOperateDialog(Context context) {
		this(context, R.style.dialog_style);
	}

	public StoryOperateDialog(Context context, int id) {
		super(context, id);
		setCancelable(true);
		setContentView(R.layout.dialog_story_operate);
		// The window fills the width and wraps its content in height.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		addToButton = (Button) findViewById(R.id.story_operate_add);
		shareButton = (Button) findViewById(R.id.story_operate_share);
		editButton = (Button) findViewById(R.id.story_operate_edit);
		deleteButton = (Button) findViewById(R.id.story_operate_delete);
		cancleButton = (Button) findViewById(R.id.story_operate_cancle);

		addToButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cancleButton.setOnClickListener(this);

		// Share starts hidden; only controlShareButtonShow(true) makes it visible.
		shareButton.setVisibility(View.GONE);
	}

	public void setButtonClickDeal(ButtonClickDeal buttonClickDeal) {
		this.buttonClickDeal = buttonClickDeal;
	}

	/**
	 * 控制移动到按钮是否显示
	 * 
	 * @param isShow
	 */
	public void controlAddToButtonShow(boolean isShow) {
		// Only addToButton is null-checked. The backgrounds change with it: edit gets the top
		// background when add-to is hidden and the middle one when it shows, and delete always
		// gets the bottom one.
		if (addToButton != null) {
			addToButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
			deleteButton.setBackgroundResource(R.drawable.dialog_bg_bottom_selector);
			editButton.setBackgroundResource(isShow ? R.drawable.dialog_bg_midue_selector
					: R.drawable.dialog_bg_top_selector);
		}
	}

	/**
	 * 控制移分享按钮是否显示
	 * 
	 * @param isShow
	 */
	public void controlShareButtonShow(boolean isShow) {
		if (shareButton != null) {
			shareButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 控制编辑按钮是否显示
	 * 
	 * @param isShow
	 */
	public void controlEditButtonShow(boolean isShow) {
		if (editButton != null) {
			editButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 控制删除按钮是否显示
	 * 
	 * @param isShow
	 */
	public void controlDeleteButtonShow(boolean isShow) {
		if (deleteButton != null) {
			deleteButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * One method per button. onClick never dismisses the dialog, so each implementation decides
	 * whether to close it.
	 */
	public interface ButtonClickDeal {
		void addTo();

		void edit();

		void share();

		void delete();

		void cancle();
	}

	@Override
	public void onClick(View v) {
		// Taps are dispatched by view id, so each button reaches exactly one callback method.
		if (buttonClickDeal != null) {
			if (v.getId() == R.id.story_operate_add) {
				buttonClickDeal.addTo();
			} else if (v.getId() == R.id.story_operate_edit) {
				buttonClickDeal.edit();
			} else if (v.getId() == R.id.story_operate_share) {
				buttonClickDeal.share();// 分享
			} else if (v.getId() == R.id.story_operate_delete) {
				buttonClickDeal.delete(); // 删除

			} else if (v.getId() == R.id.story_operate_cancle) {
				buttonClickDeal.cancle();
			}
		}
	}

}
