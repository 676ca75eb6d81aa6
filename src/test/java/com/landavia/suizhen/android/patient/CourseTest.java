/*
 * Seeds the stub backend directly with readings and disease cases through AppRun.call, then opens
 * InformationActivity and reads what the course tab shows. It checks the blood-sugar, sport,
 * dinner and pressure charts, the disease-case rows in patientCourseContainer, and the
 * medication-record list. Each test first invites its own mobile to doctor 101, after which the
 * seeding uses AppToolKit's token, doctor id and myInfo id. units builds LittleDataUnit lists from
 * name/value pairs, reading uploads one reading per day at a fixed time, item builds a
 * MedicalItem, and clickableImage finds an image to tap.
 */
package com.landavia.suizhen.android.patient;

import static com.landavia.suizhen.android.patient.UploadRun.fragment;
import static com.landavia.suizhen.android.patient.UploadRun.texts;
import static com.landavia.suizhen.android.patient.UploadRun.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.mikephil.charting.charts.Chart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavia.suizhen.android.patient.common.ImageViewActivity;
import com.landavia.suizhen.android.patient.course.BloodSugarDataFragment;
import com.landavia.suizhen.android.patient.course.MedRecordFragment;
import com.landavia.suizhen.android.patient.entity.LittleDataUnit;
import com.landavia.suizhen.android.patient.entity.MedicalItem;
import com.landavia.suizhen.android.patient.info.InformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import stubserver.BackendServer;

