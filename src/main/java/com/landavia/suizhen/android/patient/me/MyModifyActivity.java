/*
 * Lets the user change either their phone number or their password on one screen, depending on the
 * "modify" intent extra. Each click is validated on the UI thread. A Runnable on a new thread then
 * sends the request through URLServer, and the reply comes back to a matching Handler that parses
 * the JSON, shows a toast and closes the screen on success. In phone mode a verification code is
 * requested first, which starts a Timer whose task counts down once a second on the UI thread.
 * reSetTimeTask is the one place that stops that countdown and restores the request label, and
 * every failed reply calls it.
 */
package com.landavia.suizhen.android.patient.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;
import com.landavia.suizhen.android.patient.service.URLServer;
import com.landavia.suizhen.android.patient.utils.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MyModifyActivity extends BaseMenuActivity implements View.OnClickListener
{

	/**
	 * Intent extra that picks the mode: exactly "phone" selects phone change, while any other
	 * value, including a missing extra (null), selects password change.
	 */
	private String modify;
	private EditText id_et_old, id_et_new, id_et_re_new, id_et_code;
	private RelativeLayout id_rl_code;
	private TextView id_tv_fm_register_tel, id_tv_old, id_tv_new,
			id_tv_re_new, id_tv_submit;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The custom title feature has to be requested before the content view is set, and the
		// title layout can only be installed after it, hence this order around setContentView.
		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_me_modify);
		super.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		TextView title = (TextView) findViewById(R.id.txtTitle);
		id_tv_old = (TextView) findViewById(R.id.id_tv_old);
		id_tv_fm_register_tel = (TextView) findViewById(R.id.id_tv_fm_register_tel);
		id_et_old = (EditText) findViewById(R.id.id_et_old);
		id_tv_new = (TextView) findViewById(R.id.id_tv_new);
		id_et_new = (EditText) findViewById(R.id.id_et_new);
		id_tv_re_new = (TextView) findViewById(R.id.id_tv_re_new);
		id_et_re_new = (EditText) findViewById(R.id.id_et_re_new);
		id_tv_submit = (TextView) findViewById(R.id.id_tv_submit);
		id_rl_code = (RelativeLayout) findViewById(R.id.id_rl_code);
		id_et_code = (EditText) findViewById(R.id.id_et_code);
		modify = getIntent().getStringExtra("modify");
		// Both modes use the same three label and field pairs; only the label texts, input types
		// and the code row differ. Phone mode shows the code row and sets the request-code label
		// text that onClick later compares against.
		if ("phone".equals(modify))
		{
			title.setText(R.string.myself_modify_phone);
			id_tv_old.setText("原手机号:");
			id_tv_new.setText("新手机号:");
			id_tv_re_new.setText("确认手机号:");
			id_rl_code.setVisibility(View.VISIBLE);
			id_et_code.setText("");
			id_tv_fm_register_tel.setText(R.string.s_tv_fm_register_tel);
			id_et_old.setInputType(InputType.TYPE_CLASS_PHONE);
			id_et_new.setInputType(InputType.TYPE_CLASS_PHONE);
			id_et_re_new.setInputType(InputType.TYPE_CLASS_PHONE);
		} else
		{
			title.setText(R.string.myself_modify_password);
			id_tv_old.setText("旧密码:");
			id_tv_new.setText("新密码:");
			id_tv_re_new.setText("确认新密码:");
			// Password mode hides the code row, so the request-code label cannot be clicked here
			// and no countdown runs.
			id_rl_code.setVisibility(View.GONE);
			id_et_old.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			id_et_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			id_et_re_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(this);
		id_tv_submit.setOnClickListener(this);
		id_tv_fm_register_tel.setOnClickListener(this);
	}

	/**
	 * Reads the fields when the thread runs, trimmed, and sends them with the stored user ID and
	 * token; the reply arrives in passwordHandler.
	 */
	private Runnable passwordRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// 发送修改请求
			URLServer urlServer = new URLServer(passwordHandler);
			urlServer.modifyPassword(AppToolKit.userID, AppToolKit.token, id_et_old.getText().toString().trim(), id_et_new.getText().toString().trim());
		}
	};
	private Runnable phoneRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// 发送修改请求
			URLServer urlServer = new URLServer(phoneHandler);
			// The code typed into id_et_code is sent along with the old and new numbers; the
			// server reply goes to phoneHandler.
			urlServer.modifyMobile(AppToolKit.userID, AppToolKit.token, id_et_old.getText().toString().trim(), id_et_new.getText().toString().trim(), id_et_code.getText().toString().trim());
		}
	};

	private Runnable getValidateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// 获取新手机号码的验证码
			URLServer urlServer = new URLServer(getValidateCodeHandler);
			// The code is requested for the new number, not the old one. The 3 is passed through
			// to URLServer unchanged.
			urlServer.getValidateCode(id_et_new.getText().toString().trim(), 3);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler getValidateCodeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only what == 0 carries a reply to parse; every other value is dropped without
			// feedback.
			switch (msg.what)
			{
			case 0:
				this.execute(msg);
				break;
			default:
				break;
			}
		}

		private void execute(Message msg)
		{
			try
			{
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// code is compared as text, so a numeric 0 and a string "0" both count as success.
				if (resultJson.get("code").toString().equals("0"))
				{
					Toast.makeText(getApplicationContext(),
							R.string.vcode_success, Toast.LENGTH_LONG).show();
				} else
				{
					// A failed request stops the countdown at once, so the user can ask for a new
					// code without waiting out the 60 seconds.
					reSetTimeTask();
					Toast.makeText(getApplicationContext(),
							resultJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e)
			{
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler phoneHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0: // 成功修改

				this.execute(msg);
				break;
			default:
				break;
			}
		}

		private void execute(Message msg)
		{
			try
			{
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0"))
				{
					Toast.makeText(getApplicationContext(), "手机号码修改成功",
							Toast.LENGTH_LONG).show();
					// 更新在共享内存当中
					AppToolKit.mobile = id_et_re_new.getText().toString().trim();
					finish();
				} else
				{
					// A rejected change also ends any running countdown and re-enables the
					// request-code label.
					reSetTimeTask();
					Toast.makeText(getApplicationContext(),
							resultJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e)
			{

			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler passwordHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0: // 成功修改
				this.execute(msg);
				break;
			default:
				break;
			}
		}

		private void execute(Message msg)
		{
			try
			{
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0"))
				{
					Toast.makeText(getApplicationContext(), "密码修改成功",
							Toast.LENGTH_LONG).show();
					finish();
				} else
				{
					// In password mode no timer was started, so this only resets the label and the
					// counter.
					reSetTimeTask();
					Toast.makeText(getApplicationContext(),
							resultJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e)
			{

			}
		}

	};

	/**
	 * Seconds left before a new code may be requested. The forward use of INPUT_CODE_TIME_SET
	 * compiles because it is a static final constant.
	 */
	private int input_code_time = INPUT_CODE_TIME_SET;// 重获验证码
	private static final int INPUT_CODE_TIME_SET = 60;// 重获验证码，时间设置

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.backContainer:
			this.finish();
			break;
		case R.id.id_tv_fm_register_tel:
			// The label text doubles as state: while the countdown shows the resend text this
			// check fails and the click does nothing. A second request is therefore not sent until
			// the countdown ends or is reset.
			if (id_tv_fm_register_tel.getText()
					.equals(getString(R.string.s_tv_fm_register_tel)))
			{
				// Checks stop at the first failure. The match check trims both sides, so a new
				// number of "138 " and a confirmation of "138" count as equal.
				if (CommonUtil.isNull(id_et_old.getText().toString()))
				{
					Toast.makeText(this, "请输入原手机号码", Toast.LENGTH_SHORT).show();
				} else if (CommonUtil.isNull(id_et_new.getText().toString()))
				{
					Toast.makeText(this, "请输入新手机号码", Toast.LENGTH_SHORT).show();
				} else if (CommonUtil.isNull(id_et_re_new.getText().toString()))
				{
					Toast.makeText(this, "请输入确认手机号码", Toast.LENGTH_SHORT)
							.show();
				} else if (!id_et_new.getText().toString().trim()
						.equals(id_et_re_new.getText().toString().trim()))
				{
					Toast.makeText(this, "新手机号码和确认号码不一致",
							Toast.LENGTH_SHORT).show();
				} else
				{
					// The request goes out on a worker thread, and the countdown starts at once
					// rather than waiting for the reply; a failure reply then cancels it.
					mThread = new Thread(getValidateRunnable);
					mThread.start();
					refreshTime();
				}
			}
			break;
		case R.id.id_tv_submit:
			// Phone checks run in order, one toast at a time. Old and new numbers must differ
			// after trimming, the confirmation must match, and the code field must be filled.
			if ("phone".equals(modify))
			{
				if (CommonUtil.isNull(id_et_old.getText().toString()))
				{
					Toast.makeText(this, "请输入原手机号码", Toast.LENGTH_SHORT).show();
				} else if (CommonUtil.isNull(id_et_new.getText().toString()))
				{
					Toast.makeText(this, "请输入新手机号码", Toast.LENGTH_SHORT).show();
				} else if (id_et_old.getText().toString().trim()
						.equals(id_et_new.getText().toString().trim()))
				{
					Toast.makeText(this, "原手机号码和新号码不能一样",
							Toast.LENGTH_SHORT).show();
				} else if (CommonUtil.isNull(id_et_re_new.getText().toString()))
				{
					Toast.makeText(this, "请输入确认手机号码", Toast.LENGTH_SHORT)
							.show();
				} else if (!id_et_new.getText().toString().trim()
						.equals(id_et_re_new.getText().toString().trim()))
				{
					Toast.makeText(this, "新手机号码和确认号码不一致",
							Toast.LENGTH_SHORT).show();
				} else if (CommonUtil.isNull(id_et_code.getText().toString()))
				{
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else
				{
					mThread = new Thread(phoneRunnable);
					mThread.start();
				}
			} else
			{
				// Password rules: old and new must differ after trimming, and the trimmed new
				// password must be 6 to 18 characters ("abc12" with 5 is rejected, "abc123"
				// passes). The confirmation must also match.
				if (CommonUtil.isNull(id_et_old.getText().toString()))
				{
					Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
				} else if (CommonUtil.isNull(id_et_new.getText().toString()))
				{
					Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
				} else if (id_et_old.getText().toString().trim()
						.equals(id_et_new.getText().toString().trim()))
				{
					Toast.makeText(this, "旧密码与新密码不能一样", Toast.LENGTH_SHORT)
							.show();
				} else if (CommonUtil.isNull(id_et_re_new.getText().toString()))
				{
					Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
				} else if (id_et_new.getText().toString().trim().length() < 6
						|| id_et_new.getText().toString().trim().length() > 18)
				{
					Toast.makeText(getApplicationContext(),
							R.string.hint_comfirm_password_check,
							Toast.LENGTH_LONG).show();
				} else if (!id_et_new.getText().toString().trim()
						.equals(id_et_re_new.getText().toString().trim()))
				{
					Toast.makeText(this, R.string.hint_passwordNoMatch,
							Toast.LENGTH_SHORT).show();
				} else
				{
					// mThread is inherited from BaseMenuActivity and is overwritten here; each
					// valid submit starts a new thread.
					mThread = new Thread(passwordRunnable);
					mThread.start();
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 对应于Timer类的定时器操作
	 */
	private Timer mSendTimer;
	private SendTimerTask sendTimerTask;

	/**
	 * Runs on the Timer's own thread, so each tick hands the view changes to the UI thread with
	 * runOnUiThread.
	 */
	private class SendTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Shows the current value, then decrements it. With ticks at 10 ms and then
					// every 1000 ms, the label reads 60 at about 0 s and 1 at about 59 s; the tick
					// near 60 s finds 0 and resets.
					if (input_code_time > 0)
					{
						id_tv_fm_register_tel.setEnabled(false);
						id_tv_fm_register_tel.setText(String.format(
								getString(R.string.s_tv_fm_register_resend),
								input_code_time));
						input_code_time--;
					} else
					{
						// Reaching zero cancels this task and its Timer and brings back the
						// request-code label.
						reSetTimeTask();
						id_tv_fm_register_tel.setEnabled(true);
						id_tv_fm_register_tel
								.setText(R.string.s_tv_fm_register_tel);
					}
				}
			});
		}
	}

	/**
	 * Can be called when nothing is running. A cancelled Timer or TimerTask cannot be scheduled
	 * again, so both references are dropped and refreshTime creates new ones.
	 */
	private void reSetTimeTask()
	{
		if (mSendTimer != null)
		{
			mSendTimer.cancel();
			mSendTimer.purge();
			mSendTimer = null;
		}
		if (sendTimerTask != null)
		{
			sendTimerTask.cancel();
			sendTimerTask = null;
		}
		// Resetting also restores the enabled request-code label and the full 60 seconds, which is
		// what a failed reply relies on.
		id_tv_fm_register_tel.setEnabled(true);
		id_tv_fm_register_tel.setText(R.string.s_tv_fm_register_tel);
		input_code_time = INPUT_CODE_TIME_SET;
	}

	@Override
	protected void onDestroy()
	{
		// Stopping the timer here keeps ticks from posting label updates after the screen is gone.
		super.onDestroy();
		// 离开页面时停止倒计时
		reSetTimeTask();
	}

	private void refreshTime()
	{
		// Clears any earlier countdown first, so pressing again never leaves two timers running.
		reSetTimeTask();
		mSendTimer = new Timer();
		sendTimerTask = new SendTimerTask();
		input_code_time = INPUT_CODE_TIME_SET;
		// The first tick comes after 10 ms so the label switches almost at once, then one tick
		// follows each second.
		mSendTimer.schedule(sendTimerTask, 10, 1000);
	}

}
