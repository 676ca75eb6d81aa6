/*
 * Resets a password with an SMS code. The code button runs getValidateCode with 2 as its second
 * argument on a background thread. On success getCodeHandler counts down 60 seconds through
 * handler, which disables and relabels btnForgetCode. The submit button validates the fields on
 * the main thread and only then runs forgetpassword. Its reply reaches mHandler, which finishes
 * the screen on success or shows the server's message.
 */
package com.landavia.suizhen.android.patient.system;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;
import com.landavia.suizhen.android.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ForgetPasswordActivity extends BaseMenuActivity {
	private EditText txtName;
	private EditText txtCode;
	private EditText txtPassword;
	private EditText txtConfirm_Password;
	private Button btnForgetCode;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Only what 0 is handled; other messages are dropped.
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
				// code is compared as a string; a missing code or message key throws
				// JSONException, which is only printed.
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.change_success, Toast.LENGTH_LONG).show();
					// Finishing returns to the previous screen and also makes isFinishing true,
					// which ends any countdown still running.
					ForgetPasswordActivity.this.finish();
				} else {
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler getCodeHandler = new Handler() {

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
					// Sends 61 messages one second apart, and the last one, 0, re-enables the
					// button; it stops early once the screen is finishing. handler is declared
					// further down, but it is initialized with the activity, before any reply can
					// arrive.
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
					}.start();// 开始倒计时
				} else {
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable runnableForget = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			// Only the password is trimmed; the number and code are sent as typed, though the
			// checks before this trimmed them.
			server.forgetpassword(txtName.getText().toString(), txtCode.getText().toString(),txtPassword.getText()
					.toString().trim());
		}
	};

	private Runnable getValidateRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(getCodeHandler);
			// Unlike fast login, the number is not checked with the server before the code is
			// requested.
			server.getValidateCode(txtName.getText().toString(), 2);
		}

	};

	protected LinearLayout mBackContainer;

	// 设置倒计时
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = "" + msg.obj;
			// msg.obj must be an Integer from the countdown thread; 0 restores the button, while
			// e.g. 12 shows "12秒后重新获取" and blocks clicks.
			if ((Integer) msg.obj == 0) {
				btnForgetCode.setClickable(true);
				btnForgetCode.setText("获取验证码");
				btnForgetCode.setTextColor(Color.parseColor("#0394a6"));

			} else {
				btnForgetCode.setClickable(false);
				btnForgetCode.setTextColor(Color.parseColor("#898989"));
				btnForgetCode.setText(str + "秒后重新获取");
			}
		}

	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		// The custom title must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		setProgressBarVisibility(true);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.forgetpassword);
		txtName = (EditText) findViewById(R.id.txtUserName);
		txtCode = (EditText) findViewById(R.id.txtCode);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirm_Password = (EditText) findViewById(R.id.txtConfirm_Password);
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {// 返回事件

					@Override
					public void onClick(View view) {
						ForgetPasswordActivity.this.finish();
					}
				});
		// 获取验证码
		btnForgetCode = (Button) findViewById(R.id.btnForgetCode);
		btnForgetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a blank number is rejected here; anything else is passed to the server.
				if (!txtName.getText().toString().trim().isEmpty()) {
					mThread = new Thread(getValidateRunnable);
					mThread.start();
				} else {
					Toast.makeText(getApplication(), "请输入手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button btnLogin = (Button) findViewById(R.id.btnEnter);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Checks run in a fixed order and only the first failure is shown: number,
				// password, confirmation, length, code, then match.
				if (txtName.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
				} else if (txtPassword.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_password, Toast.LENGTH_LONG).show();
				} else if (txtConfirm_Password.getText().toString().trim().equals("")) {
					// An empty confirmation reuses the password hint.
					Toast.makeText(getApplicationContext(), R.string.hint_password, Toast.LENGTH_LONG).show();
				} else {

					// The trimmed password length must be 6 to 18 inclusive: "abc12" (5
					// characters) and any 19-character entry get hint_password_check, while
					// "abc123" passes.
					if ((txtPassword.getText().toString().trim().length() >= 6)
							&& (txtPassword.getText().toString().trim().length() <= 18)) {
						if (txtCode.getText().toString().trim().equals("")) {
							Toast.makeText(getApplicationContext(), R.string.hint_validateCode, Toast.LENGTH_LONG)
									.show();
						} else {
							if (!txtPassword.getText().toString().trim()
									.equals(txtConfirm_Password.getText().toString().trim())) {
								Toast.makeText(getApplicationContext(), R.string.hint_passwordNoMatch,
										Toast.LENGTH_LONG).show();
							} else {
								// Reached only when every check above has passed.
								mThread = new Thread(runnableForget);
								mThread.start();
							}
						}

					} else {
						// 输入密码的数量小于6个字符或者大于18个字符
						Toast.makeText(getApplicationContext(), R.string.hint_password_check, Toast.LENGTH_LONG)
								.show();

					}
				}

			}
		});
	}
}
