/*
 * Holds one follow-up record: an integer id plus the doctor's name, age, sex, picture address and
 * start time, all kept as strings. Values are moved only through the accessors.
 */
package com.landavia.suizhen.android.patient.entity;

/**
 * 随访记录：随访ID及发起随访的医生信息
 */
public class FlupRecord {
	/** 随访ID */
	private int id;
	/** 医生姓名 */
	private String name;
	/** 年龄 */
	private String age;
	/** 性别 */
	private String sex;
	/** 头像图片地址 */
	private String headThumb;
	/** 发起时间 */
	private String operateTime;

	/**
	 * Returns 0 until an id has been set.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadThumb() {
		return headThumb;
	}

	public void setHeadThumb(String headThumb) {
		this.headThumb = headThumb;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
}
