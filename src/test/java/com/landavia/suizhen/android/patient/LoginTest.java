/*
 * Tests the password login screen and its back-key exit prompt against the stub backend. login()
 * opens LoginActivity and types the credentials; each test then taps enter and checks where the
 * app goes and what the session in AppToolKit and the saved preferences hold. A patient without a
 * doctor shows up as doctorId "-1", and one without basic info as status "3". The exit prompt is
 * checked on both its buttons.
 */
package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.system.AddBasicInfoActivity;
import com.landavia.suizhen.android.patient.system.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.BackendServer;

/** The password login (system/LoginActivity) and its exit prompt. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.backend();
	}

	private Activity login(String mobile, String password) throws Exception {
		Activity login = AppRun.open(LoginActivity.class);
		Form.type(login, R.id.txtUserName, mobile);
		Form.type(login, R.id.txtPassword, password);
		return login;
	}

	@Test
	public void loginOpensInformationWithSession() throws Exception {
		AppRun.signIn("13910000010");
		// userID is kept from the sign-up so it can be compared with what the login sets.
		String userId = AppToolKit.userID;
		AppRun.backend();
		Activity login = login("13910000010", "123456");
		login.findViewById(R.id.btnEnter).performClick();
		assertEquals(InformationActivity.class, AppRun.follow(login).getClass());
		assertEquals(userId, AppToolKit.userID);
		// A patient with basic info and no doctor gets status 0 and doctorId -1.
		assertEquals("0", AppToolKit.status);
		assertEquals("-1", AppToolKit.doctorId);
		assertEquals("张三", AppToolKit.myInfo.getName());
		// Token and mobile are both saved where MainActivity reads them.
		assertEquals(AppToolKit.token, Form.saved().getString("KEY_TOKEN", null));
		assertEquals("13910000010", Form.saved().getString("KEY_MOBILE", null));
	}

	/** Registered but without basic info (status 3): the basic-info screen. */
	@Test
	public void loginWithoutBasicInfoOpensBasicInfo() throws Exception {
		AppRun.call(s -> s.getValidateCode("13910000011", 1));
		AppRun.call(s -> s.register("13910000011", server.lastCode("13910000011"), "123456", ""));
		Activity login = login("13910000011", "123456");
		login.findViewById(R.id.btnEnter).performClick();
		assertEquals(AddBasicInfoActivity.class, AppRun.follow(login).getClass());
		assertEquals("3", AppToolKit.status);
		// A token is set even though the next screen is basic info.
		assertEquals(36, AppToolKit.token.length());
	}

	@Test
	public void formChecksThenServerMessage() throws Exception {
		AppRun.signIn("13910000012");
		Activity login = login("", "");
		// The local checks go number first, then password, and only a complete form reaches the
		// server.
		assertEquals(Form.text(R.string.hint_username), Form.tap(login, R.id.btnEnter));
		Form.type(login, R.id.txtUserName, "13910000012");
		assertEquals(Form.text(R.string.hint_password), Form.tap(login, R.id.btnEnter));
		Form.type(login, R.id.txtPassword, "654321");
		assertEquals("密码错误", Form.tap(login, R.id.btnEnter));
		// A refused login opens no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Back asks before leaving; confirming marks the exit and restarts MainActivity (whose onCreate then ends the process). */
	@Test
	public void backAsksBeforeExit() throws Exception {
		Activity login = AppRun.open(LoginActivity.class);
		// Returning true means the back key is consumed, so the screen does not close on it.
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Form.text(R.string.exit_ask), shadowOf(dialog).getTitle().toString());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel closes the dialog and changes nothing: no exit flag, no new screen, no finish.
		assertFalse(dialog.isShowing());
		assertFalse(AppToolKit.isExit);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppToolKit.isExit);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Confirm sets isExit and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears
		// the activities above it.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// isExit is static, so it is reset here so it does not carry into later tests.
		AppToolKit.isExit = false;
	}
}
