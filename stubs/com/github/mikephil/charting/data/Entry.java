/*
 * Stand-in for MPAndroidChart 2.2 (a chart renderer that Maven Central does not serve): one value at an x index.
 */
package com.github.mikephil.charting.data;

public class Entry {

	private final float val;// y值

	private final int xIndex;// x位置

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
