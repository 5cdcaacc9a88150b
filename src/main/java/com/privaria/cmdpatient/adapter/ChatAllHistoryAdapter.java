/*
 * ArrayAdapter over ChatHistory items that renders one conversation row per item, using a view
 * holder cached in the row's tag. Name and avatar come from the ChatHistory wrapper. The message
 * text, time and unread count are read live from its conversation on every bind.
 */
package com.privaria.cmdpatient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.privaria.cdm.android.common.util.ImageLoader;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.huanchart.ChatHistory;
import com.privaria.cmdpatient.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 会话列表：对方头像和名字、最后一条消息、时间、未读数
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<ChatHistory> {

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Month-day hour:minute with no year, one formatter per adapter.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

	public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<ChatHistory> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context, R.drawable.huanchathead, 70);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Holder lookups happen only on inflate; recycled rows reuse the views stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hx_row_chat_history, parent, false);
			holder = new Holder();
			holder.head = (ImageView) convertView.findViewById(R.id.chat_history_head);
			holder.name = (TextView) convertView.findViewById(R.id.chat_history_name);
			holder.message = (TextView) convertView.findViewById(R.id.chat_history_message);
			holder.time = (TextView) convertView.findViewById(R.id.chat_history_time);
			holder.unread = (TextView) convertView.findViewById(R.id.chat_history_unread);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ChatHistory history = getItem(position);
		EMConversation conversation = history.getConversation();
		// 本地没有对方的资料时显示环信用户名
		holder.name.setText(CommonUtils.isStringEmpty(history.getName()) ? conversation.getUserName() : history.getName());
		imageLoader.DisplayImage(history.getAvatar(), holder.head);
		EMMessage last = conversation.getLastMessage();
		// Only the last message is shown, as the text from its body's getMessage.
		holder.message.setText(last.getBody().getMessage());
		holder.time.setText(format.format(new Date(last.getMsgTime())));
		int unread = conversation.getUnreadMsgCount();
		// The badge is hidden at zero, but its text is still set, so a recycled row never keeps an
		// old count.
		holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		holder.unread.setText(String.valueOf(unread));
		return convertView;
	}

	class Holder {
		ImageView head;
		TextView name;
		TextView message;
		TextView time;
		TextView unread;
	}
}
