package com.privaria.cdm.android.common.data;

import android.content.Context;

import com.privaria.cdm.android.common.dao.entity.PatientEntity;
import com.privaria.cdm.android.common.entity.LoginResult;
import com.privaria.cdm.android.common.entity.PatientBase;
import com.privaria.cdm.android.common.entity.PatientFull;
import com.privaria.cdm.android.common.entity.PatientSecure;
import com.privaria.cdm.android.common.entity.PinGeneration;
import com.privaria.cdm.android.common.entity.Session;
import com.privaria.cdm.android.common.entity.User;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cdm.android.common.rest.RestResult;
import com.privaria.stubserver.ClinicServer;

/** A new patient on the server's stand-in, logged in as LoginActivity does. */
public class SyncFixture {
	private static int next = 1000;

	/** The database outlives a Robolectric test (DbHelpers keeps it): start each test empty. */
	public static void clearDatabase(Context c) {
		PatientDataManager.getInstance(c);
		for (String table : new String[] { "Patient", "User", "Prescription", "PrescriptionHistory", "BloodPressure" })
			BaseDataManager.getDatabase().delete(table, null, null);
	}

	public static PatientEntity serverPatient(Context c) {
		ClinicServer.startForApp();
		String phone = "1380000" + (next++);
		User.Pin pin = (User.Pin) RestClient.getPatientPin(new PinGeneration(phone, false)).getRestEntity();
		RestClient.registerPatientUser(new PatientBase(phone, "123456", pin.pin));
		LoginResult login = (LoginResult) RestClient.loginPatientUser(new PatientSecure(phone, "123456")).getRestEntity();
		SessionManager.getInstance(c).saveSession(new Session(login.getId(), login.getSessionId(), "public", "", false));
		RestResult profile = RestClient.getPatientProfileById(login.getId());
		return PatientDataManager.getInstance(c).AddPatient((PatientFull) profile.getRestEntity(), State.SYNCED);
	}
}
