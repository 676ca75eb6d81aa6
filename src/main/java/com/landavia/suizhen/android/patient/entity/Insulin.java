/*
 * Names an insulin type with its dose as a LittleDataUnit, adding only its own serialization id.
 */
package com.landavia.suizhen.android.patient.entity;

/**
 * 胰岛素及其用量
 */
public class Insulin extends LittleDataUnit {
	private static final long serialVersionUID = -2307345623453384412L;
}
