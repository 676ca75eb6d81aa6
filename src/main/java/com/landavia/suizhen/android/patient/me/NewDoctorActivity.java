/*
 * Shows the patient's pending doctor invitations in a list. onCreate builds the list and a
 * PatientListAdapter over the same doctorList, then starts a worker thread that asks URLServer for
 * the invitations. mHandler receives the reply on the UI thread, appends one map per doctor to
 * that shared list and tells the adapter to redraw. Tapping a row opens AcceptNewDoctorActivity
 * with that row's values, and the map keys written here are the ones PatientListAdapter reads.
 */
package com.landavia.suizhen.android.patient.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;
import com.landavia.suizhen.android.patient.service.URLServer;
import com.landavia.suizhen.android.patient.utils.PersonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDoctorActivity extends BaseMenuActivity
{
	private ListView doctorListView;
	/**
	 * Rows are kept as key maps. The adapter holds this same list instance, so adding here is what
	 * makes rows appear after notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> doctorList;
	private SimpleAdapter listItemAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_doctor_invite);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);

		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText(R.string.newDoctor);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		this.doctorListView = (ListView) findViewById(R.id.doctorListView);
		// Created once per instance before the adapter is built, since the adapter keeps the
		// reference it is given.
		if (doctorList == null)
		{
			doctorList = new ArrayList<Map<String, Object>>();
		}
		
		this.listItemAdapter = new PatientListAdapter(this, doctorList);
		doctorListView.setAdapter(listItemAdapter);

		doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 查看邀请医生的信息
				Map<String, Object> item = doctorList.get(position);
				Intent intent = new Intent(NewDoctorActivity.this, AcceptNewDoctorActivity.class);
				// Values come straight from the clicked row's map. The handler fills every one of
				// these keys, using "" for ItemImage when there is no thumbnail, so toString never
				// meets null.
				intent.putExtra("headThumb", item.get("ItemImage").toString());
				intent.putExtra("patientName", item.get("ItemName").toString());
				intent.putExtra("patientSexAge", item.get("ItemSexAge").toString());
				intent.putExtra("patientId", item.get("ItemId").toString());
				startActivity(intent);
			}
		});

		// The request starts only after the adapter is attached, so the reply always has a list
		// and an adapter to fill.
		mThread = new Thread(this.runnable);
		mThread.start();

	}

	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// 获取新医生邀请列表
			URLServer urlServer = new URLServer(mHandler);
			// Requires AppToolKit.myInfo to be set before this screen opens.
			urlServer.getInviteDoctorList(AppToolKit.token, AppToolKit.myInfo.getId());
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0: // 成功获取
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

				JSONObject msgJson = new JSONObject(msg.obj.toString());

				// A code other than "0" skips the list and shows the server's message instead.
				if (msgJson.get("code").toString().equals("0"))
				{
					// result and doctorList arrive as nested JSON, and both are reparsed from
					// their string form.
					JSONObject resultJson = new JSONObject(msgJson.get("result").toString());

					JSONArray jsonArray = new JSONArray(resultJson.getString("doctorList").toString());

					TextView txtInformation = (TextView) findViewById(R.id.txtInformation);

					// An empty array leaves the list empty and shows the information text instead.
					if (!(jsonArray.length() == 0))
					{
						txtInformation.setVisibility(View.GONE);
						txtInformation.setText("");

						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject detailJson = new JSONObject(jsonArray.get(i).toString());
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("ItemId", detailJson.get("id"));// 医生ID
							map.put("ItemName", detailJson.get("name"));// 医生昵称
							// Builds the display line from the sex label, a space, the age and the
							// age suffix string; age 35 gives "<sex> 35<suffix>".
							map.put("ItemSexAge", PersonUtil.getSex(detailJson.get("sex").toString()) + " " + detailJson.get("age") + getResources().getString(R.string.age)); // 列表显示行
							// A missing thumbnail is stored as "", which the adapter treats as the
							// cue to show its local icon.
							if (detailJson.has("headThumb"))
							{
								map.put("ItemImage", detailJson.getString("headThumb")); // 医生缩略图
							} else
							{
								map.put("ItemImage", ""); // 医生缩略图
							}
							// 加入链表当中
							doctorList.add(map);
						}

						listItemAdapter.notifyDataSetChanged();
					} else
					{
						txtInformation.setText("无新医生信息");
						txtInformation.setVisibility(View.VISIBLE);
					}
				} else
				{
					Toast.makeText(getApplicationContext(), msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e)
			{
				// Malformed JSON is only logged, and the list stays as it was.
				e.printStackTrace();
			}
		}
	};

}
