package com.privaria.cmdpatient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.privaria.cdm.android.common.data.BaseDataManager;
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
import com.privaria.cmdpatient.config.DataConfig;
import com.privaria.stubserver.ClinicServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Steps shared by the tests: patients on the server and chat stand-ins, screens, waits. */
public final class Screens {
	public static final String PSW = "123456";

	/** A phone new to this JVM: the stand-ins keep their patients for the whole run. */
	public static String phone() {
		synchronized (System.class) {
			int n = Integer.getInteger("test.phones", 0) + 1;
			System.setProperty("test.phones", "" + n);
			return "139" + (10000000 + n);
		}
	}

	public static ClinicServer server() {
		DataConfig.isNetVisible = true;
		return ClinicServer.startForApp();
	}

	/** The local database outlives a test (DbHelpers keeps it open): empties it. */
	public static void clearDatabase() {
		PatientDataManager.getInstance(RuntimeEnvironment.getApplication());
		for (String table : new String[] { "Patient", "User", "Prescription", "PrescriptionHistory", "BloodPressure" })
			BaseDataManager.getDatabase().delete(table, null, null);
	}

	/** Registers the phone on the server; with a name, its profile is filled in (past the wizard). Returns the id. */
	public static long registered(String phone, String name) {
		server();
		User.Pin pin = (User.Pin) RestClient.getPatientPin(new PinGeneration(phone, false)).getRestEntity();
		RestClient.registerPatientUser(new PatientBase(phone, PSW, pin.pin));
		long id = ((LoginResult) RestClient.loginPatientUser(new PatientSecure(phone, PSW)).getRestEntity()).getId();
		if (name != null) {
			PatientFull me = (PatientFull) RestClient.getPatientProfileById(id).getRestEntity();
			me.setFirstName(name);
			me.setLastName("");
			me.setHeight(172);
			me.setWeight(65.5f);
			me.setGender("male");
			me.setBirthday("1960-5-1");
			RestClient.updatePatientProfileById(me);
		}
		return id;
	}

	/** Logs a registered phone in as LoginActivity does: session, local profile, chat login. Returns the id. */
	public static long logIn(String phone) {
		LoginResult login = (LoginResult) RestClient.loginPatientUser(new PatientSecure(phone, PSW)).getRestEntity();
		long id = login.getId();
		PatientApp app = PatientApp.getInstance();
		app.Login(new Session(id, login.getSessionId(), "public", "", false));
		PatientDataManager.getInstance(app).AddPatient((PatientFull) RestClient.getPatientProfileById(id).getRestEntity(),
				State.SYNCED);
		String chat = "public" + id;
		EMChatManager.getInstance().login(chat, Utils.MD5(chat), null);
		app.setUserName(chat);
		app.setPassword(Utils.MD5(chat));
		return id;
	}

	/** A new patient with a filled-in profile, logged in on an empty device. Returns the id. */
	public static long loggedIn(String phone, String name) {
		clearDatabase();
		registered(phone, name);
		return logIn(phone);
	}

	/** The logged-in patient's local row id. */
	public static int local() {
		return PatientDataManager.getInstance(null).GetPatientEntity().getId();
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (AsyncTasks finish on real threads). */
	public static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The visible texts of a view, joined by spaces. */
	public static String texts(View view) {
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

	/** Waits for the next screen the activity starts. */
	public static Intent next(Activity a) throws InterruptedException {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the next screen the activity starts; returns its class name. */
	public static String nextScreen(Activity a) throws InterruptedException {
		return next(a).getComponent().getClassName();
	}

	/** Waits for a shown dialog other than a progress one. */
	public static AlertDialog dialog() throws InterruptedException {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for an alert, dismisses it and returns its message. */
	public static String alert() throws InterruptedException {
		AlertDialog dialog = dialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}

	public static void toast(String text) throws InterruptedException {
		until(() -> ShadowToast.showedToast(text));
	}

	/** Drags a finger across the view by dx, dy pixels and lifts it. */
	public static void drag(View view, float dx, float dy) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}
}
