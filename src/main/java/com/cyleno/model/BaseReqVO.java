package com.cyleno.model;

import com.cyleno.util.Logger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * @description: 封装的请求json数据，在值为String时自动加上双引号
 */
public abstract class BaseReqVO implements Serializable {

	private static final long serialVersionUID = -1899167784483204009L;

	protected LinkedHashMap<String, Object> jsonMap = new LinkedHashMap<String, Object>();

	protected abstract void buildJsonMap();

	/**
	 * 转换成json数据
	 */
	public String toJsonString() {
		// Rebuilt on every call, so field changes made after an earlier call still show up.
		buildJsonMap();
		final StringBuffer sb = new StringBuffer();
		sb.append("{");
		// LinkedHashMap keeps insertion order, so keys come out in the order buildJsonMap put
		// them.
		Iterator<String> it = jsonMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			// Only String values are trimmed, quoted and escaped; other values are written through
			// their toString, so null becomes a bare null.
			if (jsonMap.get(key) instanceof String) {
				sb.append("\"" + key + "\":" + JSONObject.quote(jsonMap.get(key).toString().trim()));
			} else {
				sb.append("\"" + key + "\":" + jsonMap.get(key));
			}
			// A comma goes only between entries, so an empty map gives {}.
			if (it.hasNext()) {
				sb.append(",");
			}
		}
		sb.append("}");
		Logger.debug(sb.toString());
		return sb.toString();
	}
}
