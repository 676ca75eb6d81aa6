package com.landavia.suizhen.android.patient.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.R;

/**
 * Base for tab screens, supplying createView to build a tab indicator from a string resource.
 */
public abstract class BaseTabActivity extends BaseMenuActivity {

	protected TabHost tabHost;
	protected TabWidget tabWidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 创建tab标签
	 * @param titleID 标签内显示字符串资源id
	 */
	protected View createView(int titleID,View convertView,
            ViewGroup parent){
        // A new indicator is inflated on every call, so the passed convertView is not reused; it
        // is not attached to parent, which is left to the caller.
        convertView = LayoutInflater.from(getApplicationContext()).
        inflate(R.layout.tab_indicator, parent, false);
        
        TextView tabTextView = (TextView)convertView.findViewById(R.id.tvTabTitle);
        tabTextView.setText(titleID);        
    return convertView; 
}

    
}
