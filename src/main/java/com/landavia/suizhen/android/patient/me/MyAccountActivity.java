/*
 * Account screen under the custom title bar. It shows the session's phone number and opens
 * MyModifyActivity either to change the phone, with the extra modify=phone, or to change the
 * password, with no extra. The number is written in onResume rather than onCreate, so a change
 * made on the modify screen appears on return.
 */
package com.landavia.suizhen.android.patient.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;

/**
 * 我的账号：显示当前手机号，可修改手机号或密码
 */
public class MyAccountActivity extends BaseMenuActivity {

	/**
	 * Kept as a field because onResume rewrites it.
	 */
	private TextView txtPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_account);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);

		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText(R.string.account_number);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 修改手机号
		txtPhone = (TextView) findViewById(R.id.id_myself_tv_phone);
		txtPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccountActivity.this, MyModifyActivity.class);
				// The password row below starts the same screen without this extra, so only the
				// extra tells the two requests apart.
				intent.putExtra("modify", "phone");
				startActivity(intent);
			}
		});

		// 修改密码
		findViewById(R.id.id_myself_rl_modify_password).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyAccountActivity.this, MyModifyActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		// onResume also runs after the first onCreate, so it covers the first display too.
		super.onResume();
		// 修改手机号后回到此界面时显示新号码
		txtPhone.setText(AppToolKit.mobile);
	}
}
