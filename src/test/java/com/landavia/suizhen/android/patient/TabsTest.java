/*
 * Drives the main information screen as a patient who has a doctor. The tab helper clicks a tab,
 * waits until each expected text shows, and checks that only fragments of the tab's class are
 * visible and that the listed inner fragments have views. The tests go through all five tabs,
 * check that replies arriving after the screen is destroyed raise no toast, and check that a
 * rebuilt screen still holds two tab fragments. They also open every activity the manifest
 * declares. Each test registers a different phone number before it opens the screen.
 */
package com.landavia.suizhen.android.patient;

import static com.landavia.suizhen.android.patient.UploadRun.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.landavia.suizhen.android.patient.course.BloodSugarDataFragment;
import com.landavia.suizhen.android.patient.course.CourseFragment;
import com.landavia.suizhen.android.patient.course.DiseaseCaseDataFragment;
import com.landavia.suizhen.android.patient.course.MedRecordFragment;
import com.landavia.suizhen.android.patient.flup.FlupExecutingFragment;
import com.landavia.suizhen.android.patient.flup.FlupFinishedFragment;
import com.landavia.suizhen.android.patient.flup.FlupFragment;
import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.info.InformationFragment;
import com.landavia.suizhen.android.patient.me.MeFragment;
import com.landavia.suizhen.android.patient.upload.BloodSugarUploadFragment;
import com.landavia.suizhen.android.patient.upload.DiseaseCaseUploadFragment;
import com.landavia.suizhen.android.patient.upload.UploadFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** The five tabs of the main screen with their fragments, and every screen of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	/**
	 * Gives each test a fresh backend. The test on late replies calls backend again to get the
	 * server it locks on.
	 */
	@Before
	public void setUp() throws Exception {
		AppRun.backend();
	}

	/** Taps the tab: its fragment shows (the one shown before hides) with its inner fragments and its texts. */
	private static Fragment tab(Activity info, int layout, Class<? extends Fragment> cls, Class<?>[] inner, String... texts)
			throws Exception {
		info.findViewById(layout).performClick();
		AppRun.waitFor(() -> {
			String screen = AppRun.screen(info);
			for (String text : texts) {
				// A text must stand in the screen dump as a line indented by two spaces. Part of a
				// longer line does not count.
				if (!screen.contains("  " + text + "\n")) {
					return false;
				}
			}
			return true;
		});
		Fragment shown = null;
		// For each fragment, visibility must equal being an instance of cls, so the tab shown
		// before must now be hidden. shown ends as the last matching fragment, or null if there is
		// none.
		for (Fragment f : info.getFragmentManager().getFragments()) {
			assertEquals(f.toString(), cls.isInstance(f), f.isVisible());
			shown = cls.isInstance(f) ? f : shown;
		}
		// UploadRun.fragment searches the tabs' child managers and throws if the class is missing.
		// An empty array skips this check.
		for (Class<?> c : inner) {
			assertNotNull(c.getSimpleName(), fragment(info, c.asSubclass(Fragment.class)).getView());
		}
		return shown;
	}

	@Test
	public void everyTabShowsItsFragments() throws Exception {
		Invited.withDoctor("13920000401", "WJG101", "101");
		Activity info = AppRun.open(InformationActivity.class);
		tab(info, R.id.course_layout, CourseFragment.class,
				new Class<?>[] {BloodSugarDataFragment.class, DiseaseCaseDataFragment.class, MedRecordFragment.class},
				"病程", "血糖数据", "病历", "用药记录", "血压数据");
		tab(info, R.id.flup_layout, FlupFragment.class, new Class<?>[] {FlupExecutingFragment.class, FlupFinishedFragment.class},
				"随访", "进行中", "已完成", "发起随访");
		tab(info, R.id.upload_layout, UploadFragment.class,
				new Class<?>[] {BloodSugarUploadFragment.class, DiseaseCaseUploadFragment.class},
				"上传数据", "血糖", "病历处方", "血糖值", "就诊时间");
		tab(info, R.id.info_layout, InformationFragment.class, new Class<?>[0],
				"资讯", "糖尿病患者如何科学监测血糖", "控糖饮食的五个要点");
		tab(info, R.id.myself_layout, MeFragment.class, new Class<?>[0], "我的", "更换头像", "我的医生", "退出登录");
		// Coming back from the me tab checks that MeFragment is hidden again. The course fragment
		// is shown, with no new inner checks.
		tab(info, R.id.course_layout, CourseFragment.class, new Class<?>[0], "血糖数据");
	}

	/** Replies (here refusals) that arrive after the main screen is gone reach no tab. */
	@Test
	public void repliesAfterLeavingReachNoTab() throws Exception {
		BackendServer server = AppRun.backend();
		Invited.withDoctor("13920000403", "WJG101", "101");
		// Built through a controller rather than AppRun.open, so the test can drive the lifecycle
		// step by step.
		ActivityController<InformationActivity> screen = Robolectric.buildActivity(InformationActivity.class).setup();
		tab(screen.get(), R.id.flup_layout, FlupFragment.class, new Class<?>[0], "发起随访");
		// With this token the reloads are refused. Any refusal that reached a tab would change the
		// toast count compared below.
		AppToolKit.token = "expired";
		// Baseline count, because earlier toasts in this run stay counted.
		int toasts = ShadowToast.shownToastCount();
		// the backend answers only once the screen is gone: the tabs reload on resume, then the user leaves
		synchronized (server) {
			// Resume starts the reloads. Destroy finishes before the server's lock is released.
			screen.pause().resume().pause().stop().destroy();
		}
		// A fixed second of wall time gives the held replies time to arrive and be handled. Only
		// then is the toast count checked.
		long end = System.currentTimeMillis() + 1000;
		AppRun.waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/** A main screen built again (e.g. turned) keeps one fragment a tab, the first one shown. */
	@Test
	public void recreatedScreenKeepsOneFragmentATab() throws Exception {
		Invited.withDoctor("13920000404", "WJG101", "101");
		ActivityController<InformationActivity> screen = Robolectric.buildActivity(InformationActivity.class).setup();
		tab(screen.get(), R.id.flup_layout, FlupFragment.class, new Class<?>[0], "发起随访");
		screen.recreate();
		// After recreate there are two fragments: the course tab shown first and the flup tab.
		// Restoring added no copies.
		assertEquals(2, screen.get().getFragmentManager().getFragments().size());
		tab(screen.get(), R.id.course_layout, CourseFragment.class, new Class<?>[0], "血糖数据");
		tab(screen.get(), R.id.flup_layout, FlupFragment.class, new Class<?>[0], "发起随访");
		// Tapping tabs again reuses the restored fragments instead of adding new ones.
		assertEquals(2, screen.get().getFragmentManager().getFragments().size());
		AppRun.close(screen.get());
	}

	/** Each activity of the manifest opens once (with the extras its callers pass) and inflates its screen. */
	@Test
	public void everyActivityOpens() throws Exception {
		Invited.withDoctor("13920000402", "WJG101", "101");
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		ActivityInfo[] all = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
		// A lower bound, so a manifest that lost activities fails here rather than passing with
		// fewer screens.
		assertTrue(all.length >= 24);
		for (ActivityInfo a : all) {
			// One intent carries every extra that any caller passes, so each activity finds the
			// extra it reads. Extras it does not read do nothing.
			Intent intent = new Intent().setClassName(pkg, a.name)
					.putExtra("url", "about:blank").putExtra("path", "").putExtra("modify", "phone")
					.putExtra("relationId", "1").putExtra("headThumb", "").putExtra("patientName", "王建国")
					.putExtra("patientSexAge", "男 52").putExtra("patientId", "101").putExtra("followupId", "1")
					.putExtra("flupStatus", 0).putExtra("doctorName", "王建国").putExtra("doctorHeadThumb", "");
			@SuppressWarnings("unchecked")
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(a.name), intent).setup();
			ViewGroup content = screen.get().findViewById(android.R.id.content);
			// A content view with no children means the activity inflated no layout. The message
			// names the activity.
			assertTrue(a.name, content.getChildCount() > 0);
			// destroying stops the chat's poll, which would go on into later tests
			screen.destroy();
		}
		AppRun.waitFor(() -> true);
	}
}
