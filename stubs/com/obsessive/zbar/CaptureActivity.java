/*
 * Stand-in for the ZBar camera scanner (com.obsessive.zbar), which no registry here serves. A camera
 * is a device, so the code is typed in: confirming returns it as SCAN_RESULT with RESULT_OK; back
 * returns RESULT_CANCELED with an empty SCAN_RESULT.
 */
package com.obsessive.zbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	private EditText code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		code = new EditText(this);
		code.setHint("输入条码");
		code.setSingleLine(true);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWith(RESULT_OK, code.getText().toString().trim());
			}
		});
		layout.addView(code);
		layout.addView(ok);
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		finishWith(RESULT_CANCELED, "");
	}

	private void finishWith(int resultCode, String result) {
		setResult(resultCode, new Intent().putExtra("SCAN_RESULT", result));
		finish();
	}
}
