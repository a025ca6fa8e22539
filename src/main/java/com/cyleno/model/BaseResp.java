/*
 * Concrete response type whose JSON hook reads no fields.
 */
package com.cyleno.model;

import org.json.JSONObject;

public class BaseResp extends BaseRespVO{
	
	private static final long serialVersionUID = 1L;

	@Override
	protected void buideJson(JSONObject job) {
		
	}
	
}
