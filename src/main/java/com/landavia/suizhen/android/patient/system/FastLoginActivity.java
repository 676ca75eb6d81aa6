/*
 * Logs a patient in with a mobile number and an SMS code. Tapping the code button first runs
 * checkMobile on a background thread. checkMobileHandler requests a code only when the reply's
 * result type is 2, and getValidateCodeHandler then starts a 60-second countdown that handler
 * draws on the button. Tapping enter stores the trimmed number in AppToolKit.mobile and runs
 * fastLogin; fastLoginHandler reads the reply's status, fills AppToolKit and opens the next
 * screen. Each network call runs on its own thread held in mThread, while every Handler here is
 * created with the activity on the main thread, so the replies and countdown ticks update views
 * there.
 */
package com.landavia.suizhen.android.patient.system;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;
import com.landavia.suizhen.android.patient.entity.LoginInfo;
import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登录
 */
@SuppressLint("HandlerLeak")
public class FastLoginActivity extends BaseMenuActivity {

	private EditText txtUserName;

	private EditText txtValidateCode;
	private Button btnValidateCode;// 获取验证码

	/**
	 * Paints the countdown on the button. msg.obj must be an Integer, as startValidatorCode sends;
	 * 0 makes the button clickable again, and any other value, e.g. 45, disables it and shows
	 * "45秒后重新获取".
	 */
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

