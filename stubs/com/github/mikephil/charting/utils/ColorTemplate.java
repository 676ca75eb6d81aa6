/*
 * Stand-in for MPAndroidChart 2.2 (a chart renderer that Maven Central does not serve): the colour helper the app calls.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

	private ColorTemplate() {
	}

	/** Android's holo blue (#33B5E5). */
	public static int getHoloBlue() {
		return Color.rgb(51, 181, 229);
	}
}
