/*
 * Holds one chart point: a string x-axis label and two float y-values, ySbp and yDbp, with plain
 * getters and setters and no checks.
 */
package com.landavia.suizhen.android.patient.entity;

public class PressureChartPoint {
	private String xLabel;
	private float ySbp;
	private float yDbp;
	
	public String getxLabel() {
		return xLabel;
	}
	
	public void setxLabel(String xLabel) {
		this.xLabel = xLabel;
	}
	
	public float getySbp() {
		return ySbp;
	}

	public void setySbp(float ySbp) {
		this.ySbp = ySbp;
	}

	public float getyDbp() {
		return yDbp;
	}

	public void setyDbp(float yDbp) {
		this.yDbp = yDbp;
	}
}
