package com.privaria.cmdpatient.huanchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.cdm.android.common.entity.LoginResult;
import com.privaria.cdm.android.common.entity.PatientBase;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.entity.PatientSecure;
import com.privaria.cdm.android.common.entity.PinGeneration;
import com.privaria.cdm.android.common.entity.User;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cmdpatient.PatientApp;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.AddContactActivity;
import com.privaria.cmdpatient.activity.ChatActivity;
import com.privaria.cmdpatient.activity.LoginActivity;
import com.privaria.cmdpatient.activity.MainActivity;
import com.privaria.cmdpatient.activity.NewFriendsMsgActivity;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.stubserver.ClinicServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Jobs 14-20 through the screens: two patients on one device, each logging in in turn; the chat
 * stand-in keeps requests and messages for the other one's next login.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFlowTest {

	private static final String PSW = "123456";

	@Before
	public void setUp() {
		ClinicServer.startForApp();
		DataConfig.isNetVisible = true;
	}

	@Test
	public void requestAcceptedMakesFriend() throws Exception {
		patient("13900660001", "张三");
		patient("13900660002", "李四");
		login("13900660001");
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
				new Intent().putExtra("index", 1)).setup().get();
		((EditText) add.findViewById(R.id.activity_add_phone)).setText("13900660002");
		add.findViewById(R.id.activity_add_search).performClick();
		ListView found = (ListView) add.findViewById(R.id.activity_add_result);
		until(() -> found.getAdapter().getCount() == 1);
		found.getAdapter().getView(0, null, found).findViewById(R.id.activity_add_add).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "请求已发送".equals(ShadowToast.getTextOfLatestToast()));

		login("13900660002");
		ListView requests = (ListView) Robolectric.buildActivity(NewFriendsMsgActivity.class).setup().get()
				.findViewById(R.id.list);
		assertEquals("张三 你好 同意", texts(requests.getAdapter().getView(0, null, requests)));
		requests.getAdapter().getView(0, null, requests).findViewById(R.id.invite_msg_agree).performClick();
		until(() -> texts(requests.getAdapter().getView(0, null, requests)).endsWith("已同意"));

		login("13900660001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_contact).performClick();
		idle();
		main.findViewById(R.id.adress_list_friend).performClick();
		idle();
		ViewGroup lists = (ViewGroup) main.findViewById(R.id.adress_list_menu_fragment);
		ListView friends = null;
		for (int i = 0; i < lists.getChildCount(); i++)
			if (lists.getChildAt(i).getVisibility() == View.VISIBLE)
				friends = (ListView) lists.getChildAt(i).findViewById(R.id.contact_list);
		assertEquals(2, friends.getAdapter().getCount());
		assertEquals("李四", texts(friends.getAdapter().getView(1, null, friends)));
	}

	@Test
	public void sentMessageShowsInOthersChatList() throws Exception {
		patient("13900660003", "王五");
		long other = patient("13900660004", "赵六");
		login("13900660003");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
				.putExtra("userId", "public" + other).putExtra("bkwpName", "赵六")).setup().get();
		assertEquals("赵六", ((TextView) chat.findViewById(R.id.title_text)).getText().toString());
		((EditText) chat.findViewById(R.id.chat_input)).setText("明天复诊");
		chat.findViewById(R.id.chat_send).performClick();
		ListView sent = (ListView) chat.findViewById(R.id.chat_list);
		assertEquals("明天复诊", texts(sent.getAdapter().getView(0, null, sent)));

		login("13900660004");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_chat).performClick();
		idle();
		ListView history = (ListView) main.findViewById(R.id.chart_history_list);
		assertEquals(1, history.getAdapter().getCount());
		assertTrue(texts(history.getAdapter().getView(0, null, history)).matches("1 \\S+ \\S+ 王五 明天复诊"));
	}

	/** Registers a patient on the server stand-in with a filled-in profile; returns the id. */
	private static long patient(String phone, String name) {
		User.Pin pin = (User.Pin) RestClient.getPatientPin(new PinGeneration(phone, false)).getRestEntity();
		RestClient.registerPatientUser(new PatientBase(phone, PSW, pin.pin));
		long id = ((LoginResult) RestClient.loginPatientUser(new PatientSecure(phone, PSW)).getRestEntity()).getId();
		PatientFull profile = (PatientFull) RestClient.getPatientProfileById(id).getRestEntity();
		profile.setFirstName(name);
		RestClient.updatePatientProfileById(profile);
		return id;
	}

	/** Logs the current user out (as personal info does) and logs in on the login screen. */
	private static void login(String phone) throws InterruptedException {
		HXSDKHelper.getInstance().logout(true, null);
		PatientApp.getInstance().Logout();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText(phone);
		((EditText) login.findViewById(R.id.login_psw)).setText(PSW);
		login.findViewById(R.id.login_login).performClick();
		until(login::isFinishing);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts of a row, joined by spaces. */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			if (text.length() > 0)
				all.append(all.length() > 0 ? " " : "").append(text);
		}
		return all.toString();
	}
}
