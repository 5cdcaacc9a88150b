/*
 * Chat screen for one conversation. onCreate takes the peer id from the intent (userId for single
 * chat, groupId otherwise), sets the title and looks up the conversation; an inner ArrayAdapter
 * lists its messages. refresh marks the conversation read, reloads every message and scrolls to
 * the newest. It runs on each resume and after each send attempt. A text is sent through the chat
 * manager, and the input is cleared only on success.
 */
package com.privaria.cmdpatient.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.privaria.cdm.android.common.util.ImageLoader;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.utils.CommonUtils;

/**
 * 聊天页面：单聊时传入bkwpName、bkwpAvatar、userId；群聊时传入chatType和groupId
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Also the default for a missing chatType extra, so an intent without it is treated as a
	 * single chat.
	 */
	public static final int CHATTYPE_SINGLE = 1;

	private String toChatUsername;
	/**
	 * Peer avatar URL, set only for single chat; every received row uses it.
	 */
	private String bkwpAvatar;
	private EMConversation conversation;

	private ListView listView;
	private EditText input;
	private MessageAdapter adapter;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hx_chat);
		String name;
		if (getIntent().getIntExtra("chatType", CHATTYPE_SINGLE) == CHATTYPE_SINGLE) {
			toChatUsername = getIntent().getStringExtra("userId");
			name = getIntent().getStringExtra("bkwpName");
			bkwpAvatar = getIntent().getStringExtra("bkwpAvatar");
		} else {
			toChatUsername = getIntent().getStringExtra("groupId");
			name = toChatUsername;
		}
		((TextView) findViewById(R.id.title_text)).setText(CommonUtils.isStringEmpty(name) ? toChatUsername : name);
		findViewById(R.id.title_right).setVisibility(View.GONE);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.chat_list);
		input = (EditText) findViewById(R.id.chat_input);
		imageLoader = new ImageLoader(this, R.drawable.huanchathead, 70);

		// Looked up by peer id alone; the same call serves single and group chats.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		// Marks everything read before the list is rebuilt.
		conversation.resetUnreadMsgCount();
		adapter.clear();
		// Rebuilt from the full message list each time rather than appended to.
		adapter.addAll(conversation.getAllMessages());
		// Jumps to the newest message; this is skipped when the conversation is empty.
		if (adapter.getCount() > 0)
			listView.setSelection(adapter.getCount() - 1);
	}

	private void sendText() {
		String content = input.getText().toString().trim();
		// Blank or whitespace-only input sends nothing.
		if (CommonUtils.isStringEmpty(content))
			return;
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		try {
			EMChatManager.getInstance().sendMessage(message);
			// On failure the input keeps its text so it can be sent again.
			input.setText("");
		} catch (EaseMobException e) {
			ShowMessage("发送失败");
		}
		// Runs whether or not sending succeeded.
		refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.chat_send:
			sendText();
			break;
		default:
			break;
		}
	}

	class MessageAdapter extends ArrayAdapter<EMMessage> {

		MessageAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.hx_row_message, null);
			EMMessage message = getItem(position);
			// 对方发来的靠左并显示头像，自己发的靠右
			boolean received = !message.getFrom().equals(EMChatManager.getInstance().getCurrentUser());
			ImageView head = (ImageView) convertView.findViewById(R.id.chat_row_head);
			head.setVisibility(received ? View.VISIBLE : View.GONE);
			if (received)
				imageLoader.DisplayImage(bkwpAvatar, head);
			((LinearLayout) convertView).setGravity(received ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT);
			((TextView) convertView.findViewById(R.id.chat_row_text)).setText(message.getBody().getMessage());
			return convertView;
		}
	}
}
