/*
 * Exercises the blood-sugar form of InformationActivity's upload tab. openForm invites the patient
 * to doctor 101, builds the activity, taps the upload tab and keeps the fragment's view in form,
 * which tap, tapRow and sheet then drive. Each picker screen is handled through UploadRun.pick
 * with a callback that fills and confirms it, and dose fills the dose dialog of a list picker. The
 * tests check the form's texts, the toasts of its checks, the record read back from
 * getBloodsugarInfo, and the course tab's charts after an upload. The "mirelor.reading" system
 * property supplies the meter's reading, and tearDown clears it so that no test inherits another's
 * value.
 */
package com.landavia.suizhen.android.patient;

import static com.landavia.suizhen.android.patient.UploadRun.fragment;
import static com.landavia.suizhen.android.patient.UploadRun.pick;
import static com.landavia.suizhen.android.patient.UploadRun.text;
import static com.landavia.suizhen.android.patient.UploadRun.type;
import static com.landavia.suizhen.android.patient.UploadRun.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.github.mikephil.charting.charts.Chart;
import com.landavia.suizhen.android.patient.course.BloodSugarDataFragment;
import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.upload.BloodSugarUploadFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The blood-sugar form of the upload tab: its pickers, the meter, its checks, and the course tab after an upload. */
@RunWith(RobolectricTestRunner.class)
public class BloodSugarUploadTest {

	/**
	 * Kept so that the meter test can pause, stop and destroy the screen while a measurement runs.
	 */
	private ActivityController<InformationActivity> screen;
	private Activity info;
	/**
	 * The root view of BloodSugarUploadFragment, set by openForm; tap, tapRow and sheet all look
	 * views up in it.
	 */
	private View form;

	@Before
	public void setUp() throws Exception {
		AppRun.backend();
	}

	@After
	public void tearDown() {
		System.clearProperty("mirelor.reading");
	}

	private void openForm(String mobile) throws Exception {
		// Each test uses its own mobile, so its readings do not mix with those of other tests;
		// "101" is the doctor id later used by the backend queries.
		Invited.withDoctor(mobile, "WJG101", "101");
		screen = Robolectric.buildActivity(InformationActivity.class).setup();
		info = screen.get();
		info.findViewById(R.id.upload_layout).performClick();
		AppRun.waitFor(() -> true);
		form = fragment(info, BloodSugarUploadFragment.class).getView();
	}

	private void tap(int id) {
		form.findViewById(id).performClick();
	}

	/** Taps the row that holds the view (the pickers listen on the rows). */
	private void tapRow(int id) {
		((View) form.findViewById(id).getParent()).performClick();
	}

