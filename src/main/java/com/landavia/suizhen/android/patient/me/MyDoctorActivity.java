/*
 * Shows the patient's current doctor and lets the user open the invitation list or the removal
 * screen. A worker thread asks URLServer for the doctor with the session token and patient id. The
 * reply reaches mHandler, whose main-thread code parses the JSON and either fills the doctor panel
 * or shows the no-doctor message. It also copies the doctor id into AppToolKit and keeps
 * relationId for removal. Returning from either child screen repeats the same request.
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

/**
 * 我的医生：显示当前的主治医生，可查看新医生邀请或解除医生关系
 */
public class MyDoctorActivity extends BaseMenuActivity {
	/** 打开新医生邀请界面的请求码 */
	private static final int REQUEST_NEW_DOCTOR = 1;
	/** 打开解除关系界面的请求码 */
	private static final int REQUEST_REMOVE_DOCTOR = 2;

	private LinearLayout doctorLayout;
	private TextView txtInformation;
	private Button btnRemove;
	/** 与当前医生的关系ID，解除关系时使用 */
	private String relationId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_mydoctor);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);

		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText(R.string.myDoctor);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		doctorLayout = (LinearLayout) findViewById(R.id.doctorLayout);
		txtInformation = (TextView) findViewById(R.id.txtInformation);

		// 新医生邀请：接受邀请后以RESULT_OK返回，重新加载医生信息
		View newDoctorLayout = findViewById(R.id.newDoctorLayout);
		newDoctorLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDoctorActivity.this, NewDoctorActivity.class);
				startActivityForResult(intent, REQUEST_NEW_DOCTOR);
			}
		});

		// 解除医生关系
		btnRemove = (Button) findViewById(R.id.btnRefuse);
		btnRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDoctorActivity.this, RefuseNewDoctorActivity.class);
				intent.putExtra("relationId", relationId);
				startActivityForResult(intent, REQUEST_REMOVE_DOCTOR);
			}
		});

		// The request runs off the main thread, and results come back only through mHandler.
		mThread = new Thread(runnable);
		mThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return reloads: the removal screen sets no result, and accepting on AcceptNewDoctorActivity
		// reopens the invitation list (CLEAR_TOP), so the list started here comes back with none.
		if (requestCode == REQUEST_NEW_DOCTOR || requestCode == REQUEST_REMOVE_DOCTOR) {
			// A new Thread is needed each time, because a Thread that has run cannot be started
			// again.
			mThread = new Thread(runnable);
			mThread.start();
		}
	}

	/**
	 * The token and patient id are read when the worker runs, not when the runnable is created.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 获取我的医生
			URLServer server = new URLServer(mHandler);
			server.getMyDoctor(AppToolKit.token, AppToolKit.myInfo.getId());
		}
	};

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and can
	 * update views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 carries a reply; any other value leaves the screen unchanged.
			switch (msg.what) {
			case 0: // 成功获取
				execute(msg);
				break;
			default:
				break;
			}
		}

		private void execute(Message msg) {
			try {
				// The reply's string form is parsed, so msg.obj may be a String or a JSONObject.
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// Comparing as strings accepts both "code":0 and "code":"0".
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject resultJson = new JSONObject(msgJson.get("result").toString());
					// "doctor" is null when the patient has no doctor yet.
					JSONObject doctorJson = resultJson.optJSONObject("doctor");
					// optJSONObject also returns null for a missing key or a non-object value, so
					// those cases show the no-doctor state as well.
					if (doctorJson == null) {
						// "" is one of the values that AppToolKit.doctorId treats as having no
						// doctor.
						AppToolKit.doctorId = "";
						relationId = null;
						doctorLayout.setVisibility(View.GONE);
						btnRemove.setVisibility(View.GONE);
						txtInformation.setText("暂无医生，请等待医生邀请");
						txtInformation.setVisibility(View.VISIBLE);
					} else {
						// Keeps the session's doctor in step with the server, as accepting an
						// invitation does.
						AppToolKit.doctorId = doctorJson.getString("id");
						relationId = doctorJson.optString("relationId");
						((TextView) findViewById(R.id.txtDoctorName)).setText(doctorJson.optString("name"));
						((TextView) findViewById(R.id.txtHospital)).setText(doctorJson.optString("hospital"));
						((TextView) findViewById(R.id.txtDepartment)).setText(doctorJson.optString("department"));
						((TextView) findViewById(R.id.txtPosition)).setText(doctorJson.optString("position"));
						ImageView imgDoctor = (ImageView) findViewById(R.id.imgDoctor);
						String headThumb = doctorJson.optString("headThumb");
						// An empty head picture keeps the default icon.
						if (!headThumb.isEmpty()) {
							ImageLoader.getInstance().displayImage(headThumb, imgDoctor,
									ImageLoaderManager.getInstance().getDefaultOptions());
						} else {
							// Reloads reuse this view, so the icon must be reset explicitly or a
							// previous doctor's picture would stay.
							imgDoctor.setImageResource(R.drawable.icon_doctor);
						}
						txtInformation.setVisibility(View.GONE);
						doctorLayout.setVisibility(View.VISIBLE);
						btnRemove.setVisibility(View.VISIBLE);
					}
				} else {
					// A non-zero code shows the server's message as a long toast and keeps the
					// current views.
					Toast.makeText(getApplicationContext(), msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// Malformed replies are only logged.
				e.printStackTrace();
			}
		}
	};
}
