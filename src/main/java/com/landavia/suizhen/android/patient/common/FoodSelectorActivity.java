/*
 * Lets the user pick a food kind and an amount from two fixed drop-down lists under a custom title
 * bar. It reuses a generic name/value picker layout, setting its two headings from string
 * resources. Pressing enter returns both choices as strings, "food" and "foodNumber", with
 * RESULT_OK and closes the screen.
 */
package com.landavia.suizhen.android.patient.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;

/**
 * 饭量
 * 
 */
public class FoodSelectorActivity extends BaseMenuActivity {
	private Spinner foodPicker;
	private Spinner foodNumPicker;
	private Button btnEnter;
	
	/**
	 * Shown in the first spinner; the chosen label itself is what gets returned.
	 */
	private final String[] foodArray = {"主食类","蔬菜类","果实类","肉类","乳制品"};
	/**
	 * Amounts are returned as plain text such as "200", with no unit attached.
	 */
	private final String[] foodNumArray = {"10","20","30","50","100","200","300","400","500"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before the content view is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_common_mappicker);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		
		TextView txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.foodPicker);
		
		TextView txtNameTitle = (TextView) this.findViewById(R.id.txtNameTitle);
		txtNameTitle.setText(getResources().getString(R.string.foodPickerNameTitle));
		foodPicker = (Spinner)findViewById(R.id.namePicker);
		// Each spinner uses the platform's simple item and drop-down layouts, so entries show as
		// plain text.
		ArrayAdapter<String> foodAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,foodArray); 
		foodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		foodPicker.setAdapter(foodAdapter);
		
		TextView txtValueTitle = (TextView) this.findViewById(R.id.txtValueTitle);
		txtValueTitle.setText(getResources().getString(R.string.foodPickerValueTitle));
		foodNumPicker = (Spinner)findViewById(R.id.valuePicker);
		ArrayAdapter<String> foodNumAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,foodNumArray); 
		foodNumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		foodNumPicker.setAdapter(foodNumAdapter); 

		btnEnter = (Button)this.findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A spinner with items starts on the first one, so both lists always have a choice
				// here even if the user never opens them.
				intent.putExtra("food", foodPicker.getSelectedItem().toString());
				intent.putExtra("foodNumber", foodNumPicker.getSelectedItem().toString());
				setResult(RESULT_OK,intent);
				finish();
			}
		});
	}


	
}