	@SuppressLint("HandlerLeak")
	private Handler getValidateCodeHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Only messages whose what is 0 are parsed as a reply; any other what is dropped
			// silently.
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
				// code is compared as a string, so a numeric 0 and "0" both count as success. A
				// missing code or message key throws JSONException, which is only printed, so the
				// user sees nothing.
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.vcode_success, Toast.LENGTH_LONG).show();
					//此处执行倒计时
					startValidatorCode();
				} else {
					//提示错误信息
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
			// Runs off the main thread; the URLServer is built with getValidateCodeHandler, and
			// the second argument is 0 here where the password screen passes 2.
			URLServer server = new URLServer(getValidateCodeHandler);
			server.getValidateCode(txtUserName.getText().toString(), 0);
		}
	};

	/**
	 * Reply to the login request. If code is "0" but status is neither 0, 1 nor 3, nothing happens.
	 */
	@SuppressLint("HandlerLeak")
	private Handler fastLoginHandler = new Handler() {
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
					Gson gson = new Gson();
					// The whole reply is bound to LoginInfo only to read result.status; the values
					// stored below are read again from the raw JSON.
					loginInfo = gson.fromJson(msg.obj.toString(), LoginInfo.class);
					status = loginInfo.result.status;
					if (status == 0) {
						//快速登录 已注册成功，并已填写基础信息
						JSONObject result = new JSONObject(resultJson.get("result").toString());
						AppToolKit.token = result.get("token").toString();
						AppToolKit.userID = result.get("userId").toString();
						AppToolKit.status= result.get("status").toString();
						AppToolKit.doctorId = result.get("doctorId").toString();
						
						//填写了基础信息，应该不用返回患者信息,直接跳转到主界面
						if(!result.isNull("patientInfo")){
							JSONObject patientJson = new JSONObject(result.get("patientInfo").toString());
							AppToolKit.myInfo.setId(patientJson.getString("id"));
							AppToolKit.myInfo.setName(patientJson.getString("name"));
							AppToolKit.myInfo.setBirthday(patientJson.getString("birthday"));
							AppToolKit.myInfo.setHeadThumb(patientJson.getString("headThumb"));
							// sex 1 maps to 男, 2 to 女, and any other integer to 未知; a non-integer
							// value throws.
							if(patientJson.getInt("sex")==1)
							AppToolKit.myInfo.setSex("男");
							else if(patientJson.getInt("sex")==2)
							AppToolKit.myInfo.setSex("女");
							else
							AppToolKit.myInfo.setSex("未知");
						}
						// commit writes synchronously. AppToolKit.mobile here is the trimmed
						// number set when enter was tapped, before this request began.
						SharedPreferences.Editor editor = AppToolKit.sharedPrefer.edit();
						editor.putString("KEY_TOKEN", AppToolKit.token);
						editor.putString("KEY_MOBILE", AppToolKit.mobile);
						editor.commit();
						
						//绑定推送别名
						PushManager.getInstance().bindAlias(FastLoginActivity.this, AppToolKit.mobile);
						Log.i("FastLoginActivity", "绑定别名成功："+AppToolKit.mobile);
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), InformationActivity.class);
						// 在栈顶部创建新的activity实例，并删除前面已存在的实例
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (status == 3 || status == 1) {
						// 快速登录，已注册成功，但是未填写基础信息 执行快速注册流程,跳转到填写基础信息界面
						// （status 1：提交的基础信息审核不通过，跳转到审核失败提示界面）
						JSONObject result = new JSONObject(resultJson.get("result").toString());
						AppToolKit.token = result.get("token").toString();
						AppToolKit.userID = result.get("userId").toString();
						AppToolKit.status = result.get("status").toString();
						// No doctorId or patient info is read on this path, and no intent flags
						// are set, so this screen stays below the next one.
						Intent intent = new Intent(getApplicationContext(), status == 1 ? CheckFailedActivity.class : AddBasicInfoActivity.class);
						startActivity(intent);
					}
				} else {
					//提示错误信息
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable fastLoginRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(fastLoginHandler);
			server.fastLogin(txtUserName.getText().toString(), txtValidateCode.getText().toString());
		}
	};

	// 校验手机号，通过后获取验证码
	@SuppressLint("HandlerLeak")
	private Handler checkMobileHandler = new Handler() {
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
				String hint = null;
				// hint stays null when code is 0 but result is absent, so no toast shows; any
				// non-zero code is reported as unregistered, whatever message the server sends.
				if (resultJson.get("code").toString().equals("0")) {
					if (resultJson.has("result")) {
						JSONObject result = new JSONObject(resultJson.getString("result"));
						// Only type 2 leads on to requesting a code; any other type gets the
						// doctor hint.
						int type = result.getInt("type");
						if (type == 2) {
							//已注册
							mThread = new Thread(getValidateRunnable);
							mThread.start();
						} else {
							//该手机已注册为医生
							hint = "手机号码已注册为医生";
						}
					}
				} else {
					//该手机未注册
					hint = "手机号码未注册";
				}
				if (hint != null && !hint.isEmpty()) {
					Toast.makeText(getApplicationContext(), hint, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable checkMobileRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(checkMobileHandler);
			server.checkMobile(txtUserName.getText().toString());
		}
	};

	/**
	 * requestWindowFeature must come before setContentView, or Android throws; setFeatureInt
	 * afterwards installs the title bar layout that holds txtTitle.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fastlogin);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		setProgressBarVisibility(true);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.fastlogin);
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtValidateCode = (EditText) findViewById(R.id.txtValidateCode);
		// 获取验证码
		btnValidateCode = (Button) findViewById(R.id.btnValidateCode);
		Button btnRegister = (Button) findViewById(R.id.btnRegister);
		Button btnLogin = (Button) findViewById(R.id.btnEnter);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {// 返回事件

					@Override
					public void onClick(View view) {
						FastLoginActivity.this.finish();
					}
				});

		btnValidateCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a blank number is rejected before it goes to checkMobile.
				if (!txtUserName.getText().toString().trim().isEmpty()) {
					mThread = new Thread(checkMobileRunnable);
					mThread.start();
				} else {
					Toast.makeText(getApplication(), "请输入手机号", Toast.LENGTH_SHORT).show();
				}

			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), RegisterActivity.class);
				// 在栈顶部创建新的activity实例，并删除前面已存在的实例
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checks run in order, number first and then code, so only the first missing field
				// is reported.
				if (txtUserName.getText() == null || txtUserName.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
				} else {
					if (txtValidateCode.getText() == null || txtValidateCode.getText().toString().trim().equals("")) {
						Toast.makeText(getApplicationContext(), R.string.hint_validateCode, Toast.LENGTH_LONG).show();
					} else {
						// Must be set before the thread starts, because fastLoginHandler saves
						// AppToolKit.mobile and binds it as the alias when the reply arrives.
						AppToolKit.mobile = txtUserName.getText().toString().trim();
						mThread = new Thread(fastLoginRunnable);
						mThread.start();
					}
				}
			}
		});

	}

	// 按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Written by fastLoginHandler from the last successful login reply.
	 */
	private int status;
	private LoginInfo loginInfo;

	/**
	 * 验证码倒计时（离开页面后停止）
	 */
	private void startValidatorCode() {
		// Each call starts a fresh thread; its ticks go to handler, which updates the button on
		// the main thread.
		new Thread() {
			public void run() {
				// Counts 60 down to 0 inclusive, sending 61 values about a second apart; once
				// isFinishing is true the loop stops, so the final 0 may never be sent.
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
