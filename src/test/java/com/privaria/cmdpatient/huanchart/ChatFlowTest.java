package com.privaria.cmdpatient.huanchart;

import static com.privaria.cmdpatient.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.AddContactActivity;
import com.privaria.cmdpatient.activity.ChatActivity;
import com.privaria.cmdpatient.activity.MainActivity;
import com.privaria.cmdpatient.activity.NewFriendsMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Finding doctors and patients, friend requests, the friend list and messages through the screens:
 * two patients on one device, each logging in in turn; the chat stand-in keeps requests and messages
 * for the other one's next login.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFlowTest {

	@Test
	public void contactFoundAndRequestAcceptedMakesFriend() throws Exception {
		// The other patient is only registered on the server, while this one is logged in on a
		// cleared device.
		String mine = phone(), other = phone();
		registered(other, "李四");
		loggedIn(mine, "张三");
		AddContactActivity doctors = open(AddContactActivity.class, null);
		ListView found = (ListView) doctors.findViewById(R.id.activity_add_result);
		type(doctors, R.id.activity_add_phone, "王");
		click(doctors, R.id.activity_add_search);
		// A doctor search by keyword fills the list with two results, which arrive off the main
		// thread.
		until(() -> found.getAdapter().getCount() == 2);
		type(doctors, R.id.activity_add_phone, "赵");
		click(doctors, R.id.activity_add_search);
		toast("没有此关键词相联系的医生,请重新输入");

		// The extra index 1 switches the same activity to patient search.
		AddContactActivity add = open(AddContactActivity.class, new Intent().putExtra("index", 1));
		ListView patients = (ListView) add.findViewById(R.id.activity_add_result);
		// A fresh phone that nobody registered is not found.
		type(add, R.id.activity_add_phone, phone());
		click(add, R.id.activity_add_search);
		toast("未找到该好友,请重新输入或推荐其安装本app");
		type(add, R.id.activity_add_phone, other);
		click(add, R.id.activity_add_search);
		until(() -> patients.getAdapter().getCount() == 1);
		assertEquals("李四", ((PatientFull) patients.getAdapter().getItem(0)).getFirstName());
		// The row's add button asks for confirmation first, and the dialog's positive button sends
		// the request.
		patients.getAdapter().getView(0, null, patients).findViewById(R.id.activity_add_add).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("请求已发送");

		// Switches patients without clearing the database; logIn stores the other patient's
		// profile and logs in to chat.
		logIn(other);
		ListView requests = (ListView) open(NewFriendsMsgActivity.class, null).findViewById(R.id.list);
		// The row's visible texts are the sender's name, the request message and the agree
		// button's label, joined by spaces.
		assertEquals("张三 你好 同意", texts(requests.getAdapter().getView(0, null, requests)));
		requests.getAdapter().getView(0, null, requests).findViewById(R.id.invite_msg_agree).performClick();
		// After agreeing, the row's last text changes to the accepted state, which the test polls
		// for.
		until(() -> texts(requests.getAdapter().getView(0, null, requests)).endsWith("已同意"));

		logIn(mine);
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.main_tab_contact);
		click(main, R.id.adress_list_friend);
		ViewGroup lists = (ViewGroup) main.findViewById(R.id.adress_list_menu_fragment);
		// Several lists share the container, and the visible one is taken; if none is visible,
		// friends stays null and the next line throws.
		ListView friends = null;
		for (int i = 0; i < lists.getChildCount(); i++)
			if (lists.getChildAt(i).getVisibility() == View.VISIBLE)
				friends = (ListView) lists.getChildAt(i).findViewById(R.id.contact_list);
		// Two rows are expected, with the new friend in row 1.
		assertEquals(2, friends.getAdapter().getCount());
		assertEquals("李四", texts(friends.getAdapter().getView(1, null, friends)));
	}

	@Test
	public void sentMessageShowsInOthersChatList() throws Exception {
		String other = phone();
		long id = registered(other, "赵六");
		loggedIn(phone(), "王五");
		// The chat id is "public" plus the server id, the same form logIn uses for the chat
		// account.
		ChatActivity chat = open(ChatActivity.class, new Intent()
				.putExtra("userId", "public" + id).putExtra("bkwpName", "赵六"));
		assertEquals("赵六", text(chat, R.id.title_text));
		type(chat, R.id.chat_input, "明天复诊");
		click(chat, R.id.chat_send);
		ListView sent = (ListView) chat.findViewById(R.id.chat_list);
		// The sent message shows in row 0 as soon as the send click has been idled.
		assertEquals("明天复诊", texts(sent.getAdapter().getView(0, null, sent)));

		logIn(other);
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.main_tab_chat);
		ListView history = (ListView) main.findViewById(R.id.chart_history_list);
		assertEquals(1, history.getAdapter().getCount());
		// The row must read 1, two tokens without spaces, then the sender's name and the message.
		assertTrue(texts(history.getAdapter().getView(0, null, history)).matches("1 \\S+ \\S+ 王五 明天复诊"));
	}
}
