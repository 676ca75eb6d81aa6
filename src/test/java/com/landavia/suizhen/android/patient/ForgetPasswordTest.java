/*
 * Tests the forgotten-password screen against the stub backend. A registered number gets a code,
 * sets a new password that the login call then accepts while the old one is refused, and the
 * screen closes. A second test meets each of the form's checks in the order the screen applies
 * them, ending at the server's reply.
 */
package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landavia.suizhen.android.patient.system.ForgetPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** A new password for a forgotten one, with an SMS code (system/ForgetPasswordActivity). */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.backend();
	}

	@Test
	public void newPasswordWorksForLogin() throws Exception {
		AppRun.signIn("13910000040");
		Activity forget = AppRun.open(ForgetPasswordActivity.class);
		Form.type(forget, R.id.txtUserName, "13910000040");
		assertEquals(Form.text(R.string.vcode_success), Form.tap(forget, R.id.btnForgetCode));
		Form.type(forget, R.id.txtCode, server.lastCode("13910000040"));
		Form.type(forget, R.id.txtPassword, "newpass1");
		Form.type(forget, R.id.txtConfirm_Password, "newpass1");
		assertEquals(Form.text(R.string.change_success), Form.tap(forget, R.id.btnEnter));
		// A successful change finishes the screen.
		assertTrue(forget.isFinishing());
		// Code 0 is the backend's success; the old password now gets the wrong-password message.
		assertEquals(0, AppRun.call(s -> s.login("13910000040", "newpass1")).getInt("code"));
		assertEquals("密码错误", AppRun.call(s -> s.login("13910000040", "123456")).getString("message"));
		AppRun.close(forget);
	}

	@Test
	public void checksInOrder() throws Exception {
		Activity forget = AppRun.open(ForgetPasswordActivity.class);
		assertEquals("请输入手机号", Form.tap(forget, R.id.btnForgetCode));
		Form.type(forget, R.id.txtUserName, "13910000049");
		assertEquals("手机号码未注册", Form.tap(forget, R.id.btnForgetCode));

		Form.type(forget, R.id.txtUserName, "");
		assertEquals(Form.text(R.string.hint_username), Form.tap(forget, R.id.btnEnter));
		Form.type(forget, R.id.txtUserName, "13910000049");
		// With the number filled in, an empty password is the first complaint, and a 5-character
		// one with no confirmation still gets the same hint.
		assertEquals(Form.text(R.string.hint_password), Form.tap(forget, R.id.btnEnter));
		Form.type(forget, R.id.txtPassword, "12345");
		assertEquals(Form.text(R.string.hint_password), Form.tap(forget, R.id.btnEnter));
		Form.type(forget, R.id.txtConfirm_Password, "12345");
		assertEquals(Form.text(R.string.hint_password_check), Form.tap(forget, R.id.btnEnter));
		Form.type(forget, R.id.txtPassword, "1234567890123456789");
		// Both 5 and 19 characters fail the length check; 123456 passes.
		assertEquals(Form.text(R.string.hint_password_check), Form.tap(forget, R.id.btnEnter));
		Form.type(forget, R.id.txtPassword, "123456");
		assertEquals(Form.text(R.string.hint_validateCode), Form.tap(forget, R.id.btnEnter));
		Form.type(forget, R.id.txtCode, "000000");
		// With a code typed, the mismatch with the confirmation (still 12345) is the next
		// complaint, so the code is not checked locally.
		assertEquals(Form.text(R.string.hint_passwordNoMatch), Form.tap(forget, R.id.btnEnter));
		Form.type(forget, R.id.txtConfirm_Password, "123456");
		// Only when every local check passes does the request go out, and the server reports the
		// number as unregistered.
		assertEquals("手机号码未注册", Form.tap(forget, R.id.btnEnter));
		assertFalse(forget.isFinishing());
	}
}
