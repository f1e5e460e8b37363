/*
 * Backs a contact list grouped by the first sort letter, with a section header above the first
 * contact of each letter group. notifyAddData replaces or appends contacts and re-sorts them by
 * sortKey, which keeps each letter group together. getView then compares getSectionForPosition
 * with getPositionForSection to decide whether a row opens a group. Each row shows the name or
 * account, a location for one scene type, and an avatar.
 */
package com.jh.ccp.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.image.ImageLoader;
import com.jh.contact.ccp.util.PinYinUtils;
import com.jh.contact.domain.ContactDTO;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class VisitorAdapter extends BaseAdapter {

	private List<ContactDTO> contacts = new ArrayList<ContactDTO>();
	private Context context;
	private String sceneType;
	private SpannableString spannableString;
	private ForegroundColorSpan colorSpan;
	/**
	 * The listener is attached only when a row is inflated, so it must be set before the list
	 * first draws rows.
	 */
	private View.OnTouchListener itemTouchListener;

	public VisitorAdapter(Context context, String sceneType) {
		super();
		this.context = context;
		this.sceneType = sceneType;
		colorSpan = new ForegroundColorSpan(Color.RED);
	}

	public List<ContactDTO> getContacts() {
		return contacts;
	}
	
	/**
	 * Shows these contacts in place of the ones shown.
	 */
	public void notifyAddData(List<ContactDTO> list) {
		notifyAddData(list, 1);
	}

	/**
	 * typeMode 1 shows the first page in place of the contacts shown, 2 adds a later page; the
	 * list stays in the order of the contacts' pinyin.
	 */
	public void notifyAddData(List<ContactDTO> list, int typeMode) {
		if (typeMode == 1) {
			contacts.clear();
		}
		if (list != null) {
			contacts.addAll(list);
		}
		Collections.sort(contacts, new Comparator<ContactDTO>() {
			public int compare(ContactDTO a, ContactDTO b) {
				return sortKey(a).compareTo(sortKey(b));
			}
		});
		notifyDataSetChanged();
	}

	/**
	 * An empty or "#" letter becomes "{" (0x7B), which sorts after every ASCII letter, so
	 * "{zhangsan" follows "Zli" and those contacts end up last.
	 */
	private static String sortKey(ContactDTO dto) {
		String letters = TextUtils.isEmpty(dto.getSortLetters()) || "#".equals(dto.getSortLetters()) ? "{"
				: dto.getSortLetters();
		// The pinyin of the name orders contacts inside a letter group, so "Aanan" comes before
		// "Abai".
		return letters + PinYinUtils.getPingYin(dto.getName());
	}

	public void setOnTochClickListener(View.OnTouchListener onItemClickListener){
		itemTouchListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.visitor_item_view, null);
			holder.mIvHeader = (ImageView) view.findViewById(R.id.iv_header);
			holder.name = (TextView) view.findViewById(R.id.tv_name);
			holder.location = (TextView) view.findViewById(R.id.tv_location);
			holder.vTag = view.findViewById(R.id.tag);
			holder.tvTag = (TextView) view.findViewById(R.id.tv_tag);
			view.setOnTouchListener(itemTouchListener);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		ContactDTO contactDTO = contacts.get(position);
		// For example, if this row's letter is 'B' (66), the header shows only when this is the
		// first index whose upper-cased letter is 'B'.
		int section = getSectionForPosition(position);
		if(position == getPositionForSection(section)){
			holder.vTag.setVisibility(View.VISIBLE);
			holder.tvTag.setText(contactDTO.getSortLetters());
		}else{
			holder.vTag.setVisibility(View.GONE);
		}
		String userid = contactDTO.getUserid();
		userid = AppSystem.getInstance().readXMLFromAssets("appId.xml", "subId");
		String name = contactDTO.getName();
		// The name falls back to the account, and then to the anonymous label when both are empty.
		if (TextUtils.isEmpty(name)) {
			name = contactDTO.getUserAccount();
		}
		holder.name.setText(TextUtils.isEmpty(name) ? "匿名用户" : name);
		String beanSceneType = contactDTO.getSceneType();

		// Location shows only for this list scene type and for items other than squareid; an empty
		// location shows the unknown-city text.
		if ("1920af7d-2aae-416c-a5e7-bcd108f91455".equals(sceneType)
				&& (!"squareid".equals(beanSceneType))) {
			holder.location.setVisibility(View.VISIBLE);
			String location = contactDTO.getLocation();
			holder.location.setText(TextUtils.isEmpty(location) ? "未知城市"
					: contactDTO.getLocation());
		} else {
			holder.location.setVisibility(View.GONE);
		}
		String header = contactDTO.getUrl();
		// Squareid items skip loading and show the placeholder image.
		if (!"squareid".equals(beanSceneType)) {
			ImageLoader.load(context, holder.mIvHeader, header,
					R.drawable.cc_user_header, 100, 100);
		} else {
			holder.mIvHeader.setImageResource(R.drawable.cc_user_header);
		}

		return view;
	}

	class ViewHolder {  
        View vTag;
        TextView tvTag;  
		private ImageView mIvHeader;
		private TextView name;
		private TextView location;
	}

	/**
	 * Returns the character code of the first sort letter as the section, or 0 when the dto is
	 * null or has no letters.
	 */
	public int getSectionForPosition(int position) {

		ContactDTO dto = contacts.get(position);

		if (dto != null && !TextUtils.isEmpty(dto.getSortLetters())) {
			return dto.getSortLetters().charAt(0);
		}
		return 0;

	}

	/**
	 * Scans from the top for the first contact whose upper-cased first letter equals section and
	 * returns -1 if none matches; each call is linear in the list size.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < this.getCount(); i++) {
			String sortStr = contacts.get(i).getSortLetters();
			if (!TextUtils.isEmpty(sortStr)) {
				char firstChar = sortStr.toUpperCase(Locale.CHINA).charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

}
