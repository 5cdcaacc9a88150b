/*
 * Checks the app's shell in Robolectric: the splash screen's routing, the main screen's five tabs,
 * the network banner and the Mine tab's rows. Each test logs in a new account first where it needs
 * one. Network changes go through setNetwork, which replaces the active connection and broadcasts
 * the change. Chat messages go through the in-memory chat manager, whose events for a logged-out
 * user wait for that user's next login.
 */
package com.privaria.cmdpatient.shell;

import static com.privaria.cmdpatient.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonObject;
import com.privaria.cmdpatient.PatientApp;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.*;
import com.privaria.cmdpatient.config.DataConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The splash screen's routing, the main screen's tabs and the Mine tab's rows through the screens, the
 * network state and the chat list's refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

	@Test
	public void splashGoesToLoginOrMain() throws Exception {
		Activity splash = open(SplashActivity.class, null);
		// With no login, splash routes to login; after loggedIn the same screen routes to main.
		until(splash::isFinishing);
		assertEquals(LoginActivity.class.getName(), nextScreen(splash));

		loggedIn(phone(), "张一");
		splash = open(SplashActivity.class, null);
		until(splash::isFinishing);
		assertEquals(MainActivity.class.getName(), nextScreen(splash));
	}

	@Test
	public void mainShowsOneTabAtATime() throws Exception {
		String phone = phone();
		loggedIn(phone, "张二");
		MainActivity main = open(MainActivity.class, null);
		int[] tabs = { R.id.main_tab_medicine, R.id.main_tab_blood, R.id.main_tab_chat,
				R.id.main_tab_contact, R.id.main_tab_mine };
		int[] views = { R.id.medicine_plan, R.id.blood_input, R.id.chart_history_list,
				R.id.adress_list_add, R.id.person_center_id };
		// For each tab clicked, only its own view may be shown. A view not yet in the layout
		// counts as not shown, and the message t/v, such as "2/3", names the failing pair.
		for (int t = 0; t < tabs.length; t++) {
			click(main, tabs[t]);
			for (int v = 0; v < views.length; v++)
				assertEquals(t + "/" + v, t == v, main.findViewById(views[v]) != null
						&& main.findViewById(views[v]).isShown());
		}
		// The Mine tab shows the phone number as the user's ID.
		assertEquals("ID:" + phone, text(main, R.id.person_center_id));
	}

	@Test
	public void networkStateReachesChatTabAndScreens() throws Exception {
		loggedIn(phone(), "张三");
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.main_tab_chat);
		View netUnable = main.findViewById(R.id.contact_net_unable);
		assertEquals(View.GONE, netUnable.getVisibility());

		// Losing the network must reach both the shared flag DataConfig.isNetVisible and the chat
		// tab's banner, and the backup row then refuses with a toast.
		setNetwork(false);
		assertFalse(DataConfig.isNetVisible);
		assertEquals(View.VISIBLE, netUnable.getVisibility());
		click(main, R.id.main_tab_mine);
		click(main, R.id.person_center_backup);
		assertEquals(main.getString(R.string.net_is_not_visiable), ShadowToast.getTextOfLatestToast());

		setNetwork(true);
		assertTrue(DataConfig.isNetVisible);
		assertEquals(View.GONE, netUnable.getVisibility());
	}

	@Test
	public void newMessageRefreshesOpenChatList() throws Exception {
		loggedIn(phone(), "张六");
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.main_tab_chat);
		ListView list = (ListView) main.findViewById(R.id.chart_history_list);
		assertEquals(0, list.getAdapter().getCount());
		String me = PatientApp.getInstance().getUserName();
		// The message is sent as another chat user while this patient is logged out of chat. The
		// chat manager keeps it until the patient's login two lines down, which hands it to the
		// listener.
		EMChatManager.getInstance().login("public9999", "", null);
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("你好", me));
		EMChatManager.getInstance().login(me, "", null);
		idle();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void mineRecommendsChecksForUpdateSendsFeedbackAndOpensRows() throws Exception {
		String phone = phone();
		loggedIn(phone, "孙七");
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.main_tab_mine);
		click(main, R.id.person_center_recomend);
		// The recommend row hands over an SMS intent with the app's message as body rather than
		// sending it itself.
		Intent sms = next(main);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(main.getString(R.string.person_center_msg), sms.getStringExtra("sms_body"));

		click(main, R.id.person_center_check_up);
		AlertDialog update = dialog();
		assertEquals("软件升级", shadowOf(update).getTitle().toString());
		assertEquals("发现新版本,建议立即更新应用！", shadowOf(update).getMessage().toString());
		// Accepting the update dialog opens the .apk download address with ACTION_VIEW.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = next(main);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getData().toString().endsWith(".apk"));

		click(main, R.id.person_center_aboutus);
		assertEquals(AboutUsActivity.class.getName(), nextScreen(main));
		click(main, R.id.person_center_infor);
		assertEquals(PersonInforActivity.class.getName(), nextScreen(main));
		click(main, R.id.person_center_feedback);
		FeedbackActivity feedback = open(FeedbackActivity.class, next(main));
		// Posting empty feedback only shows a toast, and the server's record is checked after the
		// second post.
		click(feedback, R.id.feed_back_post);
		toast(feedback.getString(R.string.feedback_post_content_can_not_null));
		type(feedback, R.id.feed_back_content, "血压曲线很好用");
		click(feedback, R.id.feed_back_post);
		toast("提交成功!");
		List<JsonObject> kept = server().feedbacks();
		// The newest feedback is the last one, with the patient's name and phone number filled in
		// as name and contact.
		JsonObject last = kept.get(kept.size() - 1);
		assertEquals("血压曲线很好用", last.get("feedback").getAsString());
		assertEquals("孙七", last.get("name").getAsString());
		assertEquals(phone, last.get("contact").getAsString());
	}

	private static void setNetwork(boolean on) {
		Context app = PatientApp.getInstance();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wifi network info is connected or disconnected according to on. The broadcast that
		// follows lets the app's receiver read it, and idle() runs that work before the caller
		// checks.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}
}
