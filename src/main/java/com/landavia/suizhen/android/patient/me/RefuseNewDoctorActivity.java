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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;
import com.landavia.suizhen.android.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 添加新医生（拒绝申请界面）
 *
 */
public class RefuseNewDoctorActivity extends BaseMenuActivity{
	private EditText editReason;
	private Button btnEnter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, or Android throws;
		// the custom title layout can only be set after that.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_doctor_refuse);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);

		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText(R.string.checkRefuse);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editReason=(EditText)findViewById(R.id.txtCheckContent);
		btnEnter = (Button)findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new request thread; the server reply comes back to the main
				// thread through mHandler.
				mThread = new Thread(runnable);
				mThread.start();
			}
		});
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			URLServer urlServer = new URLServer(mHandler);
			// The relation id comes from the launching intent, and the reason is whatever the
			// field holds when the thread runs, which may be empty.
			urlServer.removeDoctor(AppToolKit.token,getIntent().getStringExtra("relationId"), editReason.getText().toString());
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理消息
			switch (msg.what) {
			case 0: // 请求返回结果
				execute(msg);
				break;
			}
		}

		/**
		 * 功能：显示拒绝结果，成功后跳转到新医生界面
		 *
		 * @param msg
		 *            消息
		 */
		private void execute(Message msg) {
			try {
				// Only what 0 is handled; msg.obj is expected to hold the JSON reply text.
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				Toast.makeText(getApplicationContext(),
						msgJson.get("message").toString(), Toast.LENGTH_LONG)
						.show();
				// The server message is shown whatever the outcome; only code "0" counts as
				// success and leads to the new-doctor screen.
				if (msgJson.get("code").toString().equals("0")) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NewDoctorActivity.class);
					// With CLEAR_TOP, if NewDoctorActivity is already in the back stack, the
					// activities above it, this one included, are finished.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};
}
