package com.landavia.suizhen.android.patient.system;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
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
 * 注册界面
 */
public class RegisterActivity extends BaseMenuActivity {
	private EditText txtUserName;
	private EditText txtValidateCode;
	private Button btnValidateCode;// 获取验证码
	private EditText txtPassword;
	private EditText txtComfirmPassword;
	private EditText txtInviteCode;// 邀请码（选填）
	private CheckBox chkAgreeProtocol;// 同意服务协议

	/**
	 * Countdown display. At 0 the button becomes clickable again with its original label.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = "" + msg.obj;
			if ((Integer) msg.obj == 0) {
				btnValidateCode.setClickable(true);
				btnValidateCode.setText("获取验证码");
				btnValidateCode.setTextColor(Color.parseColor("#0394a6"));
			} else {
				btnValidateCode.setClickable(false);
				btnValidateCode.setTextColor(Color.parseColor("#898989"));
				btnValidateCode.setText(str + "秒后重新获取");
			}
		}
	};

	/**
	 * Reply to the code request. Code "0" starts the countdown, any other code shows the server
	 * message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler getValidateCodeHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.vcode_success, Toast.LENGTH_LONG).show();
					//此处执行倒计时
					startValidatorCode();
				} else {
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable getValidateRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(getValidateCodeHandler);
			// 类型1：注册
			server.getValidateCode(txtUserName.getText().toString().trim(), 1);
		}
	};

	/**
	 * Reply to the registration. On success the session is kept as a fast login of status 3 keeps
	 * it, and the basic information screen opens.
	 */
	@SuppressLint("HandlerLeak")
	private Handler registerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.register_success, Toast.LENGTH_LONG).show();
					// 注册成功，未填写基础信息，跳转到填写基础信息界面
					JSONObject result = new JSONObject(resultJson.get("result").toString());
					AppToolKit.token = result.get("token").toString();
					AppToolKit.userID = result.get("userId").toString();
					AppToolKit.status = result.get("status").toString();
					Intent intent = new Intent(getApplicationContext(), AddBasicInfoActivity.class);
					startActivity(intent);
				} else {
					//提示错误信息
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable registerRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(registerHandler);
			server.register(AppToolKit.mobile, txtValidateCode.getText().toString().trim(),
					txtPassword.getText().toString().trim(), txtInviteCode.getText().toString().trim());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.register);

		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtValidateCode = (EditText) findViewById(R.id.txtValidateCode);
		btnValidateCode = (Button) findViewById(R.id.btnValidateCode);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtComfirmPassword = (EditText) findViewById(R.id.txtComfirmPassword);
		txtInviteCode = (EditText) findViewById(R.id.txtInviteCode);
		chkAgreeProtocol = (CheckBox) findViewById(R.id.chkAgreeProtocol);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {// 返回事件
			@Override
			public void onClick(View view) {
				RegisterActivity.this.finish();
			}
		});

		btnValidateCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!txtUserName.getText().toString().trim().isEmpty()) {
					mThread = new Thread(getValidateRunnable);
					mThread.start();
				} else {
					Toast.makeText(getApplication(), "请输入手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 查看服务协议
		TextView txtProtocol = (TextView) findViewById(R.id.tv_yixin);
		txtProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, ProtocolActivity.class);
				startActivity(intent);
			}
		});

		Button btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in order and only the first failure is shown. The invite code is
				// optional.
				String password = txtPassword.getText().toString().trim();
				if (txtUserName.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
				} else if (txtValidateCode.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_validateCode, Toast.LENGTH_LONG).show();
				} else if (password.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_password4register, Toast.LENGTH_LONG).show();
				} else if (password.length() < 6 || password.length() > 18) {
					// 输入密码的数量小于6个字符或者大于18个字符
					Toast.makeText(getApplicationContext(), R.string.hint_passwordNoLength, Toast.LENGTH_LONG).show();
				} else if (!password.equals(txtComfirmPassword.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), R.string.hint_passwordNoMatch, Toast.LENGTH_LONG).show();
				} else if (!chkAgreeProtocol.isChecked()) {
					Toast.makeText(getApplicationContext(), R.string.checkProtocol, Toast.LENGTH_LONG).show();
				} else {
					// Set before the request, as fast login does: the basic information screen
					// saves it and binds it as the push alias.
					AppToolKit.mobile = txtUserName.getText().toString().trim();
					mThread = new Thread(registerRunnable);
					mThread.start();
				}
			}
		});
	}

	/**
	 * 验证码倒计时（离开页面后停止）
	 */
	private void startValidatorCode() {
		new Thread() {
			public void run() {
				for (int i = 60; i >= 0 && !isFinishing(); i--) {
					Message msg = new Message();
					msg.obj = i;
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
}
