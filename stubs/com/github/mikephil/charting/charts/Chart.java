/*
 * Stand-in for MPAndroidChart 2.2 (a chart renderer that Maven Central does not serve): the base of LineChart and BarChart.
 * It draws no chart (only the view's background); it keeps the settings, axes, legend and data it is given.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {

	private T data;// 图表数据，clear后为null

	private String description;// 图表描述

	private String noDataTextDescription;// 无数据时的描述

	private boolean touchEnabled = true;

	private boolean dragEnabled = true;

	private boolean highlightPerDragEnabled = true;

	private boolean pinchZoom;

	private float dragDecelerationFrictionCoef = 0.9f;

	private final Legend legend = new Legend();

	private final XAxis xAxis = new XAxis();

	private final YAxis axisLeft = new YAxis();

	private final YAxis axisRight = new YAxis();

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stores null too, unlike MPAndroidChart, which logs an error on null and keeps its data.
	 */
	public void setData(T data) {
		this.data = data;
		invalidate();
	}

	public T getData() {
		return data;
	}

	public void clear() {
		data = null;
		invalidate();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNoDataTextDescription(String text) {
		this.noDataTextDescription = text;
	}

	/**
	 * Only stored here. The stub handles no touch, so this setting and the drag and zoom settings
	 * have no effect.
	 */
	public void setTouchEnabled(boolean enabled) {
		this.touchEnabled = enabled;
	}

	public void setDragDecelerationFrictionCoef(float coef) {
		this.dragDecelerationFrictionCoef = coef;
	}

	public void setDragEnabled(boolean enabled) {
		this.dragEnabled = enabled;
	}

	public void setHighlightPerDragEnabled(boolean enabled) {
		this.highlightPerDragEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		this.pinchZoom = enabled;
	}

	public Legend getLegend() {
		return legend;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}
}