/** The course tab: the blood-sugar charts, the disease cases and the medication records of the patient's uploads. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRun.backend();
	}

	private static List<LittleDataUnit> units(String... nameValue) {
		List<LittleDataUnit> out = new ArrayList<LittleDataUnit>();
		// Reads the arguments in pairs; a trailing unpaired name is dropped, so ("a", "1", "b")
		// gives one unit, and no arguments give an empty list.
		for (int i = 0; i + 1 < nameValue.length; i += 2) {
			out.add(new LittleDataUnit(nameValue[i], nameValue[i + 1]));
		}
		return out;
	}

	/** One reading of 2024-01-0{day} 08:00 uploaded through the backend. */
	private static void reading(int day, float value, List<LittleDataUnit> insulin, List<LittleDataUnit> drug,
			List<LittleDataUnit> food, List<LittleDataUnit> sport, String sbp, String dbp) throws Exception {
		// The date is built with a fixed "0" before the day, so only days 1 to 9 produce a
		// two-digit day; every reading uses stage 0 at the same time.
		AppRun.call(s -> s.addBloodSugar(AppToolKit.token, AppToolKit.doctorId, AppToolKit.myInfo.getId(), "2024年01月0" + day + "日",
				"08:00", 0, value, insulin, drug, food, sport, sbp, dbp));
	}

	private static MedicalItem item(String path, int type) {
		MedicalItem item = new MedicalItem();
		item.setPath(path);
		item.setType(type);
		return item;
	}

	private static ImageView clickableImage(View view) {
		// Searches depth first in child order and returns the first image that has a click
		// listener, or null if there is none.
		if (view instanceof ImageView && view.hasOnClickListeners()) {
			return (ImageView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ImageView found = clickableImage(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The charts take the newest six readings, oldest first; a missing sport, food or pressure value is 0. */
	@Test
	public void chartsShowSixNewestReadingsOldestFirst() throws Exception {
		Invited.withDoctor("13920000201", "WJG101", "101");
		for (int day = 1; day <= 7; day++) {
			// The value is 5 plus day/10, so day 1 gives 5.1 and day 7 gives 5.7. Food is only on
			// day 6 (200), sport only on day 7 (40), systolic pressure on day 5 (120) and day 7
			// (130), and diastolic pressure only on day 7 (80).
			reading(day, 5 + day / 10f, units(), units(), day == 6 ? units("主食类", "200") : units(),
					day == 7 ? units("轻体力运动", "40") : units(), day == 7 ? "130" : day == 5 ? "120" : "", day == 7 ? "80" : "");
		}
		Activity info = AppRun.open(InformationActivity.class);
		View course = fragment(info, BloodSugarDataFragment.class).getView();
		Chart<?> sugar = course.findViewById(R.id.bloodsugarChart);
		AppRun.waitFor(() -> sugar.getData() != null);
		// Of seven readings, the one from day 1 is dropped and the rest are ordered oldest first,
		// with zero-padded labels.
		assertEquals("[01-02 08:00, 01-03 08:00, 01-04 08:00, 01-05 08:00, 01-06 08:00, 01-07 08:00]",
				sugar.getData().getXVals().toString());
		assertEquals("5.2 5.3 5.4 5.5 5.6 5.7", values(sugar, null));
		// Readings without a sport, food or pressure value are plotted as 0, keeping every series
		// aligned with the six labels.
		assertEquals("0.0 0.0 0.0 0.0 0.0 40.0", values(course.findViewById(R.id.sportChart), null));
		assertEquals("0.0 0.0 0.0 0.0 200.0 0.0", values(course.findViewById(R.id.dinnerChart), "餐饮"));
		Chart<?> pressure = course.findViewById(R.id.pressureChart);
		assertEquals("0.0 0.0 0.0 120.0 0.0 130.0", values(pressure, "收缩压"));
		assertEquals("0.0 0.0 0.0 0.0 0.0 80.0", values(pressure, "舒张压"));

		// A reload that the backend refuses leaves the charts empty and shows its message.
		AppToolKit.token = "expired";
		// A plain Object posted on the default bus is enough to start the reload, which the
		// expired token makes the backend refuse.
		EventBus.getDefault().post(new Object());
		AppRun.waitFor(() -> sugar.getData() == null);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(pressure.getData());
	}

	/** Disease cases show newest first with their date, description and image groups; an image opens full size. */
	@Test
	public void diseaseCasesNewestFirstAndImageOpens() throws Exception {
		Invited.withDoctor("13920000202", "WJG101", "101");
		String image = new File("src/main/res/drawable/ic_launcher.png").getAbsolutePath();
		// The thumbnail URL returned for the uploaded icon is used as the path of every case
		// image.
		String url = AppRun.call(s -> s.updateImage(AppToolKit.token, image)).getJSONObject("result").getString("thumbnail");
		AppRun.call(s -> s.addDiseaseCase(AppToolKit.token, "101", AppToolKit.myInfo.getId(), "2024-03-01", "09:00",
				Arrays.asList(item(url, 0)), "初诊"));
		AppRun.call(s -> s.addDiseaseCase(AppToolKit.token, "101", AppToolKit.myInfo.getId(), "2024-03-02", "10:00",
				Arrays.asList(item(url, 1), item(url, 2)), "复诊"));
		Activity info = AppRun.open(InformationActivity.class);
		ViewGroup rows = info.findViewById(R.id.patientCourseContainer);
		AppRun.waitFor(() -> rows.getChildCount() == 2);
		assertEquals("|治疗|2024-03-02 10:00|病情描述|复诊|化验单|处方", texts(rows.getChildAt(0)));
		assertEquals("|治疗|2024-03-01 09:00|病情描述|初诊|病历", texts(rows.getChildAt(1)));
		// Taps the image of the second row, which is the older case.
		clickableImage(rows.getChildAt(1)).performClick();
		Activity viewer = AppRun.follow(info);
		assertEquals(ImageViewActivity.class, viewer.getClass());
		// The viewer receives the image's URL in the "path" extra.
		assertEquals(url, viewer.getIntent().getStringExtra("path"));
	}

	/** Dates and times as the pickers give them (unpadded) keep time order, in the chart and the disease cases alike. */
	@Test
	public void unpaddedDatesAndTimesKeepTimeOrder() throws Exception {
		Invited.withDoctor("13920000204", "WJG101", "101");
		String id = AppToolKit.myInfo.getId();
		// The readings are stored newest first, with unpadded months, days and hours.
		AppRun.call(s -> s.addBloodSugar(AppToolKit.token, "101", id, "2025-7-21", "18:50", 0, 8.4f, units(), units(), units(), units(), "", ""));
		AppRun.call(s -> s.addBloodSugar(AppToolKit.token, "101", id, "2025-7-9", "6:40", 0, 12.3f, units(), units(), units(), units(), "", ""));
		String image = new File("src/main/res/drawable/ic_launcher.png").getAbsolutePath();
		String url = AppRun.call(s -> s.updateImage(AppToolKit.token, image)).getJSONObject("result").getString("thumbnail");
		AppRun.call(s -> s.addDiseaseCase(AppToolKit.token, "101", id, "2025-7-21", "18:50", Arrays.asList(item(url, 1)), "复诊"));
		AppRun.call(s -> s.addDiseaseCase(AppToolKit.token, "101", id, "2025-7-9", "6:40", Arrays.asList(item(url, 0)), "初诊"));
		Activity info = AppRun.open(InformationActivity.class);
		Chart<?> sugar = fragment(info, BloodSugarDataFragment.class).getView().findViewById(R.id.bloodsugarChart);
		AppRun.waitFor(() -> sugar.getData() != null);
		// The order is by time, not by text: as strings "7-21" sorts before "7-9", yet the chart
		// puts the reading on the 9th first.
		assertEquals("[7-9 6:40, 7-21 18:50]", sugar.getData().getXVals().toString());
		assertEquals("12.3 8.4", values(sugar, null));
		ViewGroup rows = info.findViewById(R.id.patientCourseContainer);
		AppRun.waitFor(() -> rows.getChildCount() == 2);
		// Disease cases go newest first, with the same unpadded dates shown as given.
		assertEquals("|治疗|2025-7-21 18:50|病情描述|复诊|化验单", texts(rows.getChildAt(0)));
		assertEquals("|治疗|2025-7-9 6:40|病情描述|初诊|病历", texts(rows.getChildAt(1)));
	}

	/** Each reading is a medication row: its time, its insulins and drugs one a line, or the "none" texts. */
	@Test
	public void medicationRecordsListInsulinsAndDrugs() throws Exception {
		Invited.withDoctor("13920000203", "WJG101", "101");
		reading(1, 6f, units("诺和锐", "4U", "诺和灵N", "6U"), units(), units(), units(), "", "");
		reading(2, 7f, units(), units("二甲双胍", "0.5g"), units(), units(), "", "");
		// The controller is kept so that the screen can be paused and resumed later.
		ActivityController<InformationActivity> screen = Robolectric.buildActivity(InformationActivity.class).setup();
		Activity info = screen.get();
		MedRecordFragment records = fragment(info, MedRecordFragment.class);
		ListView list = ((PullToRefreshListView) records.getView().findViewById(R.id.medRecord_listview)).getRefreshableView();
		// The count leaves out the pull-to-refresh list's header and footer views.
		AppRun.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		shadowOf(list).populateItems();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only rows that have a time view are records; this skips the headers and footers.
			if (list.getChildAt(i).findViewById(R.id.med_record_time) != null) {
				shown.append(texts(list.getChildAt(i))).append('\n');
			}
		}
		// Records go newest first, with several insulins on separate lines, and an empty list
		// shows the "not used in this period" text for insulin or drugs.
		assertEquals("|2024-01-02 08:00|胰岛素|此时段未使用胰岛素|降糖药|二甲双胍 0.5g\n"
				+ "|2024-01-01 08:00|胰岛素|诺和锐 4U\n诺和灵N 6U|降糖药|此时段未使用降糖药\n", shown.toString());
		// back on the screen, the records load again; meanwhile no row of the emptied list stays on screen
		synchronized (server) {
			screen.pause().resume();
			AppRun.waitFor(() -> true);
			assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getChildCount());
		}
		// After the block ends, the reload brings back both records.
		AppRun.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
	}
}
