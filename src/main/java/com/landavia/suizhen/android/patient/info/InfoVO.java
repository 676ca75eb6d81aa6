/*
 * Read-only news item with an id, title and content address. With no setters or constructor, only
 * reflective parsing fills these fields.
 */
package com.landavia.suizhen.android.patient.info;

/**
 * 资讯条目（由Gson从result.infoList解析）
 */
public class InfoVO {
	/** 资讯ID */
	private int id;
	/** 标题 */
	private String title;
	/** 内容页面地址 */
	private String contentUrl;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContentUrl() {
		return contentUrl;
	}
}
