/*
 * Builds and shows a confirm dialog for one PayReqDTO and turns the user's answer into one
 * callback call: onOk for the buy button, onCancel for the cancel button or for a back-key
 * dismissal. Nothing is kept between calls, so one instance can show the dialog again for another
 * item.
 */
package com.ixririo.publiccomponent.pay.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixririo.publiccomponent.pay.entity.PayReqDTO;
import com.pelmedor.commonlib.R;

/**
 * Tells the user that a story or category must be bought and what it costs (gold/1000 元); OK
 * goes on to the purchase, cancel or back stops there.
 */
public class PayPromptDialog {
	private Context context;
	private PayPromptDialogCallBack callBack;

	public PayPromptDialog(Context context, PayPromptDialogCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	/**
	 * The message resource gets three arguments in this order: file name, price turned into text,
	 * then gold. Where each appears depends on the pay_prompt_message string.
	 */
	public void showPayDialog(PayReqDTO dto) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.pay_prompt_title)
				.setMessage(context.getString(R.string.pay_prompt_message, dto.getFileName(),
						String.valueOf(dto.getFilePrice()), dto.getFileGold()))
				.setPositiveButton(R.string.str_buy_file, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.onOk();
					}
				})
				.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callBack.onCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// A back-key dismissal lands here rather than on a button, so the caller still
					// hears onCancel when no button was pressed.
					@Override
					public void onCancel(DialogInterface dialog) {
						callBack.onCancel();
					}
				})
				.show();
	}

	public interface PayPromptDialogCallBack {
		void onOk();

		void onCancel();
	}
}
