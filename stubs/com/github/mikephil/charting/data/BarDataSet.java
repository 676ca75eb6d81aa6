/*
 * Stand-in for MPAndroidChart 2.2 (a chart renderer that Maven Central does not serve): a bar group's entries.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}
}
