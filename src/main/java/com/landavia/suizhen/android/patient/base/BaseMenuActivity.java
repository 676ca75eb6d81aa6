package com.landavia.suizhen.android.patient.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.MainActivity;
import com.landavia.suizhen.android.patient.R;

/**
 * Base activity with title, back-button and exit-dialog helpers that find their views by fixed ids
 * in the current layout. Leaving through the dialog sets AppToolKit.isExit and brings MainActivity
 * back with CLEAR_TOP, and its onCreate then ends the process.
 */
public abstract class BaseMenuActivity extends Activity{

	protected LinearLayout mBackContainer;
	protected Thread mThread;

	public BaseMenuActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 设置页面TITLE
	 * @param title	标题显示内容
	 */
	protected void setTitle(String title) {
		// The current layout must contain txtTitle, since the result is used without a null check.
		TextView txtView = (TextView) findViewById(R.id.txtTitle);
		txtView.setText(title);
	}
	
	/**
	 * 设置页面TITLE 
	 * @param resId	标题显示内容  String资源id
	 */
	@Override
	public void setTitle(int resId) {
		TextView txtView = (TextView) findViewById(R.id.txtTitle);
		txtView.setText(resId);
	}

	/**
	 * 设置返回按钮是否显示
	 * @param isVisibled	true 可见
	 */
	protected void setBackVisibled(boolean isVisibled) {
		// Either back view may be missing from the layout, so each is checked on its own; hiding
		// uses INVISIBLE so the view keeps its space.
		ImageView imgBackView = (ImageView) findViewById(R.id.imgBack);
		TextView txtBackView = (TextView) findViewById(R.id.txtBack);
		if (isVisibled) {
			if (imgBackView != null)
				imgBackView.setVisibility(View.VISIBLE);
			if (txtBackView != null)
				txtBackView.setVisibility(View.VISIBLE);
		} else {
			if (imgBackView != null)
				imgBackView.setVisibility(View.INVISIBLE);
			if (txtBackView != null)
				txtBackView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示退出确认对话框
	 */
	public void showExitAlert(Context context) {
		// context is used only to build the dialog; the button actions start activities from this
		// activity.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.exit_ask);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setPositiveButton(R.string.enter,
				new DialogInterface.OnClickListener() {

					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int which) {
						// Must be set before MainActivity starts, because its onCreate checks this
						// flag to finish and exit.
						AppToolKit.isExit = true;
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
		// Cancel only closes the dialog; nothing else changes.
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialog.show();
	}
}
