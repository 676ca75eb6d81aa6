/*
 * Stand-in for MPAndroidChart 2.2 (a chart renderer that Maven Central does not serve): a y axis's settings.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	private float axisMinValue = Float.NaN;// NaN: 随数据

	private float axisMaxValue = Float.NaN;// NaN: 随数据

	public void setAxisMinValue(float min) {
		this.axisMinValue = min;
	}

	public float getAxisMinValue() {
		return axisMinValue;
	}

	public void setAxisMaxValue(float max) {
		this.axisMaxValue = max;
	}

	public float getAxisMaxValue() {
		return axisMaxValue;
	}
}
