/*
 * Chat history screen that lists Easemob conversations having at least one message, newest last
 * message first, and opens ChatActivity on tap. loadConversationsWithRecentChat snapshots each
 * last-message time under the table lock, sorts by that snapshot, then labels each entry with a
 * name and avatar by matching its user name against stored patients, then doctors. refresh reruns
 * that load on the UI thread, refills conversationList in place and notifies the adapter; it runs
 * when the fragment is shown, or resumed while not hidden. The offline notice follows
 * DataConfig.isNetVisible at creation and showNetState afterwards.
 */
package com.privaria.cmdpatient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.dao.entity.UserEntity;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.UserDataManager;
import com.privaria.cmdpatient.PatientApp;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.ChatActivity;
import com.privaria.cmdpatient.adapter.ChatAllHistoryAdapter;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.huanchart.ChatHistory;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class ChartFragment extends BaseFragment {

	/**
	 * Shared with the adapter, so it is cleared and refilled in place, never replaced.
	 */
	private List<ChatHistory> conversationList = new ArrayList<ChatHistory>();
	private ChatAllHistoryAdapter adapter;
	private ListView historyList;
	private TextView netUnable;
	/**
	 * Last value from onHiddenChanged; false until that first call, so onResume refreshes by
	 * default.
	 */
	private boolean isHidden;
	private LinearLayout linearLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chart_history, null);
		init(view);
		return view;
	}

	private void init(View view) {
		netUnable = (TextView) view.findViewById(R.id.contact_net_unable);
		// A true flag hides the offline notice; false shows it.
		if(DataConfig.isNetVisible)
		netUnable.setVisibility(View.GONE);
		else
			netUnable.setVisibility(View.VISIBLE);
		linearLayout = (LinearLayout) view.findViewById(R.id.chat_history_null);

		historyList = (ListView) view.findViewById(R.id.chart_history_list);
		// This load also toggles the empty-state layout, so linearLayout must be looked up first.
		conversationList.addAll(loadConversationsWithRecentChat());
		adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversationList);
		historyList.setAdapter(adapter);

		final String cantChatWithSelf = getResources().getString(
				R.string.Cant_chat_with_yourself);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				ChatHistory model = adapter.getItem(position); 
				String username = model.getConversation().getUserName();  
				// Tapping one's own conversation only shows a toast.
				if (username.equals(PatientApp.getInstance().getUserName()))
					Toast.makeText(getActivity(), cantChatWithSelf, Toast.LENGTH_SHORT)
							.show();
				else {  
					
					// 进入聊天页面
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					// Groups send their user name as groupId with chatType 3 for chat rooms and 2
					// otherwise; one-to-one chats send the matched name, avatar and the user name
					// as userId.
					if (model.getConversation().isGroup()) {
						if (model.getConversation().getType() == EMConversation.EMConversationType.ChatRoom) {
							intent.putExtra("chatType", 3);
							intent.putExtra("groupId", username);
						} else {
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", username);
						}
					} else {
						intent.putExtra("bkwpName", model.getName());
						intent.putExtra("bkwpAvatar", model.getAvatar());
						intent.putExtra("userId", username);
					}
					startActivity(intent); 
				}
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		isHidden = hidden;
		if (!hidden) {
			refresh();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		if (!isHidden) {
			refresh();
		}
		super.onResume();
	}

	/**
	 * 获取所有会话，包括陌生人
	 */
	private List<ChatHistory> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation
		/**
		 * 如果在排序过程中有新消息收到，lastMsgTime会发生变化
		 * 影响排序过程，Collection.sort会产生异常
		 * 保证Conversation在Sort过程中最后一条消息的时间不变 
		 * 避免并发问题
		 */
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		// Hashtable methods lock on the table itself, so holding that lock keeps other Hashtable
		// calls from changing it during the iteration.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// Conversations with no messages are left out of the list entirely.
				if (conversation.getAllMessages().size() != 0) { 
					sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation)); 
				}
			}
		}
		// A sort failure is only logged; the list keeps whatever order it has when the exception
		// is thrown.
		try {
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<ChatHistory> list = new ArrayList<ChatHistory>();
		
		//获取有记录的web端人员
		List<PatientEntity> patientList=PatientDataManager.getInstance(getActivity()).getmPatientList();
		List<UserEntity> userProfileList=UserDataManager.getInstance(getActivity()).getmUserList();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			ChatHistory chatHistory=new ChatHistory();
			chatHistory.setConversation(sortItem.second);
			// Doctors are searched only when no patient matched.
			boolean isFind=false;
			for(int i=0;i<patientList.size();i++){
				// Example: a patient with id 42 matches the conversation user name "public42"; a
				// doctor with id 42 would match "doctor42".
				if(sortItem.second.getUserName().equals("public"+patientList.get(i).getPatient().getId())){
					chatHistory.setName(patientList.get(i).getPatient().getFirstName());
					chatHistory.setAvatar(patientList.get(i).getPatient().getAvatarUrl());
					isFind=true;
					break;
				}
			}
			if(!isFind)
			for(int i=0;i<userProfileList.size();i++){
				// With no match in either list, name and avatar are never set on this entry.
				if(sortItem.second.getUserName().equals("doctor"+userProfileList.get(i).getUser().getId())){
					chatHistory.setName(userProfileList.get(i).getUser().getFirstName());
					chatHistory.setAvatar(userProfileList.get(i).getUser().getAvatarUrl());
					break;
				}
			}
			Log.e("huanxin name-----", sortItem.second.getUserName());
			list.add(chatHistory);
		}
		// Side effect on the view: every load also shows or hides the empty-state layout.
		if(list!=null&&list.size()>0)
			linearLayout.setVisibility(View.GONE);
		else
			linearLayout.setVisibility(View.VISIBLE);
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			List<Pair<Long, EMConversation>> conversationList) {
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(final Pair<Long, EMConversation> con1,
							final Pair<Long, EMConversation> con2) { 
						// Descending by the snapshot time: times 300, 100, 200 sort as 300, 200,
						// 100; equal times compare as 0.
						if (con1.first.equals(con2.first)) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					} 
				});
	}

	/**
	 * 刷新ui
	 */
	public void refresh() {
		try {
			// Posted to the UI thread because it touches views and the adapter; if getActivity()
			// returns null, the exception is swallowed by the outer catch.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Refills the same list instance the adapter was built with.
						conversationList.clear();
						conversationList.addAll(loadConversationsWithRecentChat());
						if (adapter != null)
							adapter.notifyDataSetChanged();// 需要手动在主线程中调用，否则不能及时刷新

					} catch (Exception e) {
					} 
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * true hides the offline notice, false shows it; needs init to have run, since netUnable is
	 * set there.
	 */
	public void showNetState(boolean able) {
		if(able)
			netUnable.setVisibility(View.GONE);
		else
			netUnable.setVisibility(View.VISIBLE);
	}
}
