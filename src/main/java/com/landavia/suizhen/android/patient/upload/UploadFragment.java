package com.landavia.suizhen.android.patient.upload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseTabFragment;

/**
 * 上传：血糖、病历处方两个标签页
 */
public class UploadFragment extends BaseTabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_upload, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitleView.setText(R.string.uploadData);
        tabHost = (TabHost) getView().findViewById(android.R.id.tabhost);
        tabHost.setup();
        tabWidget = tabHost.getTabWidget();
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(createView(R.string.bloodsugar)).setContent(R.id.bloodsugarFragment));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(createView(R.string.diseaseCaseRecipe)).setContent(R.id.diseasecaseFragment));
        tabHost.setCurrentTab(0);
    }
}
