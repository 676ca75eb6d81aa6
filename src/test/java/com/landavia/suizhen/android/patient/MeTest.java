/*
 * Drives the me tab of the main information screen under Robolectric. One test picks a picture
 * through an ACTION_PICK result, waits for the upload and saves it. It then checks that a fresh
 * login and AppToolKit.myInfo report the same head URL, and that the URL serves the written bytes.
 * The other test stores a token and mobile in shared preferences, taps exit and expects both to be
 * blanked and login to open.
 */
package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.me.MeFragment;
import com.landavia.suizhen.android.patient.system.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The me tab: changing the head picture and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	@Before
	public void setUp() throws Exception {
		AppRun.backend();
	}

	@Test
	public void pickedPictureIsUploadedAndSavedAsTheHead() throws Exception {
		AppRun.signIn("13930000020");
		Activity main = AppRun.open(InformationActivity.class);
		View me = meTab(main);
		assertEquals("张三", ((TextView) me.findViewById(R.id.txtMyName)).getText().toString());
		// Both buttons are read once and reused. While an upload waits to be saved, change is
		// hidden and save is shown; after saving they swap back.
		View change = me.findViewById(R.id.btnChangeHeadThumb);
		View save = me.findViewById(R.id.btnSaveHeadThumb);
		change.performClick();
		// Tapping change must start an activity for result. Its intent is later passed back so the
		// result reaches this request.
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// A PNG signature prefix followed by three bytes is enough, because only the bytes fetched
		// back from the server are compared.
		byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		File file = File.createTempFile("head", ".png");
		Files.write(file.toPath(), picture);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// uploaded: only saving is offered
		AppRun.waitFor(() -> save.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, change.getVisibility());
		save.performClick();
		// Saving runs asynchronously, so the test polls for the success toast before checking the
		// buttons.
		AppRun.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, change.getVisibility());
		assertEquals(View.GONE, save.getVisibility());
		// the server now gives the uploaded picture as the patient's head
		String head = AppRun.call(s -> s.login("13930000020", "123456")).getJSONObject("result")
				.getJSONObject("patientInfo").getString("headThumb");
		// The head URL comes from a new login. It must serve exactly the bytes that were written.
		try (InputStream in = new URL(head).openStream()) {
			assertArrayEquals(picture, in.readAllBytes());
		}
		// and the profile the tab is built from has it too
		assertEquals(head, AppToolKit.myInfo.getHeadThumb());
		file.delete();
	}

	@Test
	public void logoutBlanksTheSavedLoginAndShowsLogin() throws Exception {
		AppRun.signIn("13930000021");
		AppToolKit.sharedPrefer.edit().putString("KEY_TOKEN", AppToolKit.token).putString("KEY_MOBILE", AppToolKit.mobile).commit();
		Activity main = AppRun.open(InformationActivity.class);
		meTab(main).findViewById(R.id.btnExit).performClick();
		assertEquals(LoginActivity.class, AppRun.follow(main).getClass());
		// Logout must store empty strings rather than remove the keys, since a missing key would
		// return the null default and fail.
		assertEquals("", AppToolKit.sharedPrefer.getString("KEY_TOKEN", null));
		assertEquals("", AppToolKit.sharedPrefer.getString("KEY_MOBILE", null));
	}

	/**
	 * Clicks the tab's layout and idles the main looper so the fragment is attached. It returns
	 * the first MeFragment's view, or throws AssertionError if there is none.
	 */
	static View meTab(Activity main) {
		main.findViewById(R.id.myself_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f instanceof MeFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no me tab");
	}
}
