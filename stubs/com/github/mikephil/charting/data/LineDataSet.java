/*
 * Stand-in for MPAndroidChart 2.2 (a chart renderer that Maven Central does not serve): a line's entries and its line and circle settings.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

	private int circleColor = 0xFF8CEAFF;

	private float lineWidth = 1f;

	private float circleRadius = 4f;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setCircleColor(int color) {
		this.circleColor = color;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	public void setCircleRadius(float radius) {
		this.circleRadius = radius;
	}
}
