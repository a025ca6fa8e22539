/*
 * Shows the defaultview layout, then after a 2000 ms delay through the inherited post opens
 * appMainView and finishes itself.
 */
package com.cyleno.app;

import android.os.Bundle;

import com.cyleno.dingxingAdmin.R;
import com.cyleno.global.BaseActivity;

public class DefaultView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.defaultview);
		
		post(new Runnable() {
			@Override
			public void run() {
				openActivity(appMainView.class, null);
				finish();
			}
		}, 2000);
	}
	
}
