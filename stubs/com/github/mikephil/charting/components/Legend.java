/*
 * Stand-in for MPAndroidChart 2.2 (a chart renderer that Maven Central does not serve): the legend's settings.
 */
package com.github.mikephil.charting.components;

public class Legend {

	public enum LegendForm {
		SQUARE
	}

	public enum LegendPosition {
		BELOW_CHART_LEFT
	}

	private boolean enabled = true;

	private LegendForm form = LegendForm.SQUARE;

	private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public void setPosition(LegendPosition position) {
		this.position = position;
	}
}
