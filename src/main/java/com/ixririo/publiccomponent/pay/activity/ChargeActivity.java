/*
 * Purchase screen for a single story or a whole category. It reads the pending request that
 * PayManager stored before starting it and shows the item's icon, name, price and gold cost. On
 * confirm it sends the hashed password to one of two charge APIs, chosen by whether the request is
 * for a category. On a successful reply it records the id in the local purchase database under the
 * logged-in user and asks PayManager to reload its cached maps. A progress dialog covers the
 * request and is dismissed through payHandler once the callback or the error path posts a message.
 */
package com.ixririo.publiccomponent.pay.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.util.Md5Util;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.ILoginService;
import com.ixririo.publiccomponent.activity.MVPBaseActivity;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.netbase.BasicResponse;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.pay.db.MyPaySSIDBServices;
import com.ixririo.publiccomponent.pay.entity.PayReqDTO;
import com.ixririo.publiccomponent.pay.net.ChargeCategoryAPI;
import com.ixririo.publiccomponent.pay.net.ChargeStoryAPI;
import com.ixririo.publiccomponent.photoload.PhotoManager;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.UrlHelpers;
import com.pelmedor.commonlib.R;

public class ChargeActivity extends MVPBaseActivity implements View.OnClickListener
{
	private TextView centerText;
	private ImageView letfImg;
	private LinearLayout rightArea;
	private ImageView ivIcon;
	private TextView tvName;
	private TextView tvPrice;
	private TextView tvGold;
	private EditText etPassword;
	private Button btnConfirm;
	private PayReqDTO payReqDTO;
	private int comeFrom;
	private MyPaySSIDBServices db;
	private ProgressDialog payDialog;
	
	/**
	 * Dismisses the buying dialog on the thread that created this activity. Both charge tasks post
	 * an empty message here when their callback ends, on success or failure, and also when
	 * building the request throws. That way every path that showed the dialog also hides it.
	 */
	private Handler payHandler = new Handler(){


		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(payDialog != null && payDialog.isShowing())
				payDialog.dismiss();
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		initView();
		initData();
	}
	
	/**
	 * Binds the top navigation bar and the purchase views, and hides the right-hand nav area. The
	 * progress dialog is created once here, so both charge tasks reuse the same instance.
	 */
	private void initView(){
		centerText = (TextView) findViewById(R.id.topnav_center_area_txt);
		letfImg =(ImageView) findViewById(R.id.topnav_left_area_img);
		letfImg.setOnClickListener(this);
		rightArea = (LinearLayout) findViewById(R.id.topnav_right_area);
		rightArea.setVisibility(View.INVISIBLE);
		
		ivIcon = (ImageView) findViewById(R.id.iv_story_icon);
		tvName = (TextView) findViewById(R.id.tv_story_name);
		tvPrice = (TextView) findViewById(R.id.tv_story_price);
		tvGold = (TextView) findViewById(R.id.tv_story_gold);
		etPassword = (EditText) findViewById(R.id.et_story_password);
		btnConfirm = (Button) findViewById(R.id.btn_story_confirm);
		btnConfirm.setOnClickListener(this);
		payDialog = new ProgressDialog(this);
		payDialog.setMessage(getResources().getString(R.string.str_buying));
		
	}
	
