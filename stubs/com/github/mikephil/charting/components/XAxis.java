/*
 * Stand-in for MPAndroidChart 2.2 (a chart renderer that Maven Central does not serve): the x axis's settings.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition position = XAxisPosition.BOTTOM;

	private int labelsToSkip;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public void setLabelsToSkip(int count) {
		this.labelsToSkip = count;
	}
}
