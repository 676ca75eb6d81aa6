/*
 * Stand-in for the blood-sugar meter SDK's definitions (com.mirelor.MirelorDevTestDef), which no registry serves:
 * the callback through which a test reports the meter's states and its reading.
 */
package com.mirelor;

import android.util.SparseArray;

public class MirelorDevTestDef {

	private MirelorDevTestDef() {
	}

	public interface IMeasureDataResultCallback {

		/**
		 * The reading: key 1 the value (Float, mmol/L), 2 the time (Calendar), 3 the meter's serial (String).
		 */
		void onSuccess(SparseArray<Object> result);

		/**
		 * A state of the meter: 0 no meter, 1 communicating, 2 recognizing, 3 recognized, 4 strip inserted,
		 * 5 blood on the strip, 6 strip removed, 7 counting down (countDown seconds left), 8 done, 9 to 17 errors.
		 * Called on the SDK's own threads.
		 */
		void onMeasuring(int state, int countDown);
	}
}
