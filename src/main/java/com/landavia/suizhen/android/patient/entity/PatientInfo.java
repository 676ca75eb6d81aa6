/*
 * Holds the signed-in patient's profile. AppToolKit.myInfo keeps one instance for the session, and
 * MyDoctorActivity sends its id with each doctor request.
 */
package com.landavia.suizhen.android.patient.entity;

/**
 * 当前登录患者的基本信息（服务器返回的patientInfo）
 */
public class PatientInfo {
	/** 患者ID */
	private String id;
	/** 姓名 */
	private String name;
	/** 生日 */
	private String birthday;
	/** 头像图片地址 */
	private String headThumb;
	/** 性别：男、女、未知 */
	private String sex;

	/**
	 * Null until set, because AppToolKit starts with an empty instance.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The birthday is kept as an unparsed string.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeadThumb() {
		return headThumb;
	}

	public void setHeadThumb(String headThumb) {
		this.headThumb = headThumb;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
