/*
 * Drives the upload tab of InformationActivity under Robolectric against the stub backend. Each
 * test signs up a patient whose doctor has accepted, opens the tab and works on the view of
 * DiseaseCaseUploadFragment. An image goes in through a tap on an add button; the test catches the
 * gallery's pick intent, hands back a file URI and waits for the upload's toast. openForm sets
 * screen, info and form, and every helper uses them, so openForm must run first in each test.
 * Toasts are reset before each action, so a wait sees only that action's reply.
 */
package com.landavia.suizhen.android.patient;

import static com.landavia.suizhen.android.patient.UploadRun.fragment;
import static com.landavia.suizhen.android.patient.UploadRun.pick;
import static com.landavia.suizhen.android.patient.UploadRun.text;
import static com.landavia.suizhen.android.patient.UploadRun.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.upload.DiseaseCaseUploadFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.BackendServer;

/** The disease-case form of the upload tab: images picked and uploaded into rows, the visit time, the submit. */
@RunWith(RobolectricTestRunner.class)
public class DiseaseCaseUploadTest {

	private ActivityController<InformationActivity> screen;
	private Activity info;
	private View form;

	/**
	 * Its monitor is held in checksAndRefusals from the last pick until the screen is torn down.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.backend();
	}

	private void openForm(String mobile) throws Exception {
		// Invited registers the number with invite code WJG101, logs in and accepts doctor 101, so
		// AppToolKit holds a session with doctorId "101" before the screen is built.
		Invited.withDoctor(mobile, "WJG101", "101");
		screen = Robolectric.buildActivity(InformationActivity.class).setup();
		info = screen.get();
		info.findViewById(R.id.upload_layout).performClick();
		// The condition is true at once, so this call is only for whatever waitFor does before its
		// first check.
		AppRun.waitFor(() -> true);
		form = fragment(info, DiseaseCaseUploadFragment.class).getView();
	}

	private ViewGroup rows(int id) {
		return form.findViewById(id);
	}

	/** Taps the add button, picks a small image file from the gallery and waits for its upload's reply. */
	private void addImage(int addButton) throws Exception {
		pickImage(addButton);
		// Any toast ends the wait, success or refusal, and callers check which one it was.
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	private void pickImage(int addButton) {
		ShadowToast.reset();
		((View) form.findViewById(addButton)).performClick();
		// The fragment asks for the gallery with a result; Robolectric records the request instead
		// of launching anything, and the test checks it is a pick.
		Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The path is relative to the test run's working directory and points at a small PNG in
		// the source tree.
		File image = new File("src/main/res/drawable/ic_launcher.png").getAbsoluteFile();
		// Delivers RESULT_OK with the file URI back to the activity, as the gallery would.
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
	}

	private void submit() throws Exception {
		ShadowToast.reset();
		form.findViewById(R.id.btnEnter).performClick();
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void imagesAndVisitTimeSubmittedShowInCourse() throws Exception {
		// Each test uses its own number, so no registration collides with another test's.
		openForm("13920000301");
		// One image goes into the case row and one into the lab-sheet row. Each of these
		// containers then holds the image plus its add button, while the recipe row holds only its
		// add button.
		addImage(R.id.imgAddPic);
		addImage(R.id.imgAddPic2);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(R.id.diseaseCaseContainer).getChildCount());
		assertEquals(2, rows(R.id.labSheetContainer).getChildCount());
		assertEquals(1, rows(R.id.recipeContainer).getChildCount());
		form.findViewById(R.id.txtTreatTime).performClick();
		// DatePicker months are zero-based, so month 2 is March, and the field shows 2024-3-2 with
		// no zero padding.
		pick(info, p -> {
			((DatePicker) p.findViewById(R.id.datePicker)).updateDate(2024, 2, 2);
			p.findViewById(R.id.btnEnter).performClick();
		});
		assertEquals("2024-3-2", text(form, R.id.txtTreatTime));
		form.findViewById(R.id.txtTreatTimeHour).performClick();
		pick(info, p -> {
			TimePicker time = p.findViewById(R.id.timePicker);
			time.setHour(9);
			time.setMinute(15);
			p.findViewById(R.id.btnEnter).performClick();
		});
		// The hour is not zero-padded either, so 9 and 15 show as 9:15.
		assertEquals("9:15", text(form, R.id.txtTreatTimeHour));
		((EditText) form.findViewById(R.id.txtPatientDesc)).setText("复诊");
		submit();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// A successful submit clears the description and leaves the case row with only its add
		// button.
		assertEquals("", text(form, R.id.txtPatientDesc));
		assertEquals(1, rows(R.id.diseaseCaseContainer).getChildCount());

		ViewGroup course = info.findViewById(R.id.patientCourseContainer);
		AppRun.waitFor(() -> course.getChildCount() == 1);
		// The course entry carries the picked date and time joined by a space, the description and
		// the two image kinds that were sent.
		assertEquals("|治疗|2024-3-2 9:15|病情描述|复诊|病历|化验单", texts(course.getChildAt(0)));
	}

	/** At 320 dp a row holds four: the fourth image fills the row and the add button moves to a new one; a submit clears all. */
	@Test
	@Config(qualifiers = "w320dp")
	public void imageRowsFillWrapAndClear() throws Exception {
		openForm("13920000302");
		ViewGroup main = rows(R.id.diseaseCaseMainContainer);
		for (int i = 0; i < 4; i++) {
			addImage(R.id.imgAddPic);
		}
		// Four images plus the add button make five cells: the first row holds the four images,
		// and the add button wraps alone onto a second row.
		assertEquals(2, main.getChildCount());
		assertEquals(4, ((ViewGroup) main.getChildAt(0)).getChildCount());
		ViewGroup last = (ViewGroup) main.getChildAt(1);
		assertEquals(1, last.getChildCount());
		assertEquals(R.id.imgAddPic, last.getChildAt(0).getId());
		submit();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The submit removes every image and leaves a single row that holds only the add button.
		assertEquals(1, main.getChildCount());
		assertEquals(R.id.imgAddPic, ((ViewGroup) main.getChildAt(0)).getChildAt(0).getId());
		assertEquals(1, ((ViewGroup) main.getChildAt(0)).getChildCount());
		addImage(R.id.imgAddPic);
		// A new image goes back into that first row, beside the add button.
		assertEquals(2, ((ViewGroup) main.getChildAt(0)).getChildCount());
	}

	/** No doctor, no image, and the backend's refusals: each its toast, and the picked images stay for another try. */
	@Test
	public void checksAndRefusals() throws Exception {
		openForm("13920000303");
		// A blank doctorId and "-1" both count as no doctor. The toast is asserted right after the
		// click, with no wait.
		for (String doctor : new String[] {"", "-1"}) {
			AppToolKit.doctorId = doctor;
			form.findViewById(R.id.btnEnter).performClick();
			assertEquals("请添加医生", ShadowToast.getTextOfLatestToast());
		}
		AppToolKit.doctorId = "101";
		form.findViewById(R.id.btnEnter).performClick();
		// A doctor is set now, but every row holds only its add button, so the submit stops at the
		// image check.
		assertEquals("请添加病例、化验单、或处方至少一张图片", ShadowToast.getTextOfLatestToast());
		// imgAddPic3 feeds the recipe row; one image there lets the submit get past the image
		// check.
		addImage(R.id.imgAddPic3);
		// With this token the backend answers with the login-expired message.
		AppToolKit.token = "expired";
		submit();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		addImage(R.id.imgAddPic3);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// The refused upload added nothing: the recipe row keeps the first image and its add
		// button, ready for another try.
		assertEquals(2, rows(R.id.recipeContainer).getChildCount());
		// the user leaves while an image uploads: its reply reaches no screen
		AppToolKit.token = AppRun.call(s -> s.login("13920000303", "123456")).getJSONObject("result").getString("token");
		// Holding the server's monitor from the pick through the teardown is how the test orders
		// destroy before the upload's reply.
		synchronized (server) {
			pickImage(R.id.imgAddPic3);
			screen.pause().stop().destroy();
		}
		long end = System.currentTimeMillis() + 1000;
		AppRun.waitFor(() -> System.currentTimeMillis() > end);
		// pickImage reset the toasts, so after a second of waiting no toast may have come from the
		// destroyed screen.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
