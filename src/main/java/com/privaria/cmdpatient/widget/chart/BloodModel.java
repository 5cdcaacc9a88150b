/*
 * Pair of ints that LineChart reads to place one point: data maps to height through yMin..yMax,
 * and each step of positon moves one cell width further left.
 */
package com.privaria.cmdpatient.widget.chart;

/**
 * 曲线上的一个点：data为数值，positon为横向位置（第几格，0在最右边）
 */
public class BloodModel {

	private int data;
	private int positon;

	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}

	public int getPositon() {
		return positon;
	}

	public void setPositon(int positon) {
		this.positon = positon;
	}
}
