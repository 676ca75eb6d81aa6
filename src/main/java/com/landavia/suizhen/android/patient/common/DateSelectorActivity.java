/*
 * Shows a date picker under a custom title bar and, on enter, returns the picked date as one
 * string extra named "date" with RESULT_OK before closing.
 */
package com.landavia.suizhen.android.patient.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;

/**
 * 日期
 * 
 */
public class DateSelectorActivity extends BaseMenuActivity {
	private Button btnEnter;
	private DatePicker datePicker;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as a custom title must be, and filled in by
		// setFeatureInt after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_common_datepicker);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		
		TextView txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.datePicker);
		
		datePicker = (DatePicker)this.findViewById(R.id.datePicker);
		btnEnter = (Button)this.findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// DatePicker months start at 0, hence the +1; parts are not zero-padded, so month
				// 3, day 5 gives "-3-5", not "-03-05".
				intent.putExtra("date", String.valueOf(datePicker.getYear()) + "-" +
			(datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth());
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}


	
}
