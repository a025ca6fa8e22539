/*
 * Request naming a user and a message, which BaseReqVO serializes in the order these keys are put.
 */
package com.cyleno.model;

/**
 * @description: 消息数据
 */
public class MessageDetailReqVO extends BaseReqVO {

	private static final long serialVersionUID = 1L;

	public int userid;
	public String username;
	public String messageid;

	@Override
	protected void buildJsonMap() {
		// Boxed int, so it is written unquoted.
		jsonMap.put("userid", userid);
		jsonMap.put("username", username);
		jsonMap.put("messageid", messageid);
	}

}
