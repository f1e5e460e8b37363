/*
 * Picked pictures are kept as paths in picturePaths and as thumbnails inserted before the last
 * child of the picture row. The range comes back from VisualRangeActivity as "public" and "group"
 * extras and is kept as rangeType and rangeGroups. publish() builds the NoticeContentDTO from
 * these, stores it locally, hands it to the sender and closes. Both the send button in the menu's
 * action view and the menu item lead there.
 */
package com.jh.ccp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixririo.publiccomponent.util.FileUtils;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.VisualRangeGroup;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.utils.ImageLoader;
import com.jh.util.GUID;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Publishes a notice: its text, pictures from the gallery and who may see it
 * ({@link VisualRangeActivity}). The notice is stored as sending (3) and handed to
 * {@link CCPAppinit#sendNotice}, which compresses and uploads the pictures and publishes it.
 * With extra "noticeLink" (a web page, as {@link PublishLinkNoticeActivity} is started) the
 * notice shares that page with the text as its comment.
 */
public class PublishNoticeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult tells apart.
	 */
	private static final int PICK_PICTURE = 1;
	private static final int VISUAL_RANGE = 2;
	private TextView content;
	private LinearLayout pictures;
	private TextView range;
	/**
	 * Local paths in the order they were picked; joined into the notice's photo url on publish.
	 */
	private List<String> picturePaths = new ArrayList<String>();
	/** The range as VisualRangeActivity takes it: 0 public, 1 private, 2 the chosen groups. */
	private int rangeType = 0;
	/**
	 * Chosen groups, kept only while rangeType is 2; passed back to VisualRangeActivity so it
	 * opens on the current choice.
	 */
	private ArrayList<VisualRangeGroup> rangeGroups = new ArrayList<VisualRangeGroup>();
	/**
	 * Non-null only when started with a link; then the picture row is hidden and the text becomes
	 * the link's comment.
	 */
	private NoticeLinkTypeDTO link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_notice);
		mActionBar.setTitle(R.string.str_publish_notice);
		content = (TextView) findViewById(R.id.et_notice_content);
		pictures = (LinearLayout) findViewById(R.id.ll_notice_pictures);
		range = (TextView) findViewById(R.id.tv_notice_range);
		findViewById(R.id.bt_add_picture).setOnClickListener(this);
		range.setOnClickListener(this);
		link = (NoticeLinkTypeDTO) getIntent().getSerializableExtra("noticeLink");
		if (link != null) {
			pictures.setVisibility(View.GONE);
			TextView title = (TextView) findViewById(R.id.tv_link_title);
			title.setVisibility(View.VISIBLE);
			title.setText(link.getTitle());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_publish_notice, menu);
		// The item shows an action view, so its button's clicks come to onClick, which also calls
		// publish.
		TextView send = (TextView) menu.findItem(R.id.menu_publish_notice).getActionView().findViewById(R.id.menu_btn_send);
		send.setText(R.string.str_send);
		send.setOnClickListener(this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_publish_notice) {
			publish();
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_add_picture) {
			// Asks the gallery for one picture; FileUtils turns the returned uri into a file path.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PICTURE);
		} else if (v == range) {
			Intent intent = new Intent(this, VisualRangeActivity.class);
			intent.putExtra("type", rangeType);
			intent.putExtra("group", rangeGroups);
			startActivityForResult(intent, VISUAL_RANGE);
		} else if (v.getId() == R.id.menu_btn_send) {
			publish();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or range change leaves everything as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == PICK_PICTURE) {
			String path = FileUtils.getPath(this, data.getData());
			picturePaths.add(path);
			ImageView image = new ImageView(this);
			ImageLoader.getInstance(this).DisplayImage(path, image);
			// Inserting before the last child keeps that child at the end; on an empty row the
			// index is -1, which appends. Thumbnails are square, a fifth of the screen width.
			pictures.addView(image, pictures.getChildCount() - 1, new LinearLayout.LayoutParams(CCPAppinit.screenWidth / 5,
					CCPAppinit.screenWidth / 5));
		} else if (requestCode == VISUAL_RANGE) {
			// A missing extra counts as 1. Mapping: 1 gives rangeType 0, 2 gives 1, and any other
			// value gives 2.
			int isPublic = data.getIntExtra("public", 1);
			rangeType = isPublic == 1 ? 0 : isPublic == 2 ? 1 : 2;
			// Groups are dropped unless the range is groups, so switching to public or private
			// leaves no old groups behind.
			rangeGroups = rangeType == 2 ? (ArrayList<VisualRangeGroup>) data.getSerializableExtra("group")
					: new ArrayList<VisualRangeGroup>();
			range.setText(rangeType == 0 ? R.string.str_visual_public
					: rangeType == 1 ? R.string.str_visual_private : R.string.str_visual_group);
		}
	}

	private void publish() {
		String text = content.getText().toString().trim();
		// A notice needs text, a picture or a link; a link with empty text may still be sent.
		if (TextUtils.isEmpty(text) && picturePaths.isEmpty() && link == null) {
			showToast(R.string.str_content_cannot_be_empty);
			return;
		}
		String userId = OrgUserInfoDTO.getInstance().getUserId();
		NoticeContentDTO notice = new NoticeContentDTO();
		notice.setId(GUID.getGUID());
		notice.setUsrId(userId);
		notice.setNoticeContent(text);
		if (link != null) {
			link.setContent(text);
			notice.setCusWebUrlDto(link);
		}
		notice.setNoticeTime(new Date());
		notice.setNoticeComment(new ArrayList<NoticeCommentDTO>());
		notice.setNoticeSupport(new ArrayList<NoticePraiseDTO>());
		// CCPAppinit.sendNotice takes the local pictures joined by the user's id.
		notice.setPhotoUrl(TextUtils.join(userId, picturePaths));
		// Only range 0 is public. Private lists just the author as allowed; groups list their
		// members.
		notice.setIsPublic(rangeType == 0);
		if (rangeType == 1) {
			notice.setAuthuids(userId);
		} else if (rangeType == 2) {
			// A linked set merges users who are in several groups and keeps first-seen order:
			// groups "a,b" and "b,c" give "a,b,c".
			Set<String> users = new LinkedHashSet<String>();
			for (VisualRangeGroup group : rangeGroups) {
				for (String user : group.getVisualRange().split(",")) {
					users.add(user);
				}
			}
			notice.setAuthuids(TextUtils.join(",", users));
		}
		// The row is stored with send state 3 before sendNotice is called, so the local copy
		// exists while the send runs.
		notice.setSendState(3);
		NoticeMainDao.getInstance(this).addNotice(notice, CCPAppinit.getInstance(this).isNoticeForeign());
		CCPAppinit.getInstance(this).sendNotice(notice);
		// Closes without waiting for the send, whose result never reaches this screen.
		finish();
	}
}
