package com.privaria.cmdpatient.shell;

import static com.privaria.cmdpatient.shell.Shell.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.SessionManager;
import com.privaria.cmdpatient.PatientApp;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.*;
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.cmdpatient.huanchart.HXSDKHelper;
import com.privaria.stubserver.ClinicServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 6, 21 and 22 through the screens, the network state and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

	@Test
	public void splashGoesToLoginOrMain() throws Exception {
		Activity splash = open(SplashActivity.class, null);
		until(splash::isFinishing);
		assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());

		loggedIn("13900880001", "张一");
		splash = open(SplashActivity.class, null);
		until(splash::isFinishing);
		assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
	}

	@Test
	public void mainShowsOneTabAtATime() throws Exception {
		loggedIn("13900880002", "张二");
		MainActivity main = open(MainActivity.class, null);
		int[] tabs = { R.id.main_tab_medicine, R.id.main_tab_blood, R.id.main_tab_chat,
				R.id.main_tab_contact, R.id.main_tab_mine };
		int[] views = { R.id.medicine_plan, R.id.blood_input, R.id.chart_history_list,
				R.id.adress_list_add, R.id.person_center_id };
		for (int t = 0; t < tabs.length; t++) {
			main.findViewById(tabs[t]).performClick();
			idle();
			for (int v = 0; v < views.length; v++)
				assertEquals(t + "/" + v, t == v, main.findViewById(views[v]) != null
						&& main.findViewById(views[v]).isShown());
		}
		assertEquals("ID:13900880002", text(main, R.id.person_center_id));
	}

	@Test
	public void networkStateReachesChatTabAndScreens() throws Exception {
		loggedIn("13900880003", "张三");
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.main_tab_chat).performClick();
		idle();
		View netUnable = main.findViewById(R.id.contact_net_unable);
		assertEquals(View.GONE, netUnable.getVisibility());

		setNetwork(false);
		assertFalse(DataConfig.isNetVisible);
		assertEquals(View.VISIBLE, netUnable.getVisibility());
		main.findViewById(R.id.main_tab_mine).performClick();
		idle();
		main.findViewById(R.id.person_center_backup).performClick();
		assertEquals(main.getString(R.string.net_is_not_visiable), ShadowToast.getTextOfLatestToast());

		setNetwork(true);
		assertTrue(DataConfig.isNetVisible);
		assertEquals(View.GONE, netUnable.getVisibility());
	}

	@Test
	public void newMessageRefreshesOpenChatList() throws Exception {
		loggedIn("13900880006", "张六");
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.main_tab_chat).performClick();
		idle();
		ListView list = (ListView) main.findViewById(R.id.chart_history_list);
		assertEquals(0, list.getAdapter().getCount());
		String me = PatientApp.getInstance().getUserName();
		EMChatManager.getInstance().login("public9999", "", null);
		EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("你好", me));
		EMChatManager.getInstance().login(me, "", null);
		idle();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void mineOpensRecommendUpdateFeedbackAbout() throws Exception {
		loggedIn("13900880004", "张四");
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.main_tab_mine).performClick();
		idle();
		assertEquals("您还没有同步过数据", text(main, R.id.person_center_updatetime));
		main.findViewById(R.id.person_center_recomend).performClick();
		Intent sms = next(main);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(main.getString(R.string.person_center_msg), sms.getStringExtra("sms_body"));
		main.findViewById(R.id.person_center_check_up).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("软件升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		int[] rows = { R.id.person_center_feedback, R.id.person_center_aboutus, R.id.person_center_infor };
		Class<?>[] screens = { FeedbackActivity.class, AboutUsActivity.class, PersonInforActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
		}
	}

	@Test
	public void personInfoUploadsAvatarAndLogsOut() throws Exception {
		long id = loggedIn("13900880005", "张五");
		PersonInforActivity info = open(PersonInforActivity.class, null);
		assertEquals("张五172 cm65.5 kg男", text(info, R.id.person_infor_name)
				+ text(info, R.id.person_infor_length) + text(info, R.id.person_infor_weight)
				+ text(info, R.id.person_infor_sex));

		info.findViewById(R.id.person_infor_head_frag).performClick();
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		picker.clickOnItem(0);
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/1")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		until(() -> PatientDataManager.getInstance(info).GetPatientProfile().getAvatarUrl() != null);
		String url = PatientDataManager.getInstance(info).GetPatientProfile().getAvatarUrl();
		assertEquals(url, ClinicServer.startForApp().profileOf(id).get("avatarUrl").getAsString());
		ImageView head = (ImageView) info.findViewById(R.id.person_infor_head_image);
		until(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 80);

		info.findViewById(R.id.person_infor_exit).performClick();
		idle();
		assertTrue(info.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(info).getComponent().getClassName());
		assertNull(SessionManager.getInstance(info).getSession());
		assertFalse(PatientApp.getInstance().isLogin());
		assertFalse(HXSDKHelper.getInstance().isLogined());
	}

	private static void setNetwork(boolean on) {
		Context app = PatientApp.getInstance();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}
}
