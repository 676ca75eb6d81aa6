/*
 * Holds one chat message. ChatMessageAdapter uses msgType to choose the left or right row layout
 * and the default head icon, and it shows the date, name and text as they are.
 */
package com.landavia.suizhen.android.patient.entity;

/**
 * 随访过程中的一条聊天消息
 */
public class ChatMessage {
	/** 发送时间 */
	private String date;
	/** 发送人名称 */
	private String name;
	/** 消息类型：true 接收的消息，false 发出的消息 */
	private boolean msgType;
	/** 发送人头像地址 */
	private String head;
	/** 消息内容 */
	private String text;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The adapter treats true as received, which puts the row on the left and uses the doctor icon
	 * as fallback.
	 */
	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
