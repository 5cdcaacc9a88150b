package com.privaria.cmdpatient.rest;

import static com.privaria.cmdpatient.rest.Rest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.SessionManager;
import com.privaria.cdm.android.common.entity.BloodPressure;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.entity.PatientSecure;
import com.privaria.cdm.android.common.entity.PinGeneration;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.*;
import com.privaria.cmdpatient.constant.HttpConstants;
import com.privaria.cmdpatient.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Jobs 17, 19, 20, 21 (update check, feedback), 22 and 24 against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static AlertDialog dialog() throws InterruptedException {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void addContactFindsDoctorsByNameAndPatientsByPhone() throws Exception {
		String friendPhone = newPhone();
		loggedIn(friendPhone, "赵六");
		loggedIn(newPhone(), "我");
		AddContactActivity doctors = open(AddContactActivity.class, null);
		ListView found = (ListView) doctors.findViewById(R.id.activity_add_result);
		type(doctors, R.id.activity_add_phone, "王");
		click(doctors, R.id.activity_add_search);
		until(() -> found.getAdapter().getCount() == 2);
		type(doctors, R.id.activity_add_phone, "赵");
		click(doctors, R.id.activity_add_search);
		toast("没有此关键词相联系的医生,请重新输入");

		AddContactActivity patients = open(AddContactActivity.class, new Intent().putExtra("index", 1));
		ListView friend = (ListView) patients.findViewById(R.id.activity_add_result);
		type(patients, R.id.activity_add_phone, newPhone());
		click(patients, R.id.activity_add_search);
		toast("未找到该好友,请重新输入或推荐其安装本app");
		type(patients, R.id.activity_add_phone, friendPhone);
		click(patients, R.id.activity_add_search);
		until(() -> friend.getAdapter().getCount() == 1);
		assertEquals("赵六", ((PatientFull) friend.getAdapter().getItem(0)).getFirstName());
		friend.getAdapter().getView(0, null, friend).findViewById(R.id.activity_add_add).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("请求已发送");
	}

	@Test
	public void doctorProfileLoadsAndOpensChat() throws Exception {
		loggedIn(newPhone(), "我");
		Intent intent = new Intent().putExtra("userId", "doctor1").putExtra("bkwpName", "王建国").putExtra("bkwpAvatar", "");
		DoctorInforActivity doctor = open(DoctorInforActivity.class, intent);
		until(() -> text(doctor, R.id.doctor_infor_name).equals("王建国"));
		assertEquals("(已认证)", text(doctor, R.id.doctor_infor_state));
		assertEquals("市第一人民医院", text(doctor, R.id.doctor_infor_yiyuan));
		click(doctor, R.id.titledoctor_infor_title_right);
		Intent chat = shadowOf(doctor).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), screen(chat));
		assertEquals("doctor1", chat.getStringExtra("userId"));
	}

	@Test
	public void friendProfileShowsSyncedPrescriptionsAndOpensChat() throws Exception {
		PatientFull friend = loggedIn(newPhone(), "赵六");
		BloodPressure bp = new BloodPressure();
		bp.setBps(130);
		bp.setBpd(85);
		bp.setPulse(70);
		bp.setCreateTime(System.currentTimeMillis());
		assertTrue(RestClient.syncPatientData(bp).getResult());
		Prescription taken = new Prescription();
		taken.setDrugName("硝苯地平");
		taken.setSize(1);
		Prescription stopped = new Prescription();
		stopped.setDrugName("阿司匹林");
		stopped = (Prescription) RestClient.syncPatientData(stopped).getRestEntity();
		stopped.setDeleteFlag(true);
		assertTrue(RestClient.syncPatientData(taken).getResult() && RestClient.syncPatientData(stopped).getResult());
		assertEquals(3, RestClient.getPatientSyncData(friend.getId(), 0).getRestList().size());

		loggedIn(newPhone(), "我");
		String userId = "public" + friend.getId();
		PatientInforActivity profile = open(PatientInforActivity.class, new Intent().putExtra("userId", userId));
		until(() -> text(profile, R.id.patient_infor_name).equals("赵六"));
		assertEquals("男", text(profile, R.id.patient_infor_sex));
		ListView drugs = (ListView) profile.findViewById(R.id.patient_infor_drug_list);
		assertEquals(1, drugs.getAdapter().getCount());
		assertEquals("硝苯地平", ((Prescription) drugs.getAdapter().getItem(0)).getDrugName());
		click(profile, R.id.patient_infor_chat);
		assertEquals(userId, shadowOf(profile).getNextStartedActivity().getStringExtra("userId"));
	}

	@Test
	public void mineChecksForUpdateAndSendsFeedback() throws Exception {
		String phone = newPhone();
		loggedIn(phone, "孙七");
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.main_tab_mine);
		click(main, R.id.person_center_check_up);
		AlertDialog update = dialog();
		assertEquals("发现新版本,建议立即更新应用！", shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getData().toString().endsWith(".apk"));

		click(main, R.id.person_center_feedback);
		FeedbackActivity feedback = open(FeedbackActivity.class, shadowOf(main).getNextStartedActivity());
		click(feedback, R.id.feed_back_post);
		toast(feedback.getString(R.string.feedback_post_content_can_not_null));
		type(feedback, R.id.feed_back_content, "血压曲线很好用");
		click(feedback, R.id.feed_back_post);
		toast("提交成功!");
		List<JsonObject> kept = server().feedbacks();
		JsonObject last = kept.get(kept.size() - 1);
		assertEquals("血压曲线很好用", last.get("feedback").getAsString());
		assertEquals("孙七", last.get("name").getAsString());
		assertEquals(phone, last.get("contact").getAsString());
	}

	@Test
	public void personalInfoEditsNameSexAvatarAndLogsOut() throws Exception {
		PatientFull me = loggedIn(newPhone(), "钱七");
		PersonInforActivity info = open(PersonInforActivity.class, null);
		assertEquals("钱七", text(info, R.id.person_infor_name));
		click(info, R.id.person_infor_name_frag);
		Intent toName = shadowOf(info).getNextStartedActivity();
		PersonNameActivity name = open(PersonNameActivity.class, toName);
		type(name, R.id.person_name_name, "孙八");
		click(name, R.id.person_name_ensure_change);
		until(name::isFinishing);
		shadowOf(info).receiveResult(toName, shadowOf(name).getResultCode(), null);
		assertEquals("孙八", text(info, R.id.person_infor_name));

		click(info, R.id.person_infor_sex_select);
		until(() -> text(info, R.id.person_infor_sex).equals("女"));
		JsonObject stored = server().profileOf(me.getId());
		assertEquals("孙八", stored.get("firstName").getAsString());
		assertEquals("female", stored.get("gender").getAsString());

		click(info, R.id.person_infor_head_frag);
		shadowOf(dialog()).clickOnItem(0);
		Intent pick = shadowOf(info).getNextStartedActivity();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		until(() -> PatientDataManager.getInstance(info).GetPatientProfile().getAvatarUrl() != null);
		String url = PatientDataManager.getInstance(info).GetPatientProfile().getAvatarUrl();
		assertEquals(url, server().profileOf(me.getId()).get("avatarUrl").getAsString());
		assertNotNull(HttpUtils.requestByGet(url));

		click(info, R.id.person_infor_exit);
		assertEquals(LoginActivity.class.getName(), screen(next(info)));
		assertNull(SessionManager.getInstance(info).getSession());
	}

	@Test
	public void httpUtilsPostsModelsGetsAndParsesErrors() throws Exception {
		String phone = newPhone();
		registered(phone);
		assertTrue(HttpConstants.LOGIN_URL.startsWith(server().url()));
		String login = HttpUtils.requestByPost(HttpConstants.LOGIN_URL, new PatientSecure(phone, PSW));
		assertTrue(login, login.contains("\"sessionId\""));
		assertNull(HttpUtils.requestByPost(HttpConstants.LOGIN_URL, new PatientSecure(phone, "wrong!")));
		String pin = HttpUtils.requestByPost(HttpConstants.REGISTER_PIN_URL, new PinGeneration(phone, true));
		assertTrue(pin, pin.matches("\\{\"pin\":\"\\d{6}\"\\}"));
		assertTrue(HttpUtils.requestByGet(HttpConstants.PARENT_URL + "/doctor/2").contains("李秀英"));
		String missing = HttpUtils.requestByGet(HttpConstants.PARENT_URL + "/doctor/99");
		assertEquals(2202, HttpUtils.getError(missing).getCode());
		assertNull(HttpUtils.getError("{oops"));
	}
}
