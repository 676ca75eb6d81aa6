/*
 * Tests MyModifyActivity in its password and mobile modes, both opened from the account screen
 * behind the me tab. Each test signs in a mobile, navigates with account() and open(), fills the
 * form and compares the message Form.tap returns. Success cases then log in on the server with the
 * new password or number. The check-order cases walk the validation messages from first to last.
 * The BackendServer kept from setUp gives the code sent to the new number.
 */
package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.me.MyModifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/** Changing the password, or the mobile with a code sent to the new number (me/MyModifyActivity), from the 我 tab's account screen. */
@RunWith(RobolectricTestRunner.class)
public class MyModifyTest {

	/**
	 * Kept so the mobile test can read the last code sent to a number.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.backend();
	}

	/** The account screen as a user reaches it: the 我 tab's 我的账号. */
	private static Activity account() throws Exception {
		Activity main = AppRun.open(InformationActivity.class);
		MeTest.meTab(main).findViewById(R.id.layout_myAccount).performClick();
		// AppRun.follow returns the activity the main screen started from that row.
		return AppRun.follow(main);
	}

	/** Taps the account screen's mobile or its 修改密码 row. */
	private static Activity open(Activity account, int row) throws Exception {
		account.findViewById(row).performClick();
		Activity modify = AppRun.follow(account);
		// Both rows open the same activity; the title and visible fields differ between the modes.
		assertEquals(MyModifyActivity.class, modify.getClass());
		return modify;
	}

	/**
	 * The three fields hold old, new and confirm values: passwords in one mode, mobiles in the
	 * other. Every step sets all three, and "" empties a field, so values from an earlier step
	 * never carry over.
	 */
	private static void fill(Activity modify, String old, String now, String again) {
		Form.type(modify, R.id.id_et_old, old);
		Form.type(modify, R.id.id_et_new, now);
		Form.type(modify, R.id.id_et_re_new, again);
	}

	@Test
	public void passwordChangeWorksForLogin() throws Exception {
		AppRun.signIn("13910000060");
		Activity modify = open(account(), R.id.id_myself_rl_modify_password);
		assertEquals(Form.text(R.string.myself_modify_password), ((TextView) modify.findViewById(R.id.txtTitle)).getText().toString());
		// Password mode hides the verification code row.
		assertFalse(modify.findViewById(R.id.id_rl_code).isShown());
		fill(modify, "123456", "abcdef", "abcdef");
		assertEquals("密码修改成功", Form.tap(modify, R.id.id_tv_submit));
		assertTrue(modify.isFinishing());
		// A login with the new password must return code 0.
		assertEquals(0, AppRun.call(s -> s.login("13910000060", "abcdef")).getInt("code"));
	}

	@Test
	public void passwordChecksInOrder() throws Exception {
		AppRun.signIn("13910000061");
		Activity modify = open(account(), R.id.id_myself_rl_modify_password);
		assertEquals("请输入旧密码", Form.tap(modify, R.id.id_tv_submit));
		fill(modify, "123456", "", "");
		assertEquals("请输入新密码", Form.tap(modify, R.id.id_tv_submit));
		fill(modify, "123456", "123456", "");
		assertEquals("旧密码与新密码不能一样", Form.tap(modify, R.id.id_tv_submit));
		fill(modify, "123456", "12345", "");
		assertEquals("请输入确认密码", Form.tap(modify, R.id.id_tv_submit));
		fill(modify, "123456", "12345", "12345");
		// A 5-character and a 19-character password both fail the length check. It comes after the
		// empty-confirm check and before the match check.
		assertEquals(Form.text(R.string.hint_comfirm_password_check), Form.tap(modify, R.id.id_tv_submit));
		fill(modify, "123456", "1234567890123456789", "1234567890123456789");
		assertEquals(Form.text(R.string.hint_comfirm_password_check), Form.tap(modify, R.id.id_tv_submit));
		fill(modify, "123456", "abcdef", "abcdeg");
		assertEquals(Form.text(R.string.hint_passwordNoMatch), Form.tap(modify, R.id.id_tv_submit));
		fill(modify, "654321", "abcdef", "abcdef");
		// Only after every local check passes does the server reject the old password; the form
		// stays open.
		assertEquals("原密码错误", Form.tap(modify, R.id.id_tv_submit));
		assertFalse(modify.isFinishing());
	}

