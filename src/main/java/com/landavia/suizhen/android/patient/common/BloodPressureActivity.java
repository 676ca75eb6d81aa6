/*
 * Shows two number pickers for systolic and diastolic blood pressure, each limited to 30–300 and
 * starting at 110 and 70, under a custom title bar. Pressing enter returns both values as int
 * extras named "systolic" and "diastolic" with RESULT_OK and closes the screen.
 */
package com.landavia.suizhen.android.patient.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;

/**
 * 血压
 * 
 */
public class BloodPressureActivity extends BaseMenuActivity {
	private NumberPicker systolicPicker;
	private NumberPicker diastolicPicker;
	private Button btnEnter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// super.onCreate and setContentView; the custom title layout is set afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_blood_pressure);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		
		TextView txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.bloodPressurePicker);
		systolicPicker = (NumberPicker)this.findViewById(R.id.systolicPicker);
		systolicPicker.setMinValue(30);
		systolicPicker.setMaxValue(300);
		systolicPicker.setValue(110);
		diastolicPicker = (NumberPicker)this.findViewById(R.id.diastolicPicker);
		diastolicPicker.setMinValue(30);
		diastolicPicker.setMaxValue(300);
		diastolicPicker.setValue(70);
		btnEnter = (Button)this.findViewById(R.id.btnEnter);
		
		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Sent as int extras, so the receiver must read them as ints.
				data.putExtra("systolic", systolicPicker.getValue()); // 收缩压
				data.putExtra("diastolic", diastolicPicker.getValue()); // 舒张压
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}


	
}
