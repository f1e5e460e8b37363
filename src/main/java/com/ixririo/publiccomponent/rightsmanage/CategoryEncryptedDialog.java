/*
 * Decides whether a category needs a password before it opens, and shows a password dialog when it
 * does. A map of protected categories for the last logged-in user is loaded from the local
 * database. categoryDecryption and getCategoryEncryptedStatus read that map, while showEnterDialog
 * and onClick collect the input. isCorrectPassword compares the MD5 of the typed text with the
 * stored value and marks the category open in memory and in the database. The pending callback and
 * the dialog views live in fields, so only the most recent dialog's result is routed.
 */
package com.ixririo.publiccomponent.rightsmanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;
import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.db.EncryptedCategoryDBService;
import com.ixririo.publiccomponent.usermanage.UserInfo;
import com.ixririo.publiccomponent.usermanage.UserManager;
import com.pelmedor.commonlib.R;

import java.util.HashMap;

/**
 * Category 加密管理
 *
 */
public class CategoryEncryptedDialog implements View.OnClickListener {
	private static CategoryEncryptedDialog dialogView;
	private EncryptedCategoryDBService dbService;
	/**
	 * Maps category id to its entry. getIsOpen() 0 means still locked, and getValue() holds the
	 * hash compared against the typed password.
	 */
	private HashMap<String, EncryptedCategoryDTO> encMap;
	private AlertDialog dialog;
	private EditText et_dialog_password;
	private Button dialog_btn_ok,dialog_btn_cancel;
	/**
	 * Callback of the most recent dialog; a later categoryDecryption call that shows a dialog
	 * replaces it.
	 */
	private DecryptionCallBack onShowDialogCallback;
	
/**
 * The database service is built from the first context passed in, and the map is loaded at once.
 */
private CategoryEncryptedDialog(Context context) {
		
		dbService = new EncryptedCategoryDBService(context);
		
		initEncryptedCategorys();
	}
	
	public static synchronized CategoryEncryptedDialog getInstance(Context context){
		if(dialogView == null){
			dialogView = new CategoryEncryptedDialog(context);
		}
		return dialogView;
	}
	
