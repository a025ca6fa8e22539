/*
 * Base for response objects: parseJson parses the text, passes the JSONObject to the subclass's
 * buideJson to fill the fields, and returns this; malformed text throws JSONException.
 */
package com.cyleno.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * @description: 响应数据的基类，由子类从json中取出字段
 */
public abstract class BaseRespVO implements Serializable {

	private static final long serialVersionUID = 1L;

	protected abstract void buideJson(JSONObject job);

	/**
	 * 把响应内容填入本对象
	 */
	public BaseRespVO parseJson(String content) throws JSONException {
		buideJson(new JSONObject(content));
		return this;
	}
}
