package com.jh.ccp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.TimeUtils;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * The conversations of the chat platform's message tab: who, the last message (with its sender in
 * a group), when, and a mark while something is unread or a voice is unheard; pinned rows stand out.
 */
public class SummaryAdapter extends BaseAdapter {
	private final Context context;
	private final List<MessageSummary> summaries;

	public SummaryAdapter(Context context, List<MessageSummary> summaries) {
		this.context = context;
		this.summaries = summaries;
	}

	@Override
	public int getCount() {
		return summaries.size();
	}

	@Override
	public Object getItem(int position) {
		return summaries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.session_item_view, null);
		}
		MessageSummary summary = summaries.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(summary.getChatTitle());
		String from = summary.getFromName() == null ? "" : summary.getFromName();
		((TextView) convertView.findViewById(R.id.tv_msg_content)).setText(from
				+ StringUtils.fileTypeFormat(context, summary.getFiletype(), summary.getContent()));
		((TextView) convertView.findViewById(R.id.tv_date)).setText(summary.getMessageDate() == null ? ""
				: TimeUtils.formatDateTime(summary.getMessageDate(), context));
		boolean unread = summary.getCount() > 0 || !summary.isRead() || summary.isReadAudio();
		convertView.findViewById(R.id.iv_message).setVisibility(unread ? View.VISIBLE : View.GONE);
		convertView.setBackgroundResource(summary.isTop() ? R.color.ccp_summary_top : android.R.color.transparent);
		ImageView header = (ImageView) convertView.findViewById(R.id.iv_header);
		if (summary.getChattype() == 0 && TextUtils.isEmpty(summary.getSceneType())
				&& !TextUtils.isEmpty(summary.getHeader())) {
			ImageLoader.getInstance(context).DisplayGroupHeader(header, summary.getHeader());
		} else {
			ImageLoader.getInstance(context).DisplayImage(summary.getHeader(), header, R.drawable.cc_user_header);
		}
		return convertView;
	}
}
