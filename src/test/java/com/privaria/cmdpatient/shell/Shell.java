package com.privaria.cmdpatient.shell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.State;
import com.privaria.cdm.android.common.entity.LoginResult;
import com.privaria.cdm.android.common.entity.PatientBase;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.entity.PatientSecure;
import com.privaria.cdm.android.common.entity.PinGeneration;
import com.privaria.cdm.android.common.entity.Session;
import com.privaria.cdm.android.common.entity.User;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.util.Utils;
import com.privaria.cmdpatient.PatientApp;
import com.privaria.stubserver.ClinicServer;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Shared steps of the shell tests: a patient registered on the server stand-in and logged in. */
final class Shell {

	/** Registers the patient, logs in on the server, keeps session and profile, logs in to chat; returns the id. */
	static long loggedIn(String phone, String name) {
		ClinicServer.startForApp();
		User.Pin pin = (User.Pin) RestClient.getPatientPin(new PinGeneration(phone, false)).getRestEntity();
		RestClient.registerPatientUser(new PatientBase(phone, "123456", pin.pin));
		LoginResult login = (LoginResult) RestClient.loginPatientUser(new PatientSecure(phone, "123456")).getRestEntity();
		PatientFull profile = (PatientFull) RestClient.getPatientProfileById(login.getId()).getRestEntity();
		profile.setFirstName(name);
		profile.setLastName("");
		profile.setHeight(172);
		profile.setWeight(65.5f);
		profile.setGender("male");
		profile.setBirthday("1960-5-1");
		RestClient.updatePatientProfileById(profile);
		PatientApp.getInstance().Login(new Session(login.getId(), login.getSessionId(), "public", "", false));
		PatientDataManager.getInstance(PatientApp.getInstance()).AddPatient(profile, State.SYNCED);
		String chatName = "public" + login.getId();
		EMChatManager.getInstance().login(chatName, Utils.MD5(chatName), null);
		PatientApp.getInstance().setUserName(chatName);
		PatientApp.getInstance().setPassword(Utils.MD5(chatName));
		return login.getId();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Drags a finger across the view by dx, dy pixels and lifts it. */
	static void drag(View view, float dx, float dy) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
