/*
 * Launches the app's first activity against a fresh backend and checks that following the
 * activities it starts lands on the login screen.
 */
package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.landavia.suizhen.android.patient.system.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppRun.backend();
	}

	@Test
	public void firstLaunchEndsOnLogin() throws Exception {
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getClass is compared with equals, so a subclass of LoginActivity would fail this check.
		assertEquals(LoginActivity.class, AppRun.follow(splash).getClass());
	}
}
