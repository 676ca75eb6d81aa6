/*
 * Stand-in for MPAndroidChart 2.2 (a chart renderer that Maven Central does not serve): a bar group's data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
