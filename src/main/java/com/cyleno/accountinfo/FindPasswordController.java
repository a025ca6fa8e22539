/*
 * Password-reset screen: it reuses RegisterView's input check and submit, sending the mobile
 * number and new password to the findPassword call. On a status of 1 it closes with RESULT_OK;
 * otherwise it stays open and shows the server's reason.
 */
package com.cyleno.accountinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyleno.dingxingAdmin.R;
import com.cyleno.global.BaseActivity;

/**
 * 找回密码：手机号与新密码，修改成功后关闭。
 */
public class FindPasswordController extends BaseActivity {

	private EditText mobile, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_findpassword);
		mobile = (EditText) findViewById(R.id.mobile);
		password = (EditText) findViewById(R.id.password);
	}

	//返回
	public void backbtn(View v) { this.finish();}

	//确认修改
	public void confirmAction(View v) {
		if (RegisterView.checkInput(this, mobile, password)) {
			RegisterView.submit(this, "findPassword", mobile, password, "密码修改成功", RESULT_OK);
		}
	}
}
