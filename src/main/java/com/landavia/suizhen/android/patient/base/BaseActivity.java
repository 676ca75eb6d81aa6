package com.landavia.suizhen.android.patient.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.patient.R;

/**
 * Template activity with a custom title bar. onCreate requests the title feature, sets the
 * subclass layout, installs view_titlebar, then calls initView, initData and setListener in that
 * order. Clicks on the left area and the right text come to onClick, which sends them to
 * onLeftClick (finish by default) or onRightClick (nothing by default). Every other view using
 * this listener goes to onViewClick.
 */
public abstract class BaseActivity extends BaseMenuActivity implements
		View.OnClickListener {

	private View mLeftLayout ;
	private ImageView mLeftIv ;
	private TextView mTitleTv;
	private TextView mRightTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState) ;
		int layoutResId = getLayoutResId() ;
		// A subclass returning 0 or less sets no content view here.
		if(layoutResId>0){
			setContentView(layoutResId);   
		}
		// The title bar views looked up next come from this layout.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
		mLeftLayout = findView(R.id.titlebar_leftLayout);
		mLeftIv = findView(R.id.titlebar_leftImg);
		mTitleTv = findView(R.id.titlebar_titleTv);
		mRightTv = findView(R.id.titlebar_rightTv);
		mLeftLayout.setOnClickListener(this);
		mRightTv.setOnClickListener(this);
		initView(savedInstanceState);
		Intent intent = getIntent() ;
		initData(intent,savedInstanceState) ;
		setListener();
	}
	
	
	/**
	 * 获取布局文件id
	 */
	protected abstract int getLayoutResId();
	
	protected abstract void initView(Bundle savedInstanceState);
	
	protected abstract void initData(Intent intent,Bundle savedInstanceState);

	protected abstract void setListener();
	
	protected abstract void onViewClick(View v);


	
	protected void onLeftClick(View v){
		finish();
	}
	
	protected void onRightClick(View v){}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebar_leftLayout:
			onLeftClick(v);
			break;
		case R.id.titlebar_rightTv:
			onRightClick(v);
			break;
		default:
			onViewClick(v) ;
			break;
		}
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so the hidden left area still takes its space.
	 */
	protected void setLeftVisible(boolean visible){
		if(mLeftLayout!=null)
			mLeftLayout.setVisibility( visible ? View.VISIBLE : View.INVISIBLE);
		if(mLeftIv!=null)
			mLeftIv.setVisibility( visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Ids of 0 or less are ignored.
	 */
	protected void setTitleText(int resId){
		if(resId>0)
			setTitleText(getResources().getString(resId));
	}
	
	protected void setTitleText(String text){
		if(mTitleTv!=null){
			mTitleTv.setText(text);
			mTitleTv.setVisibility(View.VISIBLE);
		}
	}
	
	protected void setRightText(int resId){
		if(resId>0)
			setRightText(getResources().getString(resId));
	}
	
	protected void setRightText(String text){
		if(mRightTv!=null){
			mRightTv.setText(text);
			mRightTv.setVisibility(View.VISIBLE);
		}
	}
	
 	protected void log(Object msg){
 		if(msg!=null)
			Log.d(getClass().getSimpleName(), msg.toString());
	}
 	
 	protected void show(Object msg){
 		if(msg!=null)
 			Toast.makeText(this, msg.toString(),Toast.LENGTH_SHORT).show();
 	}
 	
 	/**
 	 * Returns null for an id of 0 or less; because of the unchecked cast, a wrong target type
 	 * fails with ClassCastException where the result is assigned.
 	 */
 	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int resId){
 		return resId>0 ? (T) findViewById(resId) : null;
 	}
 	
 	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(View v,int resId){
 		return (v!=null && resId >0)? (T) v.findViewById(resId) : null;
 	}


}