	private void initData(){
		if(getIntent() != null){
			// PayManager puts 1 here when the prompt came from a message flow and 0 otherwise; a
			// missing extra also reads as 0.
			comeFrom = getIntent().getIntExtra("comeFrom", 0);	
		}
		db = new MyPaySSIDBServices(this);
		// The request comes from the PayManager singleton rather than the intent, so
		// PayManager.ShowDialog must have stored it before this screen starts. When it is null,
		// the views keep their layout defaults.
		payReqDTO = PayManager.getInstance().getReqDTO();
		if(payReqDTO !=null){
			centerText.setText(getResources().getString(R.string.str_buy_file));
			String photoUri = UrlHelpers.getThumbImageUrl(payReqDTO.getIconUrl(),160,160,FileServicerType.mvpPic);
			PhotoManager.getInstance().loadPhoto(ivIcon, photoUri, PhotoManager.DefaultPhotoType.storyPhoto, PhotoManager.PhotoShapeType.quadrate);
			tvName.setText(payReqDTO.getFileName());
			// PayManager sets the price to gold divided by 1000, so a cost of 2500 gold shows as
			// 2.5元.
			tvPrice.setText(payReqDTO.getFilePrice()+"元");
			// The gold cost is boxed as a Long, so the resource's placeholder has to accept an
			// integer value.
			String goldText = String.format(this.getResources().getString(R.string.str_buy_gold_text), Long.valueOf(payReqDTO.getFileGold()));
			tvGold.setText(goldText);
		}
		
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.btn_story_confirm){
			String password = etPassword.getText().toString();
			// An empty password shows a prompt and sends nothing. Otherwise isSpecial picks
			// between the category and the single-story charge endpoint, and both are given the
			// request id and its gold cost.
			if(!TextUtils.isEmpty(password)){
				if(payReqDTO.isSpecial()){
					takeChargeCategoryTask(password,payReqDTO.getId(),payReqDTO.getFileGold());
					
				}
				else{
					takeChargeStoryTask(password,payReqDTO.getId(),payReqDTO.getFileGold());
				}
			}else{
				showToast(getResources().getString(R.string.str_buy_password_prompt));
			}
			
			
		}else if(v.getId() == R.id.topnav_left_area_img){
			onBackPressed();
		}
	}
	
	private void takeChargeStoryTask(String password,final String storyId,double costGold){
		payDialog.show();
		try
		{
			// The password is passed through Md5Util.toMD5 before it goes into the request object.
			ChargeStoryAPI api = new ChargeStoryAPI(Md5Util.toMD5(password), storyId, costGold);
			BBStoryHttpResponseHandler httpResHandler = new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback()
			{
				@Override
				public void onRemoteApiFinish(BasicResponse resObj, String errMessage)
				{
					ChargeStoryAPI.ChargeStoryResponse response = (ChargeStoryAPI.ChargeStoryResponse)resObj;
					// On a true status, the story id is saved locally and PayManager reloads its
					// maps, so later price checks see the story as bought. On failure, the
					// server's message, if it has one, is added after a colon to the failure text.
					if(response!=null && response.getStatus()){
						updataPayDB(storyId);
						PayManager.getInstance().refreshCache();
						
					}else{
						showToast(getResources().getString(R.string.str_buy_fail)+((response == null || TextUtils.isEmpty(response.getMessage()))?"":":"+response.getMessage()));
						
					}
					payHandler.sendEmptyMessage(0);
				}
			});
			BBStoryRestClient.execute(api);
			
		}
		catch (Exception e)
		{
			// Any exception while building or sending the request is reported as a plain failure,
			// and the dialog is dismissed here as well.
			e.printStackTrace();
			payHandler.sendEmptyMessage(0);
			showToast(getResources().getString(R.string.str_buy_fail));
	
		}
	}
	private void startToBuyList(int charedStoryId,String storyType){
	}
	
	/**
	 * Same flow as the story task, but against the category endpoint. On success it also shows a
	 * toast, which the story path does not.
	 */
	private void takeChargeCategoryTask(String password,final String categoryId,double costGold){
		payDialog.show();
		try
		{
			ChargeCategoryAPI api = new ChargeCategoryAPI(Md5Util.toMD5(password), categoryId, costGold);
			BBStoryHttpResponseHandler httpResHandler = new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback()
			{
				@Override
				public void onRemoteApiFinish(BasicResponse resObj, String errMessage)
				{
					ChargeCategoryAPI.ChargeCategoryResponse response = (ChargeCategoryAPI.ChargeCategoryResponse)resObj;
					if(response!=null && response.getStatus()){
						updataPayDB(categoryId);
						PayManager.getInstance().refreshCache();
						showToast(getResources().getString(R.string.str_buy_success));
					}else{
						showToast((getResources().getString(R.string.str_buy_fail)+((response == null || TextUtils.isEmpty(response.getMessage()))?"":":"+response.getMessage())));
						
					}
					payHandler.sendEmptyMessage(0);
				}
			});
			BBStoryRestClient.execute(api);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			payHandler.sendEmptyMessage(0);
			showToast(getResources().getString(R.string.str_buy_fail));
	
		}
		
	}
	
	/**
	 * Creates the database helper if it is missing and ignores an empty id. The id is stored under
	 * the current login user, in the special or the story table according to the request's
	 * isSpecial flag, which is the same flag that chose the endpoint.
	 */
	private void updataPayDB(String id){
		if(db == null)
			db = new MyPaySSIDBServices(this);
		if(TextUtils.isEmpty(id)){
			return;
		}
		String userId =ILoginService.getIntance().getLoginUserId();
		if(payReqDTO.isSpecial())
			db.inserSpecailIds(userId, id);
		else
			db.inserStoryIds(userId, id);
			
	}

	@Override
	public void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed()
	{
		if(comeFrom == 1){
		}
		
		finish();
		super.onBackPressed();
	}
	
	
}
