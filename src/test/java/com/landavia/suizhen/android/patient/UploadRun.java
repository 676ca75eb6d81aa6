package com.landavia.suizhen.android.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * The upload and course tabs as a patient with a doctor uses them: the tabs' fragments, the pickers that a
 * fragment starts for a result, typing into a field, the texts shown.
 */
final class UploadRun {

	/** A step on a screen. */
	interface Step {
		void on(Activity screen) throws Exception;
	}

	private UploadRun() {
	}

	/** The fragment of the class inside one of InformationActivity's tabs. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(Activity info, Class<T> cls) {
		for (Fragment tab : info.getFragmentManager().getFragments()) {
			for (Fragment f : tab.getChildFragmentManager().getFragments()) {
				if (cls.isInstance(f)) {
					return (T) f;
				}
			}
		}
		throw new AssertionError(cls.getSimpleName() + " is not shown");
	}

	/** Runs the picker that host started for a result (steps on it, ending with its own button), hands its result back. */
	static void pick(Activity host, Step steps) throws Exception {
		Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
		Activity picker = AppRun.open(started);
		steps.on(picker);
		shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		AppRun.waitFor(() -> true);
	}

	/** Types the text one key at a time, through the field's filters. */
	static void type(EditText field, String keys) {
		field.setText("");
		for (char c : keys.toCharArray()) {
			field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The clickable view that shows the text (depth first). */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts under the view, in order, joined by "|". */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('|').append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** The values of a chart's data set with the label (the first set if label is null). */
	static String values(Chart<?> chart, String label) {
		ChartData<?> data = chart.getData();
		StringBuilder out = new StringBuilder();
		for (IDataSet<?> set : data.getDataSets()) {
			if (label == null || label.equals(set.getLabel())) {
				for (int i = 0; i < set.getEntryCount(); i++) {
					out.append(i == 0 ? "" : " ").append(set.getEntryForIndex(i).getVal());
				}
				return out.toString();
			}
		}
		throw new AssertionError("no data set " + label);
	}
}
