/*
 * Runs the password login screen. The login button checks that both fields are non-blank, stores
 * the trimmed user name in AppToolKit.mobile, and starts a background thread that calls
 * URLServer.login with mHandler. The server reply comes back to mHandler as message 0, and is
 * parsed on the main thread. Depending on the returned status, the handler fills the static
 * AppToolKit session fields, persists token and mobile, binds the push alias and opens the next
 * screen. The other buttons open the forgot-password, fast-login and register screens, and the
 * back key raises the exit alert.
 */
package com.landavia.suizhen.android.patient.system;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;
import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseMenuActivity {
	private EditText txtName;
	private EditText txtPassword;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Only message code 0 is acted on; any other code is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(Message msg) {
			try {
				// The reply must be JSON text; otherwise the JSONException is only printed and the
				// user sees nothing.
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// The code is compared as a string, so any value other than "0" (for example 1001)
				// just shows the server's message and stays on this screen.
				if (!resultJson.get("code").toString().equals("0")) {
					Toast.makeText(LoginActivity.this.getApplicationContext(),
							resultJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
				} else {
					JSONObject detailJson = new JSONObject(resultJson.get(
							"result").toString());
					int status = detailJson.getInt("status");
					// Status 0 gets a full session. Statuses 1, 2 and 3 get token, userID and
					// status but no doctorId. 1 (the submitted basic info was refused) goes to the
					// check-failed notice, 2 and 3 to the basic-info screen. Any other status does
					// nothing.
					if (status == 0) {
						AppToolKit.token = detailJson.get("token").toString();
						AppToolKit.userID = detailJson.get("userId").toString();
						AppToolKit.status = detailJson.get("status").toString();
						// get throws if doctorId is missing, which aborts before preferences are
						// saved or any navigation happens.
						AppToolKit.doctorId = detailJson.get("doctorId")
								.toString();

						// patientInfo is optional. When it is absent or null, myInfo keeps
						// whatever it held before.
						if (!detailJson.isNull("patientInfo")) {
							JSONObject patientJson = new JSONObject(detailJson
									.get("patientInfo").toString());
							AppToolKit.myInfo.setId(patientJson
									.getString("id"));
							AppToolKit.myInfo.setName(patientJson
									.getString("name"));
							AppToolKit.myInfo.setBirthday(patientJson
									.getString("birthday"));
							AppToolKit.myInfo.setHeadThumb(patientJson
									.getString("headThumb"));
							// sex 1 gives the label for male, 2 for female, and any other number,
							// e.g. 0, gives unknown; a missing or non-numeric sex throws and skips
							// everything below.
							if (patientJson.getInt("sex") == 1) {
								AppToolKit.myInfo.setSex("男");
							} else if (patientJson.getInt("sex") == 2) {
								AppToolKit.myInfo.setSex("女");
							} else {
								AppToolKit.myInfo.setSex("未知");
							}
						}

						// commit writes synchronously, so the token and mobile are on disk before
						// the next screen starts.
						SharedPreferences.Editor editor = AppToolKit.sharedPrefer
								.edit();
						editor.putString("KEY_TOKEN", AppToolKit.token);
						editor.putString("KEY_MOBILE",
								AppToolKit.mobile);
						editor.commit();
						// The push alias is the trimmed user name saved when login was clicked,
						// not a value from the reply.
						PushManager.getInstance().bindAlias(LoginActivity.this,
								AppToolKit.mobile);
						Log.i("LoginActivity", "绑定别名成功：" + AppToolKit.mobile);
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								InformationActivity.class);
						// CLEAR_TOP removes any activities above an existing InformationActivity
						// in the task instead of stacking another copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else if (status == 3 || status == 2 || status == 1) {
						AppToolKit.token = detailJson.get("token").toString();
						AppToolKit.userID = detailJson.get("userId").toString();
						AppToolKit.status = detailJson.get("status").toString();

						Intent intent = new Intent(LoginActivity.this, status == 1
								? CheckFailedActivity.class : AddBasicInfoActivity.class);
						startActivity(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The network call runs here, off the main thread; its result reaches the UI only through
	 * mHandler.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.login(txtName.getText().toString(), txtPassword.getText()
					.toString());
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before setContentView, and setFeatureInt can only be
		// applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		setProgressBarVisibility(true);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.login);
		txtName = (EditText) findViewById(R.id.txtUserName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		Button btnForgetPwd = (Button) findViewById(R.id.btnForgetPwd);
		Button btnFastLoin = (Button) findViewById(R.id.btnFastLoin);
		Button btnRegister = (Button) findViewById(R.id.btnRegister);
		Button btnLogin = (Button) findViewById(R.id.btnEnter);
		btnForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});
		btnFastLoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						FastLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						RegisterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes an all-space entry count as empty; the name is checked first, so
				// only one hint toast shows.
				if (txtName.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.hint_username, Toast.LENGTH_LONG).show();
				} else if (txtPassword.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.hint_password, Toast.LENGTH_LONG).show();
				} else {
					AppToolKit.mobile = txtName.getText().toString().trim();
					// Each valid click starts a fresh thread, so repeated clicks send repeated
					// login requests.
					mThread = new Thread(runnable);
					mThread.start();
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK press (repeat count 0) is intercepted; returning true keeps the
		// activity from closing by default.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) { // 判断是否按下并确定是否是第一次按下
													// BACK
													// 键
			showExitAlert(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
