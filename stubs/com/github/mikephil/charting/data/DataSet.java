/*
 * Stand-in for MPAndroidChart 2.2 (a chart renderer that Maven Central does not serve): the entries and label of one data set.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

	private final List<T> yVals;// 数据点

	private final String label;// 图例文字

	private int color = 0xFF8CEAFF;// 默认颜色

	public DataSet(List<T> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public List<T> getYVals() {
		return yVals;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public int getEntryCount() {
		return yVals.size();
	}

	@Override
	public T getEntryForIndex(int index) {
		return yVals.get(index);
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
