/*
 * Names an antidiabetic drug with its dose as a LittleDataUnit, adding only its own serialization
 * id.
 */
package com.landavia.suizhen.android.patient.entity;

/**
 * 降糖药及其用量
 */
public class Antidiabetic extends LittleDataUnit {
	private static final long serialVersionUID = 6120973401627834735L;
}
