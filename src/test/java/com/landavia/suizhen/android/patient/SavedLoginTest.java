package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.system.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start with a saved login: MainActivity checks it with the server or sends the user to login. */
@RunWith(RobolectricTestRunner.class)
public class SavedLoginTest {

	@Before
	public void setUp() throws Exception {
		AppRun.backend();
	}

	/** Saves a login as the app does, forgets the session and starts the app. */
	private Activity start(String token, String mobile) throws Exception {
		Form.saved().edit().putString("KEY_TOKEN", token).putString("KEY_MOBILE", mobile).commit();
		AppRun.backend();
		return AppRun.follow(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	@Test
	public void savedLoginOpensInformation() throws Exception {
		AppRun.signIn("13910000001");
		String token = AppToolKit.token;
		String userId = AppToolKit.userID;
		assertEquals(InformationActivity.class, start(token, "13910000001").getClass());
		assertEquals(token, AppToolKit.token);
		assertEquals(userId, AppToolKit.userID);
		assertEquals("张三", AppToolKit.myInfo.getName());
	}

	@Test
	public void rejectedTokenClearsSavedLogin() throws Exception {
		assertEquals(LoginActivity.class, start("00000000-0000-0000-0000-000000000000", "13910000002").getClass());
		assertEquals("", Form.saved().getString("KEY_TOKEN", null));
		assertEquals("", Form.saved().getString("KEY_MOBILE", null));
		assertEquals("", AppToolKit.token);
	}

	/** A token under 36 characters or a mobile under 11 goes to login without asking the server (which would clear them). */
	@Test
	public void shortTokenOrMobileGoesToLoginUnchecked() throws Exception {
		AppRun.signIn("13910000003");
		String token = AppToolKit.token;
		assertEquals(LoginActivity.class, start(token.substring(0, 35), "13910000003").getClass());
		assertEquals(token.substring(0, 35), Form.saved().getString("KEY_TOKEN", null));
		assertEquals(LoginActivity.class, start(token, "1391000000").getClass());
		assertEquals("1391000000", Form.saved().getString("KEY_MOBILE", null));
	}
}