 /**
  * 初始化加密的CategoryId列表
  */
public void initEncryptedCategorys() {
		
	encMap = dbService.getEncryptedCategorys(ILoginService.getIntance().getLastUserId());
		
		
	}

/**
 * 判断是否需要加密,如果加密弹出密码框,密码输入成功回调onOk(),密码输入错误或者点击对话框取消键,回调onError();
 * @param categoryId
 * @param callBack 密码输入正确或者无需输入密码时回调onOk(),密码输入错误或者点击对话框取消键时回调onError();
 */
public void categoryDecryption(Context context,String categoryId, DecryptionCallBack callBack){
	
	// A dialog is needed only when the id is in the map with isOpen 0. A null map, an empty id, an
	// unknown id or an entry already opened all go to the onOk branch.
	if(encMap != null && !TextUtils.isEmpty(categoryId)&&encMap.containsKey(categoryId)
			&&encMap.get(categoryId).getIsOpen()==0){
			
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
		// Users with the media-creation permission skip the password and succeed at once.
		if(userInfo != null && userInfo.ismMVPCreateMediaPermission()){
			if(callBack != null){
				callBack.onOk();
			}
		}else{
			// Stored before the dialog opens because onClick reports through this field, not
			// through a parameter.
			this.onShowDialogCallback = callBack;
			showEnterDialog(context,categoryId);//弹出输入密码对话框
		}
		
	}else{//匹配不到说明不需要输入密码,或者已经点开过,直接返回正确
		if(callBack != null){
			callBack.onOk();
		}
	}
}

/**
 * 获取加密状态
 * @param categoryId
 * @return
 */
public CategoryEncryptedStatus getCategoryEncryptedStatus(String categoryId){
	
	if(encMap != null && !TextUtils.isEmpty(categoryId)&&encMap.containsKey(categoryId)
			&&encMap.get(categoryId).getIsOpen()==0){
			
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			if(userInfo != null && userInfo.ismMVPCreateMediaPermission()){
				return CategoryEncryptedStatus.open;
			}else{
				return CategoryEncryptedStatus.lock;
			}
	}else if(encMap != null && !TextUtils.isEmpty(categoryId)&&encMap.containsKey(categoryId)){
		return CategoryEncryptedStatus.open;
	}else{//匹配不到说明不需要输入密码
		return CategoryEncryptedStatus.none;
	}
}

/**
 * 弹出密码输入对话框
 * 
 * */
private void showEnterDialog(Context context, String categoryId) {
	AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
	LinearLayout view = (LinearLayout) LinearLayout.inflate(context,R.layout.dialog_enter_password, null);
	et_dialog_password = (EditText) view.findViewById(R.id.et_dialog_password);
	dialog_btn_ok = (Button) view.findViewById(R.id.dialog_btn_ok);
	dialog_btn_cancel = (Button) view.findViewById(R.id.dialog_btn_cancel);

	// The category id travels on both buttons' tags, so onClick knows which entry to check.
	dialog_btn_ok.setTag(categoryId);
	dialog_btn_cancel.setTag(categoryId);
	dialog_btn_ok.setOnClickListener(this);
	dialog_btn_cancel.setOnClickListener(this);

	dialog = builder.create();
	dialog.setView(view, 0, 0, 0, 0);
	dialog.show();
	
	//设置对话框宽高
	DisplayMetrics dm = new DisplayMetrics();
    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	
    // context was cast to Activity just above, so callers must pass an Activity. Attributes are
    // changed after show(), centring the window at the dialog_enter_width dimension.
    WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
    wmlp.gravity = Gravity.CENTER;
    int width=(int)context.getApplicationContext().getResources().getDimension(R.dimen.dialog_enter_width);
    wmlp.width = width;
    dialog.getWindow().setAttributes(wmlp);
}
	
@Override
public void onClick(View v) {
	String categoryId = v.getTag().toString();
	
	if (v.getId() == R.id.dialog_btn_ok) {// 确定按钮,密码正确或者密码错误均会回调
		if (TextUtils.isEmpty(et_dialog_password.getText().toString().trim())) {
			Toast.makeText(AppSystem.getInstance().getContext(), AppSystem.getInstance().getContext().getString(R.string.dialog_input_password), Toast.LENGTH_SHORT).show();
			// An empty or whitespace-only entry only shows a toast and returns before dismiss, so
			// the dialog stays open and no callback fires.
			return;
		} else if (isCorrectPassword(categoryId)) {
			if(onShowDialogCallback != null){
				onShowDialogCallback.onOk();
			}
		} else{
			if(onShowDialogCallback != null){
				onShowDialogCallback.onError();
				et_dialog_password.setText("");
			}
		}
		
		// The dialog closes after both a correct and a wrong password, so a wrong entry ends with
		// onError rather than a retry.
		dialog.dismiss();
	} else if (v.getId() == R.id.dialog_btn_cancel) {// 取消按钮
		if(onShowDialogCallback != null){
			onShowDialogCallback.onError();
			et_dialog_password.setText("");
		}
		dialog.dismiss();
	}
}

// 判断密码是否正确
private boolean isCorrectPassword(String categoryId) {

	String password = et_dialog_password.getText().toString().trim();
	String md5Password=Md5Util.getMD5Str(password);
	// The text is trimmed before hashing, so leading or trailing spaces never count toward the
	// password.
	if (md5Password.equals(encMap.get(categoryId).getValue())) {
		
		encMap.get(categoryId).setIsOpen(1);//在内存中设置已打开
		// Saving the open state keeps the category unlocked after the map is reloaded from the
		// database.
		dbService.openEncryptedCategory(ILoginService.getIntance().getLastUserId(),categoryId);
		return true;
	} else {
		Toast.makeText(AppSystem.getInstance().getContext(), R.string.input_error_password, Toast.LENGTH_SHORT).show();
		return false;
	}

}

	/**
	 * 初始化所有加密的CategoryId列表和内存中所有分类的打开状态
	 */
	public void initCategoryPermissionPsw() {

		// Order matters: the stored states are reset first, then the map is reloaded so that
		// memory matches them.
		EncryptedCategoryDBService cService = new EncryptedCategoryDBService(AppSystem.getInstance().getContext());
		//修改数据库中所有加密分类的信息
		cService.initEncryptedCategoryStatus();
		//重新加载内存中所有加密分类的信息
		initEncryptedCategorys();
	}
	
	/**
	 * 密码输入结果回调
	 *
	 */
	public interface DecryptionCallBack{
		//密码输入成功
		void onOk();
		//密码输入错误,或者取消输入
		void onError();
	}
	
	/**
	 * Category加密状态
	 */
	public enum CategoryEncryptedStatus {
		none, lock, open //none:由于密码配置无需密码, lock:需要输入密码，但由于未输入正确密码无法打开,open:已经输入正确密码
	}
}
