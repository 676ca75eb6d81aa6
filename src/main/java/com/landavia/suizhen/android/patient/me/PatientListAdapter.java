/*
 * Draws each pending invitation row and lets the user accept or refuse it. It extends
 * SimpleAdapter but builds every row itself in getView from the shared list of maps. Both buttons
 * copy the row's ItemId into the doctorId field before starting a worker thread that calls
 * URLServer. The reply reaches mHandler on the UI thread, which shows the server message and, on
 * success, sets the hosting Activity's result and finishes it, so the context passed in must be an
 * Activity.
 */
package com.landavia.suizhen.android.patient.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.manager.ImageLoaderManager;
import com.landavia.suizhen.android.patient.service.URLServer;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 新医生邀请列表适配器
class PatientListAdapter extends SimpleAdapter
{
	private LayoutInflater inflater;
	/**
	 * Same list object the activity fills, so getCount follows its size without copying.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	private String doctorId;
	
	public PatientListAdapter(Context context, List<Map<String, Object>> list)
	{
		// The key and id arrays satisfy SimpleAdapter's constructor; getView below does all the
		// binding itself.
		super(
		        context,
		        list,
		        R.layout.component_doctor_invite,
				new String[] { "ItemId", "ItemImage", "ItemName", "ItemSexAge"},
				new int[] { R.id.txtDoctorId, R.id.imgIcon, R.id.txtDoctorName, R.id.txtDoctorSex});
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount()
	{
		return this.list.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		// Rows are read from the list directly; the activity's item click listener uses its own
		// list rather than this method.
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call and convertView is not reused, so each row's
		// listeners capture only its own position.
		View view = inflater.inflate(R.layout.component_doctor_invite, parent, false);
		
		Object headThumb = this.list.get(position).get("ItemImage");
		
		ImageView imgDoctor = ((ImageView) view.findViewById(R.id.imgIcon));
		// An empty ItemImage, as stored for doctors without a thumbnail, shows the local icon.
		// Otherwise the image is loaded by URL through ImageLoader with the shared default
		// options.
		if (this.list.get(position).get("ItemImage").toString().isEmpty())
		{
			imgDoctor.setBackgroundResource(R.drawable.icon_patient);
		} else
		{
			ImageLoader.getInstance().displayImage(headThumb.toString(), imgDoctor, ImageLoaderManager.getInstance().getDefaultOptions());
		}
		// 医生ID
		TextView txtDoctorId = (TextView) view.findViewById(R.id.txtDoctorId);
		txtDoctorId.setText(this.list.get(position).get("ItemId").toString());
		// 医生姓名
		TextView txtDoctorName = (TextView) view.findViewById(R.id.txtDoctorName);
		txtDoctorName.setText(this.list.get(position).get("ItemName").toString());
		// 医生性别年龄
		TextView txtDoctorSexAge = (TextView) view.findViewById(R.id.txtDoctorSex);
		txtDoctorSexAge.setText(this.list.get(position).get("ItemSexAge").toString());
		
		// 接受按钮
		Button acceptButton = (Button) view.findViewById(R.id.btnAccept);
		acceptButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The row's ID goes into a field shared by both runnables and the handler; only
				// one action is tracked, so a later click replaces it.
				doctorId = list.get(position).get("ItemId").toString();
				new Thread(acceptRunnable).start();
			}
		});
		// 拒绝按钮
		Button refuseButton = (Button) view.findViewById(R.id.btnRefuse);
		refuseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doctorId = list.get(position).get("ItemId").toString();
				new Thread(refuseRunnable).start();
			}
		});

		return view;
	}
	
	private Runnable acceptRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// 接受医生邀请
			URLServer urlServer = new URLServer(mHandler);
			urlServer.acceptDoctor(AppToolKit.token, AppToolKit.myInfo.getId(), doctorId);
		}
		
	};
	
	private Runnable refuseRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// 拒绝医生邀请，清空doctorId以便回调中区分
			URLServer urlServer = new URLServer(mHandler);
			// Copying first lets the field be cleared before the request goes out while the right
			// ID is still sent.
			String refusedDoctorId = doctorId;
			doctorId = "";
			urlServer.refuseDoctor(AppToolKit.token, AppToolKit.myInfo.getId(), refusedDoctorId);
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
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// The server message is shown for every parsed reply, whether it reports success
				// or not.
				Toast.makeText(context, resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				if ("0".equals(resultJson.getString("code")))
				{
					// An empty doctorId means the last action was a refusal, so the activity
					// finishes with RESULT_CANCELED. After an accept the ID is still set, so it is
					// saved to AppToolKit.doctorId and the result is RESULT_OK.
					if (TextUtils.isEmpty(doctorId))
					{
						((Activity) context).setResult(Activity.RESULT_CANCELED);
					} else
					{
						AppToolKit.doctorId = doctorId;
						((Activity) context).setResult(Activity.RESULT_OK);
					}
					((Activity) context).finish();
				}
			} catch (JSONException e)
			{
				// An unparseable reply is only logged, and the screen stays open.
				e.printStackTrace();
			}
		}
	};
}
