/*
 * Shows a 24-hour time picker and, on enter, returns the chosen time as "hour:minute" text under
 * "time" with RESULT_OK.
 */
package com.landavia.suizhen.android.patient.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;

public class TimeSelectorActivity extends BaseMenuActivity {
    private TimePicker timePicker;
    private Button btnEnter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The custom title must be requested before content is set; setFeatureInt after
        // setContentView then applies the title bar layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_timepicker);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);

        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.timePicker);

        timePicker = (TimePicker)findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        btnEnter = (Button)findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Hour and minute are joined without zero-padding, so 9:05 is returned as "9:5".
                intent.putExtra("time", timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
                TimeSelectorActivity.this.setResult(RESULT_OK, intent);
                TimeSelectorActivity.this.finish();
            }
        });
    }
}
