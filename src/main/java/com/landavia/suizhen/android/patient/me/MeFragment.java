/*
 * Runs the profile tab: shows the user's avatar and name from AppToolKit.myInfo and offers
 * account, doctor and exit actions. Changing the avatar takes two steps that share
 * currentImagePath and currentImageURL. First, onActivityResult resolves the picked image to a
 * file path and uploads it on a worker thread; mChangeHeadThumbHandler keeps the returned
 * thumbnail URL and swaps the Change button for Save. Then Save sends that URL through
 * modifyHeadThumb, and on success mSaveHeadThumbHandler stores it in myInfo and swaps the buttons
 * back.
 */
package com.landavia.suizhen.android.patient.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseFragment;
import com.landavia.suizhen.android.patient.manager.ImageLoaderManager;
import com.landavia.suizhen.android.patient.service.URLServer;
import com.landavia.suizhen.android.patient.system.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment {
	
	/**
	 * Only one of the two buttons is visible at a time after an upload or save succeeds: Change
	 * until an upload succeeds, then Save until the new picture is saved.
	 */
	private Button btnChangeHeadThumb;
	private Button btnSaveHeadThumb;

	private ImageView imgHeadThumb;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_me,container,false);
		
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		TextView txtTitle = (TextView) getView().findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.menuMe);
	
		imgHeadThumb = (ImageView) getView().findViewById(R.id.imgHeadThumb);
		
		// A null or empty URL shows the bundled icon instead of loading an image from the network.
		if (AppToolKit.myInfo.getHeadThumb() != null && !AppToolKit.myInfo.getHeadThumb().isEmpty()) {
			ImageLoader.getInstance().displayImage(AppToolKit.myInfo.getHeadThumb(), imgHeadThumb,
					ImageLoaderManager.getInstance().getDefaultOptions());
		} else {
			imgHeadThumb.setBackgroundResource(R.drawable.icon_patient);
		}

		
		TextView txtMyName = (TextView) getView().findViewById(R.id.txtMyName);
		txtMyName.setText(AppToolKit.myInfo.getName());
		
		btnChangeHeadThumb = (Button) getView().findViewById(R.id.btnChangeHeadThumb);
		// ChangeHeadThumbClickListener is given this fragment; a picked image comes back through
		// onActivityResult below.
		btnChangeHeadThumb.setOnClickListener(new ChangeHeadThumbClickListener(this));
		
		btnSaveHeadThumb = (Button) getView().findViewById(R.id.btnSaveHeadThumb);
		btnSaveHeadThumb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mThread is an inherited field; the runnable reads currentImageURL only when it
				// runs.
				mThread = new Thread(saveHeadThumbRunnable);
				mThread.start();
			}
		});
		
		RelativeLayout myAccountLayout = (RelativeLayout) getView().findViewById(R.id.layout_myAccount);
		myAccountLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MyAccountActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		RelativeLayout mydoctorLayout = (RelativeLayout) getView().findViewById(R.id.layout_mydoctor);
		mydoctorLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MyDoctorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	
		Button btnExit = (Button) getView().findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes empty strings under the token and mobile keys; commit() writes them
				// synchronously before the login screen opens.
				SharedPreferences.Editor editor = AppToolKit.sharedPrefer.edit();
				editor.putString("KEY_TOKEN", "");
				editor.putString("KEY_MOBILE", "");
				editor.commit();
				
				// Removes this device's push alias binding for the stored mobile number.
				PushManager.getInstance().unBindAlias(getActivity(), AppToolKit.mobile, true);
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mChangeHeadThumbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}
		
		private void execute(Message msg) {
			// 页面已离开（Fragment已脱离Activity）时不再处理回复
			if (getActivity() == null) {
				return;
			}
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (!resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getActivity(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				} else {
					JSONObject imageObject = new JSONObject(resultJson.get("result").toString());
					
					// Kept for the Save step, which sends this URL rather than the local path.
					currentImageURL = imageObject.getString("thumbnail");
					
					// Shows the uploaded thumbnail as a preview; myInfo is not changed until Save
					// succeeds.
					ImageLoader.getInstance().displayImage(currentImageURL, imgHeadThumb,
							ImageLoaderManager.getInstance().getDefaultOptions());
					
					btnChangeHeadThumb.setVisibility(View.GONE);
					btnSaveHeadThumb.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mSaveHeadThumbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}
		
		private void execute(Message msg) {
			// 页面已离开（Fragment已脱离Activity）时不再处理回复
			if (getActivity() == null) {
				return;
			}
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (!resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getActivity(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_LONG).show();
					// The profile now has the new picture, which the tab shows when it is built again.
					AppToolKit.myInfo.setHeadThumb(currentImageURL);
					
					btnChangeHeadThumb.setVisibility(View.VISIBLE);
					btnSaveHeadThumb.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker returns here without uploading anything.
		if (resultCode != Activity.RESULT_CANCELED) {  
			if (!AppToolKit.isKitKat) {
				// On this path only request code 0 with RESULT_OK is handled; the MediaStore DATA
				// column of the returned content URI gives the file path.
				if (requestCode == 0 && resultCode == Activity.RESULT_OK) {     
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(uri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// The query targets a single URI, so the first row is the picked image.
					cursor.moveToFirst();
						
					currentImagePath = cursor.getString(column_index);
					cursor.close();
					
					mThread = new Thread(changeHeadThumbRunnable);
					mThread.start();
				}
			} else {
				// Here AppToolKit.getImageAbsolutePath resolves the URI instead of a direct
				// MediaStore query.
				currentImagePath = AppToolKit.getImageAbsolutePath(getActivity(), data.getData());
				mThread = new Thread(changeHeadThumbRunnable);
				mThread.start();
			}
		}
	}
	
	/**
	 * Written on the main thread in onActivityResult and the change handler, then read by the
	 * worker runnables.
	 */
	private String currentImagePath;
	private String currentImageURL;
	
	private Runnable changeHeadThumbRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer urlServer = new URLServer(mChangeHeadThumbHandler);
			// Uploads the file at currentImagePath; the reply goes to mChangeHeadThumbHandler.
			urlServer.updateImage(AppToolKit.token, currentImagePath);
		}
	};
	
	private Runnable saveHeadThumbRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer urlServer = new URLServer(mSaveHeadThumbHandler);
			// Sends the URL from the last successful upload as the user's new head thumbnail.
			urlServer.modifyHeadThumb(AppToolKit.token, AppToolKit.myInfo.getId(), currentImageURL);
		}
	};
}
