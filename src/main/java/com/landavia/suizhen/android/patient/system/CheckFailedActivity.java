package com.landavia.suizhen.android.patient.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.R;

public class CheckFailedActivity extends Activity {

	private TextView tv_change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature is requested before setContentView, which is the point Android
		// requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_failed);
		tv_change = (TextView) findViewById(R.id.tv_check_change);
		String notice = "患者您好，您的提交的资料存在一下问题，请<font color='red'><u>更正</u></font>后提交，或者联系我们的客服。";  
		// Html.fromHtml turns the font and u tags into styling, so 更正 shows red and underlined.
		tv_change.setText(Html.fromHtml(notice)); 
		tv_change.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CheckFailedActivity.this, AddBasicInfoActivity.class));
				finish();
			}
		});
	}
	

}
