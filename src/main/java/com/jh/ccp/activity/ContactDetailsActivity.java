/*
 * Shows one contact's details, either as a full profile or as a received business card, and offers
 * actions to text, call, chat, view the avatar or album and save the contact to the phone. The
 * "contact_details" extra chooses the layout in onCreate; initView then binds the views, and
 * initData loads the user and fills them in. Menu clicks change the star flag only in memory, and
 * onPause writes it to the local database and broadcasts it. Card mode leaves the profile-only
 * views (department, album, company phone, chat button) null, so later code guards or skips them.
 */
package com.jh.ccp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseToastV;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.DeptInfoDao;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.CCPUtil;
import com.jh.ccp.utils.ContactCommUtil;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.NativeImageLoader;
import com.jh.ccp.view.HeaderView;
import com.jh.util.DensityUtil;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**用户详情页面
 *
 */
public class ContactDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extras kept for initData; null when the activity is started with no extras, in which
     * case no layout is set and nothing else runs.
     */
    private Bundle bundle=null;
    private HeaderView head;
    private ImageView btnSMS;// 发送短信
    private ImageView btnPhone;// 拨打个人号码
    private ImageView btnTelPhone;// 拨打单位号码
    private ImageView mPhotoOne;// 第一张分享的照片
    private ImageView mPhotoTwo;// 第二张分享的照片
    private ImageView mPhotoThree;// 第三张分享的照片
    private ImageView iconStar;// star mark
    private Button btnSendMsg;// 发消息
    private Button btnSaveContact;// 保存通讯录
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvTelPhone;
    private TextView tvSignature;// 个性签名
    private TextView tvDuty;
    private TextView tvDept;
    private TextView tvEmail;
    private View mPersonalPhoto;// 个人相册相关的控件
    /**
     * Replaced in onCreate by the "contact_details" extra; "contact_details_card" means card mode,
     * "contact_details_id" means load by id, and any other non-empty value shows the full layout
     * from a serialized bean.
     */
    private String showType = "contact_details_id"; // 区分是正常显示用户详情还是显示名片的信息。
    private UserInfoDTO user = null; // 保存得到的用户对象
    /**
     * Read only in card mode; true hides the save button when the card was sent by the current
     * user.
     */
    private boolean mIsMySelfSendCard = false;
    /**
     * Working copy of the star flag, 1 for starred; it is compared with the user's stored value in
     * onPause to decide whether to persist.
     */
    private int starMark = 0;
    /**
     * The star toggle menu item, kept so its title can flip between add and cancel after each
     * click.
     */
    private MenuItem mMenuItem;
    /**
     * Current user's id, read once when the activity is constructed and used to decide whether
     * phone numbers are masked.
     */
    private String mOwnerid = OrgUserInfoDTO.getInstance().getUserId();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(getString(R.string.str_details_info));
        bundle = getIntent().getExtras();
        if (bundle != null) {
            showType = bundle.getString("contact_details");
            // A missing or empty mode stops here with no content view, so initView and the click
            // handlers are never set up.
            if (TextUtils.isEmpty(showType)) {
                return;
            }
            if (showType.equals("contact_details_card")) {
                setContentView(R.layout.activity_card_details);
                // Defaults to false when the extra is absent.
                mIsMySelfSendCard = bundle.getBoolean("contact_myself_send", false);
            } else {
                setContentView(R.layout.activity_contact_details);
            }
            initView();
        }
        
    }

    private void initView() {
        head = (HeaderView) findViewById(R.id.header_view);
        tvName = (TextView) findViewById(R.id.tv_user_name);
        btnSaveContact = (Button) findViewById(R.id.btn_save_contact);
        btnSMS = (ImageView) findViewById(R.id.btn_sms);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        btnPhone = (ImageView) findViewById(R.id.btn_phone);
        
        // These views exist only in the full layout; in card mode the fields stay null and the
        // later null checks and mode checks depend on that.
        if (!showType.equals("contact_details_card")) {
            tvDept = (TextView) findViewById(R.id.tv_department);
            tvDuty = (TextView) findViewById(R.id.tv_duty);
            tvSignature = (TextView) findViewById(R.id.tv_signature);
            iconStar = (ImageView) findViewById(R.id.icon_star);
            // Invisible rather than gone, so the layout keeps its space and initData or the menu
            // can reveal it.
            iconStar.setVisibility(View.INVISIBLE);
            
            mPersonalPhoto = findViewById(R.id.lin_my_photo);
            mPhotoOne = (ImageView) findViewById(R.id.img_photo_one);
            mPhotoOne.setScaleType(ImageView.ScaleType.CENTER_CROP); //显示裁剪后的图片
            mPhotoTwo = (ImageView) findViewById(R.id.img_photo_two);
            mPhotoTwo.setScaleType(ImageView.ScaleType.CENTER_CROP); //显示裁剪后的图片
            mPhotoThree = (ImageView) findViewById(R.id.img_photo_three);
            mPhotoThree.setScaleType(ImageView.ScaleType.CENTER_CROP); //显示裁剪后的图片

            tvTelPhone = (TextView) findViewById(R.id.tv_tel_phone);
            btnTelPhone = (ImageView) findViewById(R.id.btn_tel_phone);
            tvEmail = (TextView) findViewById(R.id.tv_email);
            btnSendMsg = (Button) findViewById(R.id.btn_send_msg);

            mPersonalPhoto.setOnClickListener(this);
            btnSendMsg.setOnClickListener(this);
            btnTelPhone.setOnClickListener(this);
        }

        btnSMS.setOnClickListener(this);
        btnPhone.setOnClickListener(this);
        btnSaveContact.setOnClickListener(this);
        // Header clicks open the avatar viewer; onClick ignores them when there is no header icon.
        head.setOnClickListener(this);
        initData();
    }
    

    private void initData() {
        if (showType.equals("contact_details_id")) {
            // 此种情况下数据从本地库获取
            String userID = bundle.getString("contact_details_id");
            user = UserInfoDao.getInstance(mContext).getUserInfo(userID);
        } else {
            // Card and other modes pass the whole UserInfoDTO as a Serializable under
            // "contact_details_bean".
            user = (UserInfoDTO) bundle.getSerializable("contact_details_bean");
        }
        if (user != null) {
            starMark = user.getStarMark();
            // iconStar is null in card mode, so the star is shown only on the full profile.
            if(starMark == 1 && iconStar != null){
                iconStar.setVisibility(View.VISIBLE);
            }
            setContactDetailData();
            hideMySelfView();
        } else {
            showToast(R.string.str_contact_no_data);
            // Closing here means onCreateOptionsMenu and onPause see a null user and skip their
            // work.
            finish();
        }
    }
    /** 
     * 加载个人相册
     */
    private void loadPersonalPhoto() {
        // Fetches the user's latest shared pictures and fills up to three thumbnails, hiding the
        // slots that have no picture.
        List<String> imgs = NoticeMainDao.getInstance(mContext).getPicLastForUser(user.getUserId());
        switch (imgs.size()) {

        case 0:
            mPhotoOne.setVisibility(View.GONE);
            mPhotoTwo.setVisibility(View.GONE);
            mPhotoThree.setVisibility(View.GONE);
            break;
        case 1:
            ImageLoader.getInstance(mContext).DisplayImage(imgs.get(0), mPhotoOne);
            mPhotoTwo.setVisibility(View.GONE);
            mPhotoThree.setVisibility(View.GONE);
            break;
        case 2:
            ImageLoader.getInstance(mContext).DisplayImage(imgs.get(0), mPhotoOne);
            ImageLoader.getInstance(mContext).DisplayImage(imgs.get(1), mPhotoTwo);
            mPhotoThree.setVisibility(View.GONE);
            break;
        // Three or more pictures: only the first three are shown, and any extras are ignored.
        default:
            ImageLoader.getInstance(mContext).DisplayImage(imgs.get(0), mPhotoOne);
            ImageLoader.getInstance(mContext).DisplayImage(imgs.get(1), mPhotoTwo);
            ImageLoader.getInstance(mContext).DisplayImage(imgs.get(2), mPhotoThree);
            break;
        }
    }

    /** 
     * 设置好友信息 
     */
    private void setContactDetailData(){
        
        // With no icon and no real name a default picture on a transparent background is used;
        // otherwise HeaderView gets the icon and display name.
        if(TextUtils.isEmpty(user.getHeaderIcon())){
            if (TextUtils.isEmpty(user.getRealName())) {
                head.setImageResource(R.drawable.ic_contact_picture);
                head.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            }else{
                head.setImageResource(user.getHeaderIcon(), user.getName());
            }
        }else{
            head.setImageResource(user.getHeaderIcon(), user.getName());
        }

        tvName.setText(user.getName());
        // In card mode the number shown is always the raw value set here; the masking below
        // applies only to the full profile.
        tvPhone.setText(user.getTelPhone());
        if (!showType.equals("contact_details_card")) {
            loadPersonalPhoto();
            // The department name is looked up by id from the local department table, not taken
            // from the DTO.
            tvDept.setText(DeptInfoDao.getInstance(mContext).getDeptInfoName(user.getDeptId()));
            // The gender string is compared with localized male and female resources; any other
            // non-empty value leaves the compound drawables as they were.
            if(!TextUtils.isEmpty(user.getGender())){
                if(user.getGender().equals(getResources().getString(R.string.str_sex_male))){
                    tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.male, 0);
                }else if(user.getGender().equals(getResources().getString(R.string.str_sex_female))){
                    tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.female, 0);
                }
            }else{
                tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            tvDuty.setText(user.getPositionName());
            // A number is masked only if its visibility is 0, it belongs to someone else and it is
            // not empty; for example, visibility 0 with "13800000000" on another user shows
            // "******", while the owner always sees the real number.
            if(user.getTelPhoneVisibility() == 0 && !user.getUserId().equals(mOwnerid)
                    && !TextUtils.isEmpty(user.getTelPhone())){
                tvPhone.setText("******");
            }else{
                tvPhone.setText(user.getTelPhone());
            }
            
            if(user.getCompanyPhoneVisibility() == 0 && !user.getUserId().equals(mOwnerid)
                    && !TextUtils.isEmpty(user.getCompanyPhone())){
                tvTelPhone.setText("******");
            }else{
                tvTelPhone.setText(user.getCompanyPhone());
            }

            if(!TextUtils.isEmpty(user.getSignature())){
                tvSignature.setText(user.getSignature());
            }else{
                tvSignature.setVisibility(View.GONE);
            }
            
            tvEmail.setText(user.getEmail());
            
        } else if (mIsMySelfSendCard) {
            btnSaveContact.setVisibility(View.GONE);
        }
    }
    
    /**
     * 名片接收到的是自己的功能也屏蔽
     */
    private void hideMySelfView() {
        // Viewing your own profile or card hides every contact action; the company phone and chat
        // buttons are null in card mode, hence the checks below.
        if (!TextUtils.isEmpty(user.getUserId()) && user.getUserId().equals(OrgUserInfoDTO.getInstance().getUserId())) {
            btnSMS.setVisibility(View.GONE);
            btnPhone.setVisibility(View.GONE);
            // 名片页面没有这两个控件
            if (btnTelPhone != null) {
                btnTelPhone.setVisibility(View.GONE);
            }
            btnSaveContact.setVisibility(View.GONE);
            if (btnSendMsg != null) {
                btnSendMsg.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 启动ContactDetailsActivity的方法<br>
     * 这里是进入Activity未传递参数的方法
     */
    public static void startActivity(Context context) {
        // With no extras onCreate finds a null bundle, so the screen stays empty.
        startActivity(context, null);
    }
    
    /**
     * 启动ContactDetailsActivity的方法<p/>
     * 用来进入Activity传递参数的方法
     */
    public static void startActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ContactDetailsActivity.class);
        // NEW_TASK allows a non-activity context to start it; CLEAR_TOP reuses an existing
        // instance in the task and finishes any activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Menu items appear only on a full profile of another user with a loaded user object;
    	// otherwise an empty menu is still shown.
    	if (!TextUtils.isEmpty(showType) && user != null
    			&& !showType.equals("contact_details_card") && !user.getUserId().equals(OrgUserInfoDTO.getInstance().getUserId())) {
    		// 名片不显示，自己也不显示
    		int[] titleIcon = {R.drawable.ic_menu_star_mark, R.drawable.ic_contact_picture};
        	String[] titleAction;
        	if(starMark == 1){
        		titleAction = getResources().getStringArray(R.array.cancel_star_array);
        	}else{
        		titleAction = getResources().getStringArray(R.array.add_star_array);
        	}
        	int[] titleID = {R.id.menu_star_mark, R.id.menu_add_desktop};
        	// The string array sets the item count, while titleIcon and titleID hold two entries,
        	// so each array resource must have at most two titles.
        	for(int i = 0;i < titleAction.length;i++){
        		if(i == 0){
        			// Item 0 is the star toggle; its title comes from the array that matches the
        			// current starMark.
        			mMenuItem = menu.add(0, titleID[i], i, titleAction[i]).setIcon(titleIcon[i]);
        			mMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        		}else{
        			MenuItem menuItem = menu.add(0, titleID[i], i, titleAction[i]).setIcon(titleIcon[i]);
        			// Item 1 (add to desktop) uses the avatar only if it is already in the image
        			// loader's memory cache, scaled to 64 dp square; otherwise the default contact
        			// picture stays.
        			Bitmap bmp = ImageLoader.getInstance(mContext).getMemoryCache().get(user.getHeaderIcon());
        			if(bmp != null) {
        				int dimens = DensityUtil.dip2px(mContext, 64.0f);
        				bmp = NativeImageLoader.getNewBitmap(bmp, dimens, dimens);
                        menuItem.setIcon(new BitmapDrawable(bmp));
        			}
        			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        		}
        	}
    	}
        return true;
    }
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	// Handle item selection
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.menu_star_mark) {
			// Only the local flag, title, toast and icon change here; the database and the
			// broadcast are handled in onPause.
			if (starMark == 1) {
				mMenuItem.setTitle(R.string.str_star_mark_add);
				starMark = 0;
				showToast(R.string.str_star_mark_have_cancel);
				if (iconStar != null) {
					iconStar.setVisibility(View.INVISIBLE);
				}
			} else {
				mMenuItem.setTitle(R.string.str_star_mark_cancel);
				starMark = 1;
				showToast(R.string.str_star_mark_have_add);
				if (iconStar != null) {
					iconStar.setVisibility(View.VISIBLE);
				}
			}
		} else if (itemId == R.id.menu_add_desktop) {
			// Creates a home screen shortcut for this contact through ContactCommUtil.
			ContactCommUtil.createShortCut(mContext,user);
		}

		return true;
	}
    
    @Override
    protected void onPause() {
    	// Persists only when the flag actually changed, so opening and closing the page writes
    	// nothing; toggling twice returns to the stored value and is also skipped.
    	if(user != null && user.getStarMark() != starMark){
    		user.setStarMark(starMark);
        	UserInfoDao.getInstance(mContext).updateUserInfo(user);
        	// The updated user is broadcast under the same key used for the bean extra so that
        	// other screens can refresh their star state.
        	Intent intent = new Intent("action_update_star_mark");
        	intent.putExtra("contact_details_bean", user);
        	sendBroadcast(intent);
    	}
    	super.onPause();
    }
    /**
     * 个人展示相关的动作处理，包括发短信，打电话，发消息
     */
    @Override
    public void onClick(View view) {
        // Clicks that come too fast in a row are dropped, which prevents duplicate dialer, SMS or
        // chat screens.
        if(!CCPUtil.isFastDoubleClick()){
            if (view == btnSMS) {
                if(!TextUtils.isEmpty(user.getTelPhone())){
                    Intent intent;
                    Uri uri;
                    // A hidden number (visibility 0) still opens the SMS app, but with an empty
                    // recipient, so the number never leaves this screen.
                    if(user.getTelPhoneVisibility() != 0){
                        uri = Uri.parse("smsto:" + user.getTelPhone());
                    }else{
                        uri = Uri.parse("smsto:");
                    }
                    intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                }else{
                    BaseToastV.getInstance(mContext).showToastShort(mContext.getResources().getString(R.string.str_phone_null));
                }
            } else if (view == btnPhone) {
                if(!TextUtils.isEmpty(user.getTelPhone())){
                    Uri uri;
                    Intent intent;
                    // ACTION_DIAL only fills the dialer and the user must press call; a hidden
                    // number opens the dialer empty.
                    if(user.getTelPhoneVisibility() != 0){
                        uri = Uri.parse("tel:" + user.getTelPhone());
                    }else{
                        uri = Uri.parse("tel:");
                    }
                    intent = new Intent(Intent.ACTION_DIAL, uri);
                    mContext.startActivity(intent);
                }else{
                    BaseToastV.getInstance(mContext).showToastShort(mContext.getResources().getString(R.string.str_phone_null));
                }
            } else if (view == btnTelPhone) {
                if(!TextUtils.isEmpty(user.getCompanyPhone())){
                    Uri uri;
                    Intent intent;
                    if(user.getCompanyPhoneVisibility() != 0){
                        uri = Uri.parse("tel:" + user.getCompanyPhone());
                    }else{
                        uri = Uri.parse("tel:");
                    }
                    intent = new Intent(Intent.ACTION_DIAL, uri);
                    mContext.startActivity(intent);
                }else{
                    BaseToastV.getInstance(mContext).showToastShort(mContext.getResources().getString(R.string.str_tel_phone_null));
                }
            } else if (view == btnSendMsg) {
                // Opens the chat with this user; the 1 is passed to ChatActivity as given, and
                // this page closes afterwards.
                ChatActivity.startChatActivity(this, 1, user.getUserId());
                finish();
            } else if (view == btnSaveContact) {
                toExecuteSave();
            } else if (view == head) {
                // The viewer is opened only when there is a header icon URL to show.
                if (user != null && !TextUtils.isEmpty(user.getHeaderIcon())) {
                    CheckHeadPic();
                }
            }else if (view == mPersonalPhoto) {
                Intent intent = new Intent(mContext,PersonalShareActivity.class);
                // Clears the app's notice-foreign flag before opening the user's shared album by
                // id.
                CCPAppinit.getInstance(mContext).setNoticeForeign(false);
                intent.putExtra("userid", user.getUserId());
                mContext.startActivity(intent);
            }
        }
    }

    // 查看头像
    private void CheckHeadPic() {
        // Opens the image viewer in "headerShow" mode with a one-element list holding the avatar
        // URL.
        Intent i = new Intent(this, PublishImgShowActivity.class);
        Bundle b = new Bundle();
        b.putString("imgShow", "headerShow");
        ArrayList<String> tempList = new ArrayList<String>();
        tempList.add(user.getHeaderIcon());
        b.putStringArrayList("headerShow", tempList);
        i.putExtras(b);
        startActivity(i);
    }
    
    // 保存手机通讯录
    private void toExecuteSave() {
        // Opens the system insert-or-edit contact screen with the fields pre-filled; the user
        // confirms there, so nothing is written to contacts directly.
        Intent saveContact = new Intent("android.intent.action.INSERT_OR_EDIT");
        saveContact.setType("vnd.android.cursor.item/person");
        saveContact.putExtra("name", user.getName());
        // Hidden numbers are passed as empty strings, so the saved contact does not expose them.
        if(user.getTelPhoneVisibility() != 0){
        saveContact.putExtra("phone", user.getTelPhone());
        }else{
            
            saveContact.putExtra("phone", "");
        }
        saveContact.putExtra("phone_type", 2); // 移动电话
        if(user.getCompanyPhoneVisibility() != 0){
        saveContact.putExtra("secondary_phone", user.getCompanyPhone());
        }else{
            
            saveContact.putExtra("secondary_phone", "");
        }
        // In ContactsContract, phone type 3 is work and email type 2 is work, which fits the
        // company phone and the email.
        saveContact.putExtra("secondary_phone_type", 3);
        saveContact.putExtra("email", user.getEmail());
        saveContact.putExtra("email_type", 2);
        mContext.startActivity(saveContact);
    }
}
