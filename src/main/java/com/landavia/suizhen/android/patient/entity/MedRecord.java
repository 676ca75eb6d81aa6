/*
 * Holds one serializable medication record: a time string with lists of insulins and antidiabetic
 * drugs. The lists may be null; MedRecordAdapter reads each entry's name and value and treats a
 * null or empty list as none taken.
 */
package com.landavia.suizhen.android.patient.entity;

import java.io.Serializable;
import java.util.List;

public class MedRecord implements Serializable {
	private static final long serialVersionUID = -866409238280378041L;
	/** 时间 */
	private String currentTime;
	/** 胰岛素 */
	private List<Insulin> insulins;
	/** 降糖药 */
	private List<Antidiabetic> antidiabetics;

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public List<Insulin> getInsulins() {
		return insulins;
	}

	public void setInsulins(List<Insulin> insulins) {
		this.insulins = insulins;
	}

	public List<Antidiabetic> getAntidiabetics() {
		return antidiabetics;
	}

	public void setAntidiabetics(List<Antidiabetic> antidiabetics) {
		this.antidiabetics = antidiabetics;
	}
}
