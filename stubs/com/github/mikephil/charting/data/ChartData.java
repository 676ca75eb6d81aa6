/*
 * Stand-in for MPAndroidChart 2.2 (a chart renderer that Maven Central does not serve): a chart's x labels and data sets, and the value text settings.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

	private final List<String> xVals;// x轴标签

	private final List<T> dataSets;// 数据集

	private int valueTextColor;

	private float valueTextSize;

	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public T getDataSetByIndex(int index) {
		return dataSets.get(index);
	}

	public void setValueTextColor(int color) {
		this.valueTextColor = color;
	}

	public void setValueTextSize(float size) {
		this.valueTextSize = size;
	}
}
