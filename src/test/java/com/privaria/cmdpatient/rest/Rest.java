package com.privaria.cmdpatient.rest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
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
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.stubserver.ClinicServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.function.BooleanSupplier;

/** Steps shared by the REST tests: patients on the server stand-in, screens, waits. */
final class Rest {
	static final String PSW = "123456";
	private static final Random RANDOM = new Random();

	static ClinicServer server() {
		DataConfig.isNetVisible = true;
		return ClinicServer.startForApp();
	}

	/** A new phone in 137... (other areas' tests use 139...; the server lives per class loader). */
	static String newPhone() {
		return "137" + (10000000 + RANDOM.nextInt(90000000));
	}

	/** Registers the phone on the server (pin, then register); returns the patient id. */
	static long registered(String phone) {
		server();
		User.Pin pin = (User.Pin) RestClient.getPatientPin(new PinGeneration(phone, false)).getRestEntity();
		RestClient.registerPatientUser(new PatientBase(phone, PSW, pin.pin));
		return ((LoginResult) RestClient.loginPatientUser(new PatientSecure(phone, PSW)).getRestEntity()).getId();
	}

	/** A patient past the first-login wizard, logged in here as LoginActivity does it. */
	static PatientFull loggedIn(String phone, String name) {
		long id = registered(phone);
		LoginResult login = (LoginResult) RestClient.loginPatientUser(new PatientSecure(phone, PSW)).getRestEntity();
		PatientFull me = (PatientFull) RestClient.getPatientProfileById(id).getRestEntity();
		me.setFirstName(name);
		me.setLastName("");
		me.setGender("male");
		me.setBirthday("1960-5-1");
		RestClient.updatePatientProfileById(me);
		PatientApp.getInstance().Login(new Session(id, login.getSessionId(), "public", "", false));
		PatientDataManager.getInstance(PatientApp.getInstance()).AddPatient(me, State.SYNCED);
		String chat = "public" + id;
		EMChatManager.getInstance().login(chat, Utils.MD5(chat), null);
		PatientApp.getInstance().setUserName(chat);
		PatientApp.getInstance().setPassword(Utils.MD5(chat));
		return me;
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (AsyncTasks finish on real threads). */
	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the next screen the activity starts. */
	static Intent next(Activity a) throws InterruptedException {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for an alert and returns its message. */
	static String alert() throws InterruptedException {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}

	/** Waits for a toast with this text. */
	static void toast(String text) throws InterruptedException {
		until(() -> ShadowToast.showedToast(text));
	}
}
