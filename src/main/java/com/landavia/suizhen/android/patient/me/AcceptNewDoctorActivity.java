/*
 * Shows a patient's photo, name and sex/age from Intent extras and lets the user accept them with
 * Enter. Enter starts commitRunnable on a new thread, which calls URLServer.acceptDoctor with the
 * stored token, the user's own id and the patientId extra. The reply comes to mCommitHandler,
 * which toasts the server message and, on code "0", opens NewDoctorActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. mBackContainer and mThread are inherited fields.
 */
package com.landavia.suizhen.android.patient.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;
import com.landavia.suizhen.android.patient.manager.ImageLoaderManager;
import com.landavia.suizhen.android.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptNewDoctorActivity extends BaseMenuActivity {
	private ImageView imgHeader;
	private TextView txtUserName;
	private TextView txtUserSex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before setContentView; setFeatureInt after it then
		// fills the title bar with component_titlebar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_doctor_accept);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.checkinfo);
		
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imgHeader = (ImageView) findViewById(R.id.imgMan);
		
		// An empty headThumb extra falls back to the bundled patient icon instead of loading an
		// image.
		if (!getIntent().getStringExtra("headThumb").isEmpty()) {
			ImageLoader.getInstance().displayImage(getIntent().getStringExtra("headThumb"), imgHeader,
					ImageLoaderManager.getInstance().getDefaultOptions());
		} else {
			imgHeader.setBackgroundResource(R.drawable.icon_patient);
		}
		
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		txtUserName.setText(getIntent().getStringExtra("patientName"));
		
		txtUserSex = (TextView) findViewById(R.id.txtUserSex);
		txtUserSex.setText(getIntent().getStringExtra("patientSexAge"));
		
		Button btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mThread = new Thread(commitRunnable);
				mThread.start();
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mCommitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 is handled; other messages are dropped.
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}
		
		private void execute(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// The server message is toasted whether or not the request succeeded.
				Toast.makeText(getApplicationContext(), msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
				if (msgJson.get("code").toString().equals("0")) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NewDoctorActivity.class);
					// CLEAR_TOP removes activities above an existing NewDoctorActivity in the
					// task, so the user returns to that instance.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private Runnable commitRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer urlServer = new URLServer(mCommitHandler);
			// Runs on the worker thread and reads the patientId extra from the launching Intent.
			urlServer.acceptDoctor(AppToolKit.token, AppToolKit.myInfo.getId(), getIntent().getStringExtra("patientId"));
		}
	};
}
