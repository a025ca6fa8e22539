/*
 * Response type whose JSON hook reads nothing from the reply.
 */
package com.cyleno.model;

import org.json.JSONObject;

public class MsgRespVO extends BaseRespVO{

	@Override
	protected void buideJson(JSONObject job) {
		
	}
	
}
