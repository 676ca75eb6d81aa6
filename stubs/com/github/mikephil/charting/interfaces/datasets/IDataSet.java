/*
 * Stand-in for MPAndroidChart 2.2 (a chart renderer that Maven Central does not serve): what every data set gives.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

	String getLabel();

	int getEntryCount();

	T getEntryForIndex(int index);
}
