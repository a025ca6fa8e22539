/*
 * Serializable holder for one push message: text for content, time, title and extras, and an
 * integer id, each behind a plain getter and setter. Nothing here parses or checks the values.
 */
package com.cyleno.model;

import java.io.Serializable;

/**
 * @description: 推送消息
 */
public class MessageVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content, time, title, extras;
	private int id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