	/** The code goes to the new number; with it the mobile changes and logs in. */
	@Test
	public void mobileChangeWorksForLogin() throws Exception {
		AppRun.signIn("13910000062");
		Activity account = account();
		TextView phone = account.findViewById(R.id.id_myself_tv_phone);
		assertEquals("13910000062", phone.getText().toString());
		Activity modify = open(account, R.id.id_myself_tv_phone);
		assertEquals(Form.text(R.string.myself_modify_phone), ((TextView) modify.findViewById(R.id.txtTitle)).getText().toString());
		fill(modify, "13910000062", "13910000063", "13910000063");
		// The send button runs the same field checks before asking for a code. The code goes to
		// the new number and is read back from the server.
		assertEquals(Form.text(R.string.vcode_success), Form.tap(modify, R.id.id_tv_fm_register_tel));
		String code = server.lastCode("13910000063");
		assertNotNull(code);
		TextView again = modify.findViewById(R.id.id_tv_fm_register_tel);
		// During the countdown, the button text ends with the seconds suffix and the button is
		// disabled.
		AppRun.waitFor(() -> again.getText().toString().endsWith("秒后重新获取"));
		assertFalse(again.isEnabled());
		Form.type(modify, R.id.id_et_code, code);
		assertEquals("手机号码修改成功", Form.tap(modify, R.id.id_tv_submit));
		assertTrue(modify.isFinishing());
		assertEquals("13910000063", AppToolKit.mobile);
		// back at the account screen: the new number
		new Instrumentation().callActivityOnResume(account);
		assertEquals("13910000063", phone.getText().toString());
		assertEquals(0, AppRun.call(s -> s.login("13910000063", "123456")).getInt("code"));
		// The old number is no longer registered on the server.
		assertEquals("手机号码未注册", AppRun.call(s -> s.login("13910000062", "123456")).getString("message"));
		AppRun.close(modify);
	}

	@Test
	public void mobileChecksInOrder() throws Exception {
		AppRun.signIn("13910000064");
		Activity modify = open(account(), R.id.id_myself_tv_phone);
		assertEquals("请输入原手机号码", Form.tap(modify, R.id.id_tv_submit));
		fill(modify, "13910000064", "", "");
		assertEquals("请输入新手机号码", Form.tap(modify, R.id.id_tv_submit));
		fill(modify, "13910000064", "13910000064", "");
		assertEquals("原手机号码和新号码不能一样", Form.tap(modify, R.id.id_tv_submit));
		fill(modify, "13910000064", "13910000065", "");
		assertEquals("请输入确认手机号码", Form.tap(modify, R.id.id_tv_submit));
		// The send button applies the confirm checks too, so a missing or mismatched confirm
		// blocks sending a code.
		assertEquals("请输入确认手机号码", Form.tap(modify, R.id.id_tv_fm_register_tel));
		fill(modify, "13910000064", "13910000065", "13910000066");
		assertEquals("新手机号码和确认号码不一致", Form.tap(modify, R.id.id_tv_submit));
		assertEquals("新手机号码和确认号码不一致", Form.tap(modify, R.id.id_tv_fm_register_tel));
		fill(modify, "13910000064", "13910000065", "13910000065");
		assertEquals("请输入验证码", Form.tap(modify, R.id.id_tv_submit));
		// A wrong code passes the local checks and is rejected on submit; the mobile stays
		// unchanged.
		Form.type(modify, R.id.id_et_code, "000000");
		assertEquals("验证码错误", Form.tap(modify, R.id.id_tv_submit));
		assertEquals("13910000064", AppToolKit.mobile);
		assertFalse(modify.isFinishing());
	}
}
