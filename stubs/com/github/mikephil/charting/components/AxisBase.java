/*
 * Stand-in for MPAndroidChart 2.2 (a chart renderer that Maven Central does not serve): the settings that the x and y axes share.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase {

	private float textSize = 10f;

	private int textColor = Color.BLACK;

	private float xOffset = 5f;

	private boolean drawGridLines = true;

	private boolean drawAxisLine = true;

	private float axisLineWidth = 1f;

	private boolean drawLabels = true;

	public void setTextSize(float size) {
		this.textSize = size;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setXOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	public void setDrawGridLines(boolean enabled) {
		this.drawGridLines = enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		this.drawAxisLine = enabled;
	}

	public void setAxisLineWidth(float width) {
		this.axisLineWidth = width;
	}

	public void setDrawLabels(boolean enabled) {
		this.drawLabels = enabled;
	}
}
