package com.privaria.cmdpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.privaria.cdm.android.common.data.BloodPressureDataManager;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.PrescriptionDataManager;
import com.privaria.cdm.android.common.entity.BloodPressure;
import com.privaria.cdm.android.common.entity.LoginResult;
import com.privaria.cdm.android.common.entity.PatientBase;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.entity.PatientSecure;
import com.privaria.cdm.android.common.entity.PinGeneration;
import com.privaria.cdm.android.common.entity.Prescription;
import com.privaria.cdm.android.common.entity.User;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.cmdpatient.activity.*;
import com.privaria.stubserver.ClinicServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The resources: the committed common R keeps its ids in the app's R, its message ids show their
 * texts, and every screen's layout inflates with the views its code looks up.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	private static final String PHONE = "13900770001";
	private static final String PSW = "123456";

	@Before
	public void setUp() {
		ClinicServer.startForApp();
	}

	@Test
	public void commonIdsArePinnedAndServerRefusalsShowTheirText() throws Exception {
		List<String> absent = new ArrayList<String>();
		for (Class<?> type : com.privaria.cdm.android.common.R.class.getClasses()) {
			Class<?> app = Class.forName(R.class.getName() + "$" + type.getSimpleName());
			for (Field f : type.getFields()) {
				try {
					assertEquals(type.getSimpleName() + "." + f.getName(), f.getInt(null),
							app.getField(f.getName()).getInt(null));
				} catch (NoSuchFieldException e) {
					if (!f.getName().startsWith("ee_"))
						absent.add(f.getName());
				}
			}
		}
		Collections.sort(absent);
		assertEquals(Arrays.asList("TimePicker", "apply", "custom_date_dialog", "custom_time_dialog",
				"head_contentLayout", "head_progressBar", "head_tipsTextView", "pull_chat_list_head",
				"startDatePicker"), absent);

		// A wrong code is refused by the server; the REST layer's message id names the common text.
		Context app = RuntimeEnvironment.getApplication();
		RestClient.getPatientPin(new PinGeneration("13900770002", false));
		RestResult refused = RestClient.registerPatientUser(new PatientBase("13900770002", PSW, "0000000"));
		assertEquals("验证码错误", app.getString(refused.getMsgID()));
		assertEquals("网络连接失败，请检查网络", app.getString(com.privaria.cdm.android.common.R.string.network_fail));
	}

	@Test
	public void everyScreenOpens() throws Exception {
		open(SplashActivity.class, new Intent());
		// A patient with a filled-in profile logs in on the login screen, as the app's users do.
		User.Pin pin = (User.Pin) RestClient.getPatientPin(new PinGeneration(PHONE, false)).getRestEntity();
		RestClient.registerPatientUser(new PatientBase(PHONE, PSW, pin.pin));
		long id = ((LoginResult) RestClient.loginPatientUser(new PatientSecure(PHONE, PSW)).getRestEntity()).getId();
		PatientFull me = (PatientFull) RestClient.getPatientProfileById(id).getRestEntity();
		me.setFirstName("王芳");
		me.setGender("female");
		me.setBirthday("1955-3-8");
		RestClient.updatePatientProfileById(me);
		Activity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_name)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_psw)).setText(PSW);
		login.findViewById(R.id.login_login).performClick();
		long end = System.currentTimeMillis() + 10000;
		while (!login.isFinishing()) {
			assertTrue("login timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
		Context app = RuntimeEnvironment.getApplication();
		PatientDataManager patients = PatientDataManager.getInstance(app);
		int local = patients.GetPatientEntity().getId();
		BloodPressure bp = new BloodPressure();
		bp.setBps(135);
		bp.setBpd(85);
		bp.setPulse(72);
		bp.setCreateTime(System.currentTimeMillis());
		BloodPressureDataManager.getInstance(app).AddBloodPressure(bp, local);
		Prescription drug = new Prescription();
		drug.setDrugName("硝苯地平");
		drug.setSize(1);
		drug.setTime_1(7 * 3600000);
		drug.setTime_2(-1);
		drug.setTime_3(19 * 3600000);
		PrescriptionDataManager.getInstance(app).AddPrescription(drug, local);

		PatientFull wizard = new PatientFull();
		wizard.setFirstName("王芳");
		Intent steps = new Intent().putExtra("id", id).putExtra("session", "s").putExtra("name", PHONE)
				.putExtra("patient", wizard);
		Intent chat = new Intent().putExtra("bkwpName", "李医生").putExtra("bkwpAvatar", "");
		for (Class<?> c : new Class<?>[] { RegisterActivity.class, ForgetPswActivity.class,
				ChangePswActivity.class, FeedbackActivity.class, AboutUsActivity.class, DealActivity.class,
				BloodMonitorActivity.class, BloodInputActivity.class, BloodCurveActivity.class,
				MedicinePlanActivity.class, PersonInforActivity.class, PersonNameActivity.class,
				PersonBirthActivity.class, PersonHightActivity.class, PersonWeightActivity.class,
				NewFriendsMsgActivity.class })
			open(c, new Intent());
		open(AddContactActivity.class, new Intent().putExtra("index", 1));
		open(ResetPswActivity.class, new Intent().putExtra("phone", PHONE).putExtra("pin", "1"));
		open(EditMedicinePlanActivity.class, new Intent().putExtra("prescrip", drug));
		open(MedicineHistoryActivity.class, new Intent().putExtra("medicineHistory", drug));
		open(SetInforNameActivity.class, steps);
		open(SetSexActivity.class, steps);
		open(SetInforBirthActivity.class, steps);
		open(DoctorInforActivity.class, new Intent(chat).putExtra("userId", "doctor1"));
		open(PatientInforActivity.class, new Intent(chat).putExtra("userId", "public" + id));
		open(ChatActivity.class, new Intent(chat).putExtra("userId", "doctor1"));
		for (Class<?> c : new Class<?>[] { ChangePersonMsgActivity.class, ForwardMessageActivity.class,
				GroupDetailsActivity.class, VideoCallActivity.class, VoiceCallActivity.class })
			Robolectric.buildActivity(c.asSubclass(Activity.class)).setup();

		// Today's medicine: the 早 and 晚 headers, each with the drug under it.
		Activity main = open(MainActivity.class, new Intent());
		assertEquals(4, ((ListView) main.findViewById(R.id.medicine_am_list)).getAdapter().getCount());
		int[] tabs = { R.id.main_tab_blood, R.id.main_tab_chat, R.id.main_tab_contact, R.id.main_tab_mine };
		int[] views = { R.id.blood_data, R.id.chart_history_list, R.id.adress_list_menu_fragment,
				R.id.person_center_updatetime };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			idle();
			assertNotNull(main.findViewById(views[i]));
		}
		// Today's reading is listed, so the empty icon is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.blood_null).getVisibility());
	}

	private static Activity open(Class<?> c, Intent intent) {
		Activity a = Robolectric.buildActivity(c.asSubclass(Activity.class), intent).setup().get();
		idle();
		assertTrue(c.getSimpleName(), ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
		return a;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
