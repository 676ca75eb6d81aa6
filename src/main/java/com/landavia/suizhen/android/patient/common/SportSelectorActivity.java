/*
 * Shows two spinners, one for exercise intensity from sportArray and one for a number from
 * sportNumArray, and returns both chosen strings under "sport" and "sportNumber" with RESULT_OK
 * when the enter button is pressed.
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

public class SportSelectorActivity extends BaseMenuActivity {

    private Spinner sportPicker;
    private Spinner sportNumPicker;
    private Button btnEnter;

    private final String[] sportArray = {"轻体力运动","中体力运动","强体力运动"};
    /**
     * Offered as text; the caller receives the chosen string, not a number.
     */
    private final String[] sportNumArray = {"10","20","30","40","50","60","70","80","90","100","120","150","180","200"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // super.onCreate and setContentView; setFeatureInt after setContentView then installs the
        // custom title bar layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        super.onCreate(savedInstanceState);
        // A shared two-spinner layout; this screen sets its own titles and lists into the
        // namePicker and valuePicker views.
        setContentView(R.layout.activity_common_mappicker);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);

        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.sportPicker);

        TextView nameTitle = (TextView) findViewById(R.id.txtNameTitle);
        nameTitle.setText(getResources().getString(R.string.sportPickerNameTitle));
        sportPicker = (Spinner) findViewById(R.id.namePicker);
        ArrayAdapter<String> sportAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sportArray);
        sportAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sportPicker.setAdapter(sportAdapter);

        TextView valueTitle = (TextView) findViewById(R.id.txtValueTitle);
        valueTitle.setText(getResources().getString(R.string.sportPickerValueTitle));
        sportNumPicker = (Spinner) findViewById(R.id.valuePicker);
        ArrayAdapter<String> sportNumAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sportNumArray);
        sportNumAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sportNumPicker.setAdapter(sportNumAdapter);


        btnEnter = (Button)findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Both arrays are non-empty and a spinner starts on its first item, so
                // getSelectedItem returns an item here.
                intent.putExtra("sport", sportPicker.getSelectedItem().toString());
                intent.putExtra("sportNumber", sportNumPicker.getSelectedItem().toString());
                SportSelectorActivity.this.setResult(RESULT_OK, intent);
                SportSelectorActivity.this.finish();
            }
        });
    }
}
