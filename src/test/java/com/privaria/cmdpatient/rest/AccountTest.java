package com.privaria.cmdpatient.rest;

import static com.privaria.cmdpatient.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.privaria.cdm.android.common.data.PatientDataManager;
import com.privaria.cdm.android.common.data.SessionManager;
import com.privaria.cdm.android.common.entity.LoginResult;
import com.privaria.cdm.android.common.entity.PatientSecure;
import com.privaria.cdm.android.common.rest.RestClient;
import com.privaria.cmdpatient.PatientApp;
import com.privaria.cmdpatient.R;
import com.privaria.cmdpatient.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * Register, log in (with the first login's profile wizard), reset a forgotten password and change the
 * password through their screens, and the refusals they show.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static boolean logsIn(String phone, String password) {
		// Only the REST result flag counts, not the entity returned.
		return RestClient.loginPatientUser(new PatientSecure(phone, password)).getResult();
	}

	@Test
	public void registerFillsCodeAndReturnsPhoneToLogin() throws Exception {
		server();
		String phone = phone();
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.login_register);
		// The intent is kept because it is the request that receiveResult matches below.
		Intent toRegister = next(login);
		RegisterActivity reg = open(RegisterActivity.class, toRegister);
		type(reg, R.id.register_name, phone);
		type(reg, R.id.register_psw, PSW);
		Button register = (Button) reg.findViewById(R.id.register_register);
		// Register stays disabled until the agreement box is clicked.
		assertFalse(register.isEnabled());
		click(reg, R.id.register_get_code);
		// Getting a code fills the six-digit code field by itself; the reply comes off the main
		// thread.
		until(() -> text(reg, R.id.register_code).length() == 6);
		assertFalse(reg.findViewById(R.id.register_get_code).isEnabled());
		// While the countdown runs, the code button is disabled and its label ends with the
		// countdown suffix.
		assertTrue(text(reg, R.id.register_get_code).endsWith("秒后重新获取"));
		click(reg, R.id.register_agree);
		assertTrue(register.isEnabled());
		click(reg, R.id.register_deal);
		// The agreement link opens DealActivity, and the register screen stays.
		assertEquals(DealActivity.class.getName(), nextScreen(reg));
		click(reg, R.id.register_register);
		until(reg::isFinishing);
		// Robolectric does not hand a result back by itself, so the register screen's result is
		// delivered to login, which puts the phone in its name field.
		shadowOf(login).receiveResult(toRegister, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertEquals(phone, text(login, R.id.login_name));
		assertTrue(logsIn(phone, PSW));
	}

	@Test
	public void registerRefusesWrongOrMissingPin() throws Exception {
		server();
		RegisterActivity reg = open(RegisterActivity.class, null);
		type(reg, R.id.register_name, phone());
		type(reg, R.id.register_psw, PSW);
		click(reg, R.id.register_agree);
		click(reg, R.id.register_register);
		// Registering with no code is refused with this toast.
		toast(reg.getString(R.string.register_code_can_not_null));
		click(reg, R.id.register_get_code);
		until(() -> text(reg, R.id.register_code).length() == 6);
		// The wrong code is chosen to differ from the real one: "000000", or "111111" if the real
		// code is "000000".
		String wrong = text(reg, R.id.register_code).equals("000000") ? "111111" : "000000";
		type(reg, R.id.register_code, wrong);
		click(reg, R.id.register_register);
		assertEquals("验证码错误", alert());
		// After the refusal the register screen stays open.
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginRefusesWrongPasswordThenWizardSavesProfile() throws Exception {
		String phone = phone();
		// Registered without a name, so the profile is empty and this login goes into the wizard.
		long id = registered(phone, null);
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.login_name, phone);
		type(login, R.id.login_psw, "12345");
		click(login, R.id.login_login);
		// A five-character password starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.login_psw, "wrong-password");
		click(login, R.id.login_login);
		assertEquals("用户名或密码错误", alert());

		// first login: the session is kept and the wizard opens: name -> sex -> birthday
		type(login, R.id.login_psw, PSW);
		click(login, R.id.login_login);
		Intent toName = next(login);
		assertEquals(SetInforNameActivity.class.getName(), toName.getComponent().getClassName());
		// The first-login flag is set, and it is what sends login into the wizard.
		assertTrue(PatientApp.getInstance().isFirstLoginServer());
		SetInforNameActivity name = open(SetInforNameActivity.class, toName);
		type(name, R.id.set_infor_name_name, "李四");
		click(name, R.id.next);
		SetSexActivity sex = open(SetSexActivity.class, next(name));
		click(sex, R.id.set_infor_sex_radiogroup_female);
		click(sex, R.id.next);
		SetInforBirthActivity birth = open(SetInforBirthActivity.class, next(sex));
		// Clicking next without changing anything keeps the birthday screen's default date.
		click(birth, R.id.next);
		assertEquals(MainActivity.class.getName(), nextScreen(birth));

		JsonObject stored = server().profileOf(id);
		assertEquals("李四", stored.get("firstName").getAsString());
		assertEquals("female", stored.get("gender").getAsString());
		// The expected birthday is the current year minus 50, then "-1-1" with no zero padding.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 50;
		assertEquals(year + "-1-1", stored.get("birthday").getAsString());
		assertEquals("李四", PatientDataManager.getInstance(login).GetPatientProfile().getFirstName());
		// Finishing the wizard clears the flag in the kept session.
		assertFalse(SessionManager.getInstance(login).getSession().isFistLoginServer());
		assertEquals("public" + id, PatientApp.getInstance().getUserName());

		// the next login goes straight to Main
		PatientApp.getInstance().Logout();
		LoginActivity again = open(LoginActivity.class, null);
		// Only the password is typed; the test relies on the login screen filling in the phone
		// itself.
		type(again, R.id.login_psw, PSW);
		click(again, R.id.login_login);
		assertEquals(MainActivity.class.getName(), nextScreen(again));
		// The password must not be kept in the "cmdPatientName" preferences.
		assertFalse(again.getSharedPreferences("cmdPatientName", 0).contains("pass_word"));
		// The server no longer reports a first login once the wizard has saved the profile.
		assertFalse(((LoginResult) RestClient.loginPatientUser(new PatientSecure(phone, PSW)).getRestEntity()).isFirst_login());
	}

	@Test
	public void forgottenPasswordIsResetWithCode() throws Exception {
		server();
		ForgetPswActivity forget = open(ForgetPswActivity.class, null);
		type(forget, R.id.forget_psw_phonenum, phone());
		click(forget, R.id.forget_psw_get_code);
		// Asking for a code for an unregistered phone shows this alert.
		assertEquals("用户不存在", alert());

		String phone = phone();
		registered(phone, null);
		type(forget, R.id.forget_psw_phonenum, phone);
		click(forget, R.id.forget_psw_rest);
		// Resetting with no code is refused with this toast.
		toast(forget.getString(R.string.register_code_can_not_null));
		click(forget, R.id.forget_psw_get_code);
		until(() -> text(forget, R.id.forget_psw_code).length() == 6);
		click(forget, R.id.forget_psw_rest);
		Intent toReset = next(forget);
		assertEquals(ResetPswActivity.class.getName(), toReset.getComponent().getClassName());

		// a wrong code is refused on reset
		Intent wrongPin = new Intent(toReset).putExtra("pin", "x");
		// A copy of the real intent whose pin extra is replaced by "x", so only the code is wrong.
		ResetPswActivity bad = open(ResetPswActivity.class, wrongPin);
		type(bad, R.id.reset_psw, "654321");
		click(bad, R.id.reset_reset);
		assertEquals("验证码错误", alert());

		// The intent the forget screen started carries the real code.
		ResetPswActivity reset = open(ResetPswActivity.class, toReset);
		type(reset, R.id.reset_psw, "654321");
		click(reset, R.id.reset_reset);
		assertEquals(LoginActivity.class.getName(), nextScreen(reset));
		toast("找回成功！");
		assertTrue(logsIn(phone, "654321"));
		// The old password stops working after the reset.
		assertFalse(logsIn(phone, PSW));
	}

	@Test
	public void changePasswordChecksOldOne() throws Exception {
		String phone = phone();
		loggedIn(phone, "王五");
		ChangePswActivity change = open(ChangePswActivity.class, null);
		type(change, R.id.changepsw_old_psw, "not-mine");
		type(change, R.id.changepsw_new_psw, "abcdef");
		click(change, R.id.changpsw_ensure_change);
		// A wrong old password is refused with an alert; the new-password field keeps its text for
		// the retry.
		assertEquals("原密码错误", alert());
		type(change, R.id.changepsw_old_psw, PSW);
		click(change, R.id.changpsw_ensure_change);
		toast("修改成功！");
		// After the change succeeds, the screen finishes itself.
		assertTrue(change.isFinishing());
		assertTrue(logsIn(phone, "abcdef"));
		assertFalse(logsIn(phone, PSW));
	}
}
