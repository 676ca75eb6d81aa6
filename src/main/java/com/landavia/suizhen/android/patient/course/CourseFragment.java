/*
 * Shows the course screen as three tabs: blood sugar data, disease case and medication record.
 * Each tab's content is a fragment already declared in fragment_course and found by id. The tabs
 * are built in onActivityCreated, after the base class has found the title view, because the view
 * tree exists by then.
 */
package com.landavia.suizhen.android.patient.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseTabFragment;

/**
 * 病程：血糖数据、病历、用药记录三个标签页
 */
public class CourseFragment extends BaseTabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to its
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_course, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mTitleView is set by super.onActivityCreated, so that call must come first.
        mTitleView.setText(R.string.menuPatient);
        tabHost = (TabHost) getView().findViewById(android.R.id.tabhost);
        // setup() is needed before addTab when the TabHost is found by id rather than run inside a
        // TabActivity.
        tabHost.setup();
        // tabWidget must be set before the createView calls below, because they inflate each
        // indicator against it as parent.
        tabWidget = tabHost.getTabWidget();
        // Each tab's content is a fragment declared in the layout, found by id.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(createView(R.string.bloodsugarData)).setContent(R.id.bloodsugarDataFragment));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(createView(R.string.diseaseCase)).setContent(R.id.diseasecaseDataFragment));
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(createView(R.string.medRecord)).setContent(R.id.medRecordFragment));
        // Opens on the first tab, blood sugar data.
        tabHost.setCurrentTab(0);
    }
}
