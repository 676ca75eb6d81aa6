/*
 * Serializable pair of display strings, a name and a value with its unit. Insulin and Antidiabetic
 * reuse it unchanged.
 */
package com.landavia.suizhen.android.patient.entity;

import java.io.Serializable;

/**
 * 名称和数值组成的一条数据，如胰岛素、降糖药、食物、运动及其用量
 */
public class LittleDataUnit implements Serializable {
	/**
	 * A fixed id keeps previously serialized objects readable after the class changes; each
	 * subclass declares its own.
	 */
	private static final long serialVersionUID = 4195082725405326523L;
	/** 名称 */
	private String name;
	/** 数值（带单位） */
	private String value;

	/**
	 * Leaves both fields null until the setters are called.
	 */
	public LittleDataUnit() {
	}

	public LittleDataUnit(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
