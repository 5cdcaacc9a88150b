/*
 * Drives the doctor and friend profile screens, editing one's own profile, logging out and
 * HttpUtils' raw requests in Robolectric against the server returned by server(), checking both
 * what the screens show and what the server then holds. Each test first makes an account with
 * loggedIn or registered and a phone() number. It then opens an activity with an Intent and waits
 * with until() wherever a value arrives over the network. Follow-on screens are read from the
 * intents next() returns instead of being started.
 */
package com.privaria.cmdpatient.rest;

import static com.privaria.cmdpatient.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.entity.BloodPressure;
import com.privaria.cdm.android.common.entity.PatientSecure;
import com.privaria.cdm.android.common.entity.PinGeneration;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cmdpatient.PatientApp;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.*;
import com.privaria.cmdpatient.constant.HttpConstants;
import com.privaria.cmdpatient.huanchart.HXSDKHelper;
import com.privaria.cmdpatient.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A doctor's and a friend's profile, editing one's own profile and logging out, and HttpUtils' requests,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {

	@Test
	public void doctorProfileLoadsAndOpensChat() throws Exception {
		loggedIn(phone(), "我");
		Intent intent = new Intent().putExtra("userId", "doctor1").putExtra("bkwpName", "王建国").putExtra("bkwpAvatar", "");
		DoctorInforActivity doctor = open(DoctorInforActivity.class, intent);
		// The name is filled in only once the doctor's data comes back, so the other fields are
		// read after waiting on it.
		until(() -> text(doctor, R.id.doctor_infor_name).equals("王建国"));
		assertEquals("(已认证)", text(doctor, R.id.doctor_infor_state));
		assertEquals("市第一人民医院", text(doctor, R.id.doctor_infor_yiyuan));
		// The title's right button asks for the chat screen, and next() returns that intent so its
		// target and the doctor's userId can be checked.
		click(doctor, R.id.titledoctor_infor_title_right);
		Intent chat = next(doctor);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("doctor1", chat.getStringExtra("userId"));
	}

	@Test
	public void friendProfileShowsSyncedPrescriptionsAndOpensChat() throws Exception {
		// The friend's reading and prescriptions are synced right after registering the friend,
		// before the viewer logs in further down.
		long friend = registered(phone(), "赵六");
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
		// The stopped prescription is synced first so that the server's copy, from getRestEntity,
		// is the one flagged deleted and synced again.
		stopped = (Prescription) RestClient.syncPatientData(stopped).getRestEntity();
		stopped.setDeleteFlag(true);
		assertTrue(RestClient.syncPatientData(taken).getResult() && RestClient.syncPatientData(stopped).getResult());
		// The server returns three records: the reading, the taken prescription and the one
		// flagged deleted.
		assertEquals(3, RestClient.getPatientSyncData(friend, 0).getRestList().size());

		loggedIn(phone(), "我");
		// The profile and the chat address a patient as "public" followed by the numeric id, so id
		// 42 gives "public42".
		String userId = "public" + friend;
		PatientInforActivity profile = open(PatientInforActivity.class, new Intent().putExtra("userId", userId));
		until(() -> text(profile, R.id.patient_infor_name).equals("赵六"));
		assertEquals("男", text(profile, R.id.patient_infor_sex));
		ListView drugs = (ListView) profile.findViewById(R.id.patient_infor_drug_list);
		// Only one drug row appears, so the profile leaves out the prescription flagged deleted.
		assertEquals(1, drugs.getAdapter().getCount());
		assertEquals("硝苯地平", ((Prescription) drugs.getAdapter().getItem(0)).getDrugName());
		click(profile, R.id.patient_infor_chat);
		assertEquals(userId, next(profile).getStringExtra("userId"));
	}

	@Test
	public void personalInfoEditsNameSexAvatarAndLogsOut() throws Exception {
		long id = loggedIn(phone(), "钱七");
		PersonInforActivity info = open(PersonInforActivity.class, null);
		assertEquals("钱七172 cm65.5 kg男", text(info, R.id.person_infor_name) + text(info, R.id.person_infor_length)
				+ text(info, R.id.person_infor_weight) + text(info, R.id.person_infor_sex));
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // opening sends no profile update
		click(info, R.id.person_infor_name_frag);
		Intent toName = next(info);
		PersonNameActivity name = open(PersonNameActivity.class, toName);
		type(name, R.id.person_name_name, "孙八");
		click(name, R.id.person_name_ensure_change);
		until(name::isFinishing);
		// Robolectric does not hand a finished activity's result to its caller, so the name
		// screen's result code is passed to the profile screen by hand.
		shadowOf(info).receiveResult(toName, shadowOf(name).getResultCode(), null);
		assertEquals("孙八", text(info, R.id.person_infor_name));

		click(info, R.id.person_infor_sex_select);
		until(() -> text(info, R.id.person_infor_sex).equals("女"));
		// The edits are checked on the server too: firstName and gender must both carry the new
		// values.
		JsonObject stored = server().profileOf(id);
		assertEquals("孙八", stored.get("firstName").getAsString());
		assertEquals("female", stored.get("gender").getAsString());

		click(info, R.id.person_infor_head_frag);
		// Item 0 of the avatar dialog leads to an image pick; the test answers it with a content
		// URI, after which the screen asks for a crop.
		shadowOf(dialog()).clickOnItem(0);
		Intent pick = next(info);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = next(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		// The cropped bitmap comes back in the "data" extra, and the screen is expected to upload
		// it and record the resulting URL in the local profile.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		until(() -> PatientDataManager.getInstance(info).GetPatientProfile().getAvatarUrl() != null);
		String url = PatientDataManager.getInstance(info).GetPatientProfile().getAvatarUrl();
		// The local and server profiles must hold the same avatar URL, and a GET on it must return
		// content.
		assertEquals(url, server().profileOf(id).get("avatarUrl").getAsString());
		assertNotNull(HttpUtils.requestByGet(url));
		ImageView head = (ImageView) info.findViewById(R.id.person_infor_head_image);
		// The 320-pixel crop is shown scaled down to 80 pixels wide.
		until(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 80);

		// Logging out ends this screen, opens login and clears both the app's and the chat
		// helper's logged-in state.
		click(info, R.id.person_infor_exit);
		assertTrue(info.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextScreen(info));
		assertFalse(PatientApp.getInstance().isLogin());
		assertFalse(HXSDKHelper.getInstance().isLogined());
	}

	@Test
	public void httpUtilsPostsModelsGetsAndParsesErrors() throws Exception {
		String phone = phone();
		registered(phone, null);
		// HttpConstants' URLs must point at this server, or the requests below would go elsewhere.
		assertTrue(HttpConstants.LOGIN_URL.startsWith(server().url()));
		String login = HttpUtils.requestByPost(HttpConstants.LOGIN_URL, new PatientSecure(phone, PSW));
		assertTrue(login, login.contains("\"sessionId\""));
		// A rejected login yields null from requestByPost rather than an error body.
		assertNull(HttpUtils.requestByPost(HttpConstants.LOGIN_URL, new PatientSecure(phone, "wrong!")));
		String pin = HttpUtils.requestByPost(HttpConstants.REGISTER_PIN_URL, new PinGeneration(phone, true));
		// The PIN reply must be exactly one JSON field holding six digits.
		assertTrue(pin, pin.matches("\\{\"pin\":\"\\d{6}\"\\}"));
		assertTrue(HttpUtils.requestByGet(HttpConstants.PARENT_URL + "/doctor/2").contains("李秀英"));
		String missing = HttpUtils.requestByGet(HttpConstants.PARENT_URL + "/doctor/99");
		// A missing doctor returns an error body that getError parses into its code.
		assertEquals(2202, HttpUtils.getError(missing).getCode());
		// Malformed JSON gives null from getError instead of an exception.
		assertNull(HttpUtils.getError("{oops"));
	}
}
