/*
 * Integer codes for the stages of a goods lookup, spaced 100 apart so each stays distinct.
 */
package com.cyleno.dingxingAdmin;

public class MsgType {

	public final static int MSG_FIND_CURRENT_GOOD_START = 0;   //开始在流动车里寻找商品

	public final static int MSG_FIND_RES_START = 100;         //开始在资源库里寻找商品
	
	public final static int MSG_FIND_RES_FINISH = 200;       //商品获取完成
}
