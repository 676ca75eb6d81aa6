/*
 * Holds one picture of a medical record: its id, address, description and a numeric category. Only
 * the path has a getter.
 */
package com.landavia.suizhen.android.patient.entity;

/**
 * 病历中的一张图片
 */
public class MedicalItem {
	/** 图片ID */
	private String id;
	/** 图片地址 */
	private String path;
	/** 描述 */
	private String description;
	/** 类型：0 病例图片，1 化验单，2 处方 */
	private int type;

	/**
	 * The id is kept as a string.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(int type) {
		this.type = type;
	}
}
