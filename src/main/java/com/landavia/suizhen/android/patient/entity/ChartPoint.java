package com.landavia.suizhen.android.patient.entity;

/**
 * One chart point: an x-axis label with its y value.
 */
public class ChartPoint {
	private String xLabel;
	private float yLabel;

	public String getxLabel() {
		return xLabel;
	}

	public void setxLabel(String xLabel) {
		this.xLabel = xLabel;
	}

	public float getyLabel() {
		return yLabel;
	}

	public void setyLabel(float yLabel) {
		this.yLabel = yLabel;
	}
}
