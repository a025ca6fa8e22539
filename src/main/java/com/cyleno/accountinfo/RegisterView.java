/*
 * Registration screen, plus the input check and submit that the password-reset screen also uses.
 * registerAction requires a non-empty mobile number and a password of at least six characters,
 * then requires both password fields to match, and only then calls submit. submit posts JSON
 * holding the mobile number and the MD5 of the password, with a daily tokenid, behind a blocking
 * progress dialog. On status 1 it toasts, sets the given result code and finishes the activity.
 * Every field is read through text, which first removes all whitespace.
 */
package com.cyleno.accountinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.cyleno.dingxingAdmin.R;
import com.cyleno.global.BaseActivity;
import com.cyleno.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号与两次输入的密码，成功后返回 2。
 */
public class RegisterView extends BaseActivity {

	private EditText mobile, password, password2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_registerview);
		mobile = (EditText) findViewById(R.id.mobile);
		password = (EditText) findViewById(R.id.password);
		password2 = (EditText) findViewById(R.id.password2);
	}

	//返回
	public void backbtn(View v) { this.finish();}

	//注册操作
	public void registerAction(View v) {
		if (!checkInput(this, mobile, password)) {
			return;
		}
		// The comparison runs after whitespace removal, so "secret 1" and "secret1" count as
		// equal.
		if (!text(password).equals(text(password2))) {
			password2.requestFocus();
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		submit(this, "register", mobile, password, "注册成功", 2);
	}

	/** 手机号不能为空，密码6位以上 */
	static boolean checkInput(Activity activity, EditText mobile, EditText password) {
		if (text(mobile).equals("")) {
			mobile.requestFocus();
			Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Length is counted after whitespace removal: "12 345" becomes "12345", which is five
		// characters and is refused.
		if (text(password).length() < 6) {
			password.requestFocus();
			Toast.makeText(activity, "请输入6位以上密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private static String text(EditText field) {
		// After trim, every inner whitespace run is removed too, so " 139 0000 " yields "1390000".
		return field.getText().toString().trim().replaceAll("\\s+", "");
	}

	/** 提交手机号与密码到 app_admin.php/api，成功时提示 okMsg，以 resultCode 关闭界面 */
	static void submit(final Activity activity, String api, EditText mobile, EditText password, final String okMsg,
			final int resultCode) {
		// The dialog is indeterminate and can't be cancelled, so the user can't leave before
		// onFinish dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(activity, null, "正在提交", true, false);
		AbRequestParams params = new AbRequestParams();
		// The mobile number goes through JSONObject.quote to escape quotes and backslashes; the
		// MD5 is plain hex and needs no escaping.
		params.put("data", "{\"mobile\":" + JSONObject.quote(text(mobile)) + ",\"password\":\""
				+ Tools.MD5(text(password)) + "\"}");
		params.put("tokenid", Tools.getTokenID(api));
		AbHttpUtil.getInstance(activity).post("http://portal.example/app2/app_admin.php/" + api, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							// A missing status or reson key makes getString throw, which lands in
							// the catch and shows the generic failure toast.
							if (jsonObject.getString("status").equals("1")) {
								Tools.showToast(activity, okMsg);
								activity.setResult(resultCode, new Intent());
								activity.finish();
							} else {
								Toast.makeText(activity, jsonObject.getString("reson"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(activity, "提交失败！请稍后重试", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						Toast.makeText(activity, "提交失败！请检查网络或稍后重试", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
					}
				});
	}
}
