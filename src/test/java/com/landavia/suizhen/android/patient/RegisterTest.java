/*
 * Tests the registration form. The agreement link opens ProtocolActivity with a title and body. A
 * full registration uses the real code from the server, ends on AddBasicInfoActivity and can log
 * in. The remaining cases walk the form's checks in order. The BackendServer kept from setUp gives
 * the code the send button caused to be sent.
 */
package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.system.AddBasicInfoActivity;
import com.landavia.suizhen.android.patient.system.ProtocolActivity;
import com.landavia.suizhen.android.patient.system.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** The registration (system/RegisterActivity) and the agreement it opens (ProtocolActivity). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.backend();
	}

	@Test
	public void registerContinuesToBasicInfo() throws Exception {
		Activity register = AppRun.open(RegisterActivity.class);
		register.findViewById(R.id.tv_yixin).performClick();
		Activity protocol = AppRun.follow(register);
		assertEquals(ProtocolActivity.class, protocol.getClass());
		assertEquals("康途APP服务协议", ((TextView) protocol.findViewById(R.id.txtProtocolName)).getText().toString());
		// The agreement body is loaded into its view and begins with the expected greeting.
		assertTrue(((TextView) protocol.findViewById(R.id.txtProtocolContent)).getText().toString().startsWith("欢迎您"));

		Form.type(register, R.id.txtUserName, "13910000030");
		assertEquals(Form.text(R.string.vcode_success), Form.tap(register, R.id.btnValidateCode));
		// The code typed is the one the server recorded for this mobile.
		Form.type(register, R.id.txtValidateCode, server.lastCode("13910000030"));
		Form.type(register, R.id.txtPassword, "abc123");
		Form.type(register, R.id.txtComfirmPassword, "abc123");
		((CheckBox) register.findViewById(R.id.chkAgreeProtocol)).setChecked(true);
		assertEquals(Form.text(R.string.register_success), Form.tap(register, R.id.btnEnter));
		assertEquals(AddBasicInfoActivity.class, AppRun.follow(register).getClass());
		assertEquals("13910000030", AppToolKit.mobile);
		// Registering leaves the session on the new mobile with status "3".
		assertEquals("3", AppToolKit.status);
		assertEquals(0, AppRun.call(s -> s.login("13910000030", "abc123")).getInt("code"));
		AppRun.close(register);
	}

	@Test
	public void checksInOrder() throws Exception {
		Activity register = AppRun.open(RegisterActivity.class);
		// The send button checks only the mobile: empty first, then already registered on the
		// server.
		assertEquals("请输入手机号", Form.tap(register, R.id.btnValidateCode));
		Form.type(register, R.id.txtUserName, "13900000001");
		assertEquals("手机号码已注册", Form.tap(register, R.id.btnValidateCode));

		Form.type(register, R.id.txtUserName, "");
		// Submit checks, in order: mobile, code, password presence, password length, confirm match
		// and agreement. Only then does it reach the server's code check.
		assertEquals(Form.text(R.string.hint_username), Form.tap(register, R.id.btnEnter));
		Form.type(register, R.id.txtUserName, "13910000031");
		assertEquals(Form.text(R.string.hint_validateCode), Form.tap(register, R.id.btnEnter));
		Form.type(register, R.id.txtValidateCode, "000000");
		assertEquals(Form.text(R.string.hint_password4register), Form.tap(register, R.id.btnEnter));
		Form.type(register, R.id.txtPassword, "12345");
		assertEquals(Form.text(R.string.hint_passwordNoLength), Form.tap(register, R.id.btnEnter));
		Form.type(register, R.id.txtPassword, "1234567890123456789");
		assertEquals(Form.text(R.string.hint_passwordNoLength), Form.tap(register, R.id.btnEnter));
		// 5 and 19 characters fail the length check while 18 passes it.
		Form.type(register, R.id.txtPassword, "123456789012345678");
		Form.type(register, R.id.txtComfirmPassword, "123456");
		assertEquals(Form.text(R.string.hint_passwordNoMatch), Form.tap(register, R.id.btnEnter));
		Form.type(register, R.id.txtComfirmPassword, "123456789012345678");
		assertEquals(Form.text(R.string.checkProtocol), Form.tap(register, R.id.btnEnter));
		((CheckBox) register.findViewById(R.id.chkAgreeProtocol)).setChecked(true);
		assertEquals("验证码错误", Form.tap(register, R.id.btnEnter));
		// The wrong code is rejected, and no activity is started.
		assertNull(shadowOf(register).getNextStartedActivity());
	}
}
