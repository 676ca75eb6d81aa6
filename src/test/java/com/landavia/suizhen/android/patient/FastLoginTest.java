/*
 * Tests the SMS-code login screen against the stub backend. A patient with an accepted doctor
 * lands on InformationActivity, with the session in AppToolKit and the token saved to preferences.
 * A registered patient without basic info lands on AddBasicInfoActivity. The form's checks are met
 * in the order the screen applies them. Codes are read back from the stub with lastCode, so no
 * test guesses one.
 */
package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.system.AddBasicInfoActivity;
import com.landavia.suizhen.android.patient.system.FastLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** The login with an SMS code (system/FastLoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class FastLoginTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.backend();
	}

	/** A patient whose doctor accepted: number check, code, countdown, login; the session keeps the doctor. */
	@Test
	public void fastLoginWithCodeKeepsDoctor() throws Exception {
		Invited.withDoctor("13910000020", "WJG101", "101");
		server = AppRun.backend();
		Activity fast = AppRun.open(FastLoginActivity.class);
		Form.type(fast, R.id.txtUserName, "13910000020");
		// Asking for a code shows the success toast and turns the button into a countdown that
		// cannot be clicked.
		assertEquals(Form.text(R.string.vcode_success), Form.tap(fast, R.id.btnValidateCode));
		Button again = fast.findViewById(R.id.btnValidateCode);
		AppRun.waitFor(() -> again.getText().toString().endsWith("秒后重新获取"));
		assertFalse(again.isClickable());
		Form.type(fast, R.id.txtValidateCode, server.lastCode("13910000020"));
		fast.findViewById(R.id.btnEnter).performClick();
		assertEquals(InformationActivity.class, AppRun.follow(fast).getClass());
		// The doctor accepted in Invited survives the login into the session.
		assertEquals("101", AppToolKit.doctorId);
		assertEquals("13910000020", AppToolKit.mobile);
		assertEquals("李四", AppToolKit.myInfo.getName());
		// The token is written to the preferences that MainActivity reads (Form.saved).
		assertEquals(AppToolKit.token, Form.saved().getString("KEY_TOKEN", null));
		AppRun.close(fast);
	}

	/** Registered without basic info (status 3): the basic-info screen. */
	@Test
	public void fastLoginWithoutBasicInfoOpensBasicInfo() throws Exception {
		// Code type 1 comes before register here and in Invited, and type 0 comes before this
		// login. No basic info is added, so the account stays at status 3.
		AppRun.call(s -> s.getValidateCode("13910000021", 1));
		AppRun.call(s -> s.register("13910000021", server.lastCode("13910000021"), "123456", ""));
		AppRun.call(s -> s.getValidateCode("13910000021", 0));
		Activity fast = AppRun.open(FastLoginActivity.class);
		Form.type(fast, R.id.txtUserName, "13910000021");
		Form.type(fast, R.id.txtValidateCode, server.lastCode("13910000021"));
		fast.findViewById(R.id.btnEnter).performClick();
		assertEquals(AddBasicInfoActivity.class, AppRun.follow(fast).getClass());
		assertEquals("3", AppToolKit.status);
	}

	@Test
	public void checksInOrder() throws Exception {
		Activity fast = AppRun.open(FastLoginActivity.class);
		// The code button checks, in this order, for an empty number, an unregistered number and a
		// doctor's number.
		assertEquals("请输入手机号", Form.tap(fast, R.id.btnValidateCode));
		Form.type(fast, R.id.txtUserName, "13910000029");
		assertEquals("手机号码未注册", Form.tap(fast, R.id.btnValidateCode));
		Form.type(fast, R.id.txtUserName, "13900000001");
		assertEquals("手机号码已注册为医生", Form.tap(fast, R.id.btnValidateCode));
		// A doctor's number gets no code from the stub at all.
		assertNull(server.lastCode("13900000001"));

		Form.type(fast, R.id.txtUserName, "");
		assertEquals(Form.text(R.string.hint_username), Form.tap(fast, R.id.btnEnter));
		// The number is registered first, so the next tap is stopped by the missing code rather
		// than by an unknown number.
		AppRun.signIn("13910000022");
		Form.type(fast, R.id.txtUserName, "13910000022");
		assertEquals(Form.text(R.string.hint_validateCode), Form.tap(fast, R.id.btnEnter));
		Form.type(fast, R.id.txtValidateCode, "000000");
		assertEquals("验证码错误", Form.tap(fast, R.id.btnEnter));
		// A failed login opens nothing and leaves the code button clickable, because no countdown
		// started.
		assertNull(shadowOf(fast).getNextStartedActivity());
		assertTrue(((Button) fast.findViewById(R.id.btnValidateCode)).isClickable());
	}
}