	/** Taps the value's row and the option of the sheet that opens. */
	private void sheet(String option) {
		tapRow(R.id.txtBloodSugarValue);
		// Finds the option by its text anywhere in the latest dialog's window, so the sheet must
		// be the newest dialog.
		UploadRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option).performClick();
	}

	/** Taps a row of a dose list, fills the dose dialog (unit = radio button index, -1 leaves it) and confirms. */
	private static void dose(Activity picker, int row, String name, String num, int unit) {
		ListView list = picker.findViewById(R.id.common_listview);
		// Populating the list creates its row views, so getChildAt can return the row to click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(row), row, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A null name keeps the name that the row supplies; an empty string exercises the
		// empty-name check.
		if (name != null) {
			((EditText) dialog.findViewById(R.id.dose_name)).setText(name);
		}
		((EditText) dialog.findViewById(R.id.dose_num)).setText(num);
		// The unit is an index into the radio group's children: in these tests, 3 gives "U" and 0
		// gives "g".
		if (unit >= 0) {
			((RadioGroup) dialog.findViewById(R.id.dose_group)).getChildAt(unit).performClick();
		}
		dialog.findViewById(R.id.dose_confirm).performClick();
	}

	@Test
	public void everyPickerThenSubmitReloadsCourseCharts() throws Exception {
		openForm("13920000101");
		tap(R.id.txtCurrentDate);
		pick(info, p -> {
			((DatePicker) p.findViewById(R.id.datePicker)).updateDate(2024, 0, 5);
			p.findViewById(R.id.btnEnter).performClick();
		});
		assertEquals("2024-1-5", text(form, R.id.txtCurrentDate));
		tap(R.id.txtCurrentTime);
		pick(info, p -> {
			TimePicker time = p.findViewById(R.id.timePicker);
			time.setHour(8);
			time.setMinute(30);
			p.findViewById(R.id.btnEnter).performClick();
		});
		assertEquals("8:30", text(form, R.id.txtCurrentTime));
		tapRow(R.id.txtTestStage);
		AlertDialog stages = ShadowAlertDialog.getLatestAlertDialog();
		// Item 4 is the pre-dinner stage, and it is sent as timeStages 4.
		assertEquals("晚餐前", shadowOf(stages).getItems()[4].toString());
		shadowOf(stages).clickOnItem(4);
		assertEquals("晚餐前", text(form, R.id.txtTestStage));

		tapRow(R.id.txtAddInsulin);
		pick(info, p -> {
			// Row 0 of the insulin list with 4 and unit 3 comes back to the form as that insulin's
			// name followed by "4U".
			dose(p, 0, null, "4", 3);
			p.findViewById(R.id.titlebar_rightTv).performClick();
		});
		// trim removes the spacing around the joined dose text.
		assertEquals("诺和锐 4U", text(form, R.id.txtAddInsulin).trim());
		tapRow(R.id.txtAddDrug);
		pick(info, p -> {
			dose(p, 7, null, "0.5", 0);
			p.findViewById(R.id.titlebar_rightTv).performClick();
		});
		assertEquals("二甲双胍 0.5g", text(form, R.id.txtAddDrug).trim());
		tapRow(R.id.txtAddFood);
		pick(info, p -> {
			((Spinner) p.findViewById(R.id.namePicker)).setSelection(3);
			((Spinner) p.findViewById(R.id.valuePicker)).setSelection(4);
			p.findViewById(R.id.btnEnter).performClick();
		});
		assertEquals("肉类:100千卡", text(form, R.id.txtAddFood));
		tapRow(R.id.txtSportCount);
		pick(info, p -> {
			((Spinner) p.findViewById(R.id.namePicker)).setSelection(1);
			((Spinner) p.findViewById(R.id.valuePicker)).setSelection(2);
			p.findViewById(R.id.btnEnter).performClick();
		});
		assertEquals("中体力运动:30分钟", text(form, R.id.txtSportCount));
		tapRow(R.id.txtBloodPress);
		pick(info, p -> {
			((NumberPicker) p.findViewById(R.id.systolicPicker)).setValue(125);
			((NumberPicker) p.findViewById(R.id.diastolicPicker)).setValue(85);
			p.findViewById(R.id.btnEnter).performClick();
		});
		assertEquals("收缩压：125mmHg", text(form, R.id.txtBloodPress));
		assertEquals("舒张压：85mmHg", text(form, R.id.tv_pressureDbp));

		type((EditText) form.findViewById(R.id.txtBloodSugarValue), "6.5");
		tap(R.id.btnEnter);
		AppRun.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful upload clears the value and resets the blood-pressure row to its default
		// label.
		assertEquals("", text(form, R.id.txtBloodSugarValue));
		assertEquals(info.getString(R.string.bloodpress), text(form, R.id.txtBloodPress));

		// The course tab, hidden meanwhile, reloads on the upload's event.
		View course = fragment(info, BloodSugarDataFragment.class).getView();
		Chart<?> sugar = course.findViewById(R.id.bloodsugarChart);
		AppRun.waitFor(() -> sugar.getData() != null && sugar.getData().getXVals().size() == 1);
		// The chart label drops the year and keeps the time unpadded.
		assertEquals("[1-5 8:30]", sugar.getData().getXVals().toString());
		assertEquals("6.5", values(sugar, null));
		assertEquals("30.0", values(course.findViewById(R.id.sportChart), null));
		assertEquals("100.0", values(course.findViewById(R.id.dinnerChart), "餐饮"));
		assertEquals("125.0", values(course.findViewById(R.id.pressureChart), "收缩压"));
		assertEquals("85.0", values(course.findViewById(R.id.pressureChart), "舒张压"));
		JSONObject sent = AppRun.call(s -> s.getBloodsugarInfo(AppToolKit.token, "101", AppToolKit.myInfo.getId()))
				.getJSONArray("result").getJSONObject(0);
		assertEquals(4, sent.getInt("timeStages"));
		// Each dose is sent as a name/value object, with the unit appended to the value.
		assertEquals("[{\"name\":\"诺和锐\",\"value\":\"4U\"}]", sent.getJSONArray("insulin").toString());
		assertEquals("[{\"name\":\"二甲双胍\",\"value\":\"0.5g\"}]", sent.getJSONArray("drug").toString());

		// the next reading, on the cleared form, goes without the last one's stage and extras
		ShadowToast.reset();
		type((EditText) form.findViewById(R.id.txtBloodSugarValue), "7.0");
		tap(R.id.btnEnter);
		AppRun.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		sent = AppRun.call(s -> s.getBloodsugarInfo(AppToolKit.token, "101", AppToolKit.myInfo.getId()))
				.getJSONArray("result").getJSONObject(0);
		assertEquals("7.0", sent.getString("value"));
		// The cleared form sends stage 0 and four empty lists.
		assertEquals(0, sent.getInt("timeStages"));
		assertEquals("[][][][]", "" + sent.get("insulin") + sent.get("drug") + sent.get("diet") + sent.get("sport"));
	}

	@Test
	public void meterFillsTheValueOrShowsItsFailure() throws Exception {
		openForm("13920000102");
		EditText value = form.findViewById(R.id.txtBloodSugarValue);
		// Manual input gives the value field focus.
		sheet("手动输入");
		AppRun.waitFor(value::isFocused);

		System.setProperty("mirelor.reading", "6.5");
		sheet("连接血糖仪检测");
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog stays shown while the meter measures and is hidden once the reading
		// fills the value.
		assertTrue(progress.isShowing());
		AppRun.waitFor(() -> "6.5".equals(value.getText().toString()));
		assertFalse(progress.isShowing());

		System.clearProperty("mirelor.reading");
		value.setText("");
		sheet("连接血糖仪检测");
		String noMeter = info.getString(R.string.device_no_act);
		// The same dialog object is checked again, so a second measurement reuses that dialog;
		// with no reading, its message becomes the no-device text and it stays shown.
		AppRun.waitFor(() -> noMeter.equals(String.valueOf(shadowOf((ProgressDialog) progress).getMessage())));
		assertTrue(progress.isShowing());
		assertEquals("", value.getText().toString());

		// leaving the screen while the meter measures ends the test: nothing more reaches the form
		progress.dismiss();
		System.setProperty("mirelor.reading", "6.5");
		sheet("连接血糖仪检测");
		// Destroying the screen mid-measurement, then spinning past one second, gives a late
		// reading time to reach the destroyed form; the test passes if nothing fails meanwhile.
		screen.pause().stop().destroy();
		long end = System.currentTimeMillis() + 1000;
		AppRun.waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The form's checks in order, each with its toast; the field takes digits with at most one decimal. */
	@Test
	public void valueChecksAndOneDecimalFilter() throws Exception {
		openForm("13920000103");
		EditText value = form.findViewById(R.id.txtBloodSugarValue);
		type(value, "6.55");
		// The filter drops input that breaks its pattern: a second decimal is cut, a leading dot
		// is removed, and a letter is not accepted.
		assertEquals("6.5", value.getText().toString());
		type(value, ".5");
		assertEquals("5", value.getText().toString());
		type(value, "5a");
		assertEquals("5", value.getText().toString());
		// The doctor check runs with a valid value in the field, and both an empty id and "-1"
		// count as having no doctor.
		for (String doctor : new String[] {"", "-1"}) {
			AppToolKit.doctorId = doctor;
			tap(R.id.btnEnter);
			assertEquals("请添加医生", ShadowToast.getTextOfLatestToast());
		}
		AppToolKit.doctorId = "101";
		type(value, "");
		tap(R.id.btnEnter);
		assertEquals("请输入血糖值", ShadowToast.getTextOfLatestToast());
		// These inputs pass the filter unchanged but fail the value check: zero, a leading zero, a
		// trailing dot, and anything above 80.
		for (String wrong : new String[] {"0", "0.0", "05", "5.", "80.1", "81"}) {
			type(value, wrong);
			assertEquals(wrong, value.getText().toString());
			tap(R.id.btnEnter);
			// The failing input is the assertion message, so a failure shows which value slipped
			// through.
			assertEquals(wrong, "血糖值须为正确数值", ShadowToast.getTextOfLatestToast());
		}
		// 80 is the largest value that uploads.
		type(value, "80");
		tap(R.id.btnEnter);
		AppRun.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A dose picked in the list comes back to the form; tapped again with no dose, the row is cleared. */
	@Test
	public void doseDialogSelectsAndClears() throws Exception {
		openForm("13920000104");
		tapRow(R.id.txtAddInsulin);
		pick(info, p -> {
			// An empty name on row 7 shows the name hint and leaves the dialog open, so the name
			// is set and confirmed on the same dialog.
			dose(p, 7, "", "2", 0);
			assertEquals(p.getString(R.string.input_drug_name_hint), ShadowToast.getTextOfLatestToast());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dose_name)).setText("甘精");
			ShadowDialog.getLatestDialog().findViewById(R.id.dose_confirm).performClick();
			dose(p, 1, null, "6", 3);
			p.findViewById(R.id.titlebar_rightTv).performClick();
		});
		// The joined text lists the typed-name dose before the row 1 dose.
		assertEquals("甘精 2g 诺和灵N 6U", text(form, R.id.txtAddInsulin).trim());
		// reopened: the cleared row stays cleared when the list is drawn again or the row is tapped and
		// cancelled; the typed name comes back with the rest
		tapRow(R.id.txtAddInsulin);
		pick(info, p -> {
			ListView list = p.findViewById(R.id.common_listview);
			shadowOf(list).populateItems();
			// Row 1 carries the tick because its dose came back from the first visit.
			assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.common_select_tick).getVisibility());
			// Confirming an empty dose clears the row and hides its tick.
			dose(p, 1, null, "", -1);
			assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.common_select_tick).getVisibility());
			((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
			shadowOf(list).populateItems();
			assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.common_select_tick).getVisibility());
			list.performItemClick(list.getChildAt(1), 1, 1);
			// Tapping the cleared row and cancelling must not bring back its old dose.
			ShadowDialog.getLatestDialog().findViewById(R.id.dose_cancel).performClick();
			p.findViewById(R.id.titlebar_rightTv).performClick();
		});
		assertEquals("甘精 2g", text(form, R.id.txtAddInsulin).trim());
	}
}
