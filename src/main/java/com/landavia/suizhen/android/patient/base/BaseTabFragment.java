package com.landavia.suizhen.android.patient.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.R;

/**
 * Fragment holding a TabHost. Its layout has a title bar with txtTitle.
 */
public abstract class BaseTabFragment extends BaseFragment {

	/** 标题 */
	protected TextView mTitleView;
	protected TabHost tabHost;
	protected TabWidget tabWidget;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Found here, so subclasses can use it right after calling super.
		mTitleView = (TextView) getView().findViewById(R.id.txtTitle);
	}

	/**
	 * 创建tab标签
	 * @param titleId 标签内显示字符串资源id
	 */
	protected View createView(int titleId) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator, tabWidget, false);
		TextView tabTextView = (TextView) view.findViewById(R.id.tvTabTitle);
		tabTextView.setText(titleId);
		return view;
	}
}
