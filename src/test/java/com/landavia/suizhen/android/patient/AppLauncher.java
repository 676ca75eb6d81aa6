package com.landavia.suizhen.android.patient;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: mvn -q test -Dtest=AppLauncher. Launches MainActivity under Robolectric, lets the
 * splash run its course and prints the screen it reaches. -Dsuizhen.server=URL uses a running
 * backend instead of one in this process; -Dlaunch.mobile and -Dlaunch.token save a login first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		String given = System.getProperty("suizhen.server");
		AppRun.backend();
		if (given != null) {
			System.setProperty("suizhen.server", given);
		}
		SharedPreferences.Editor saved = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit();
		saved.putString("KEY_TOKEN", System.getProperty("launch.token", ""));
		saved.putString("KEY_MOBILE", System.getProperty("launch.mobile", ""));
		saved.commit();
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(AppRun.screen(AppRun.follow(splash)));
	}
}
