/*
 * Parses a message detail response by reading eleven string fields out of the reply's nested
 * "data" object. A key that is absent or JSON null leaves its field null rather than failing.
 */
package com.cyleno.model;

import com.cyleno.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 消息／通知实体对象
 */
public class MessageDetailRespVO extends BaseRespVO {

	private static final long serialVersionUID = 1L;

	public String content, messageid, messagetype, title, detailContent,
			editresult, helpsn, isclass, isdetail, userid, addtime;

	@Override
	protected void buideJson(JSONObject jb) {
		// Any exception, such as a missing "data" object, is logged and ends parsing, so fields
		// read before it keep their new values and later ones keep their old ones.
		try {
			JSONObject job = jb.getJSONObject("data");
			content = getJsonString("content", job);
			messageid = getJsonString("messageid", job);
			messagetype = getJsonString("messagetype", job);
			title = getJsonString("title", job);
			detailContent = getJsonString("detailContent", job);
			editresult = getJsonString("editresult", job);
			helpsn = getJsonString("helpsn", job);
			isclass = getJsonString("isclass", job);
			isdetail = getJsonString("isdetail", job);
			userid = getJsonString("userid", job);
			addtime = getJsonString("addtime", job);
		} catch (Exception e) {
			Logger.p(e);
		}
	}

	private String getJsonString(String name, JSONObject jb) throws JSONException {
		// isNull is true both for an absent key and for JSON null, so either case gives null
		// without a lookup exception.
		return (!jb.isNull(name)) ? jb.getString(name) : null;
	}
}
