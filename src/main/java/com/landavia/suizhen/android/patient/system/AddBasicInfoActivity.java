package com.landavia.suizhen.android.patient.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.manager.ImageLoaderManager;
import com.landavia.suizhen.android.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 添加基本信息界面
 *
 */
public class AddBasicInfoActivity extends Activity{
	/** 头像 */
	private ImageView iv_picture;
	/** 姓名编辑框 */
	private EditText et_name;
	/** 性别编辑框 */
	private TextView et_sex;
	/** 出生日期编辑框 */
	private TextView et_birthday;
	/** 与病患关系编辑框 */
	private TextView et_ship;
	/** 身高编辑框 */
	private TextView et_height;
	/** 体重编辑框 */
	private TextView et_weight;
	/** 提交按钮 */
	private Button btnEnter;
	/** 上传线程 */
	private Thread mThread;
	/**姓名*/
	private String name;
	/**性别*/
	private int sex;
	/**关系*/
	private int userRelation;
	/**生日*/
	private String birthday;
	/**头像*/
	private String headThumb;
	/** 当前选中的图片路径 */
	private String currentImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_basicinfo);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		setProgressBarVisibility(true);//显示进度条

		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText(R.string.addBasicInfo);

		//用户头像
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		//姓名文本框
		et_name = (EditText)findViewById(R.id.edit_realname);
		//性别文本框
		et_sex = (TextView)findViewById(R.id.et_sex);
		//生日文本框
		et_birthday = (TextView)findViewById(R.id.et_birthday);
		//与病患关系文本框
		et_ship = (TextView)findViewById(R.id.et_ship);
		//身高文本框
		et_height = (TextView) findViewById(R.id.edit_height);
		// 体重文本框
		et_weight = (TextView) findViewById(R.id.edit_weight);
		//性别的监听事件
		et_sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder build = new AlertDialog.Builder(AddBasicInfoActivity.this);
				 build.setTitle("请选择性别:");
				 final String[] items = new String[]{"男", "女"};
				 // -1 preselects nothing, which is the case while the field still shows its hint.
				 int checkedItem = -1;
				 // 根据已有内容设置默认选中项
				 if ("男".equals(et_sex.getText().toString().trim())) {
					 checkedItem = 0;
				} else if ("女".equals(et_sex.getText().toString().trim())) {
					checkedItem = 1;
				}
				 build.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						et_sex.setText(items[which]);
					}
				});
					 // The single button only closes the dialog; the choice is already written to
					 // the field when an item is tapped.
					 build.setNegativeButton("确定", null);
					 build.show();
			}
		});
		//与病患关系的监听事件
		et_ship.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder build = new AlertDialog.Builder(AddBasicInfoActivity.this);
				 build.setTitle("请选择与患者的关系:");
				 // No preselection here, unlike the sex dialog, so reopening shows no choice
				 // marked.
				 final String[] items = new String[]{"本人", "亲属"};
				 build.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						et_ship.setText(items[which]);
					}
				});
					 build.setNegativeButton("确定", null);
					 build.show();
			}
		});
		//对生日点击事件进行监听
		et_birthday.setOnClickListener(new ShowButtonListener());
		iv_picture.setOnClickListener(new UploadBtnClickListener(this,1));
		btnEnter = (Button) findViewById(R.id.btnEnter);


		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name = et_name.getText().toString();
				if (name.isEmpty()) {
					Toast.makeText(getApplication(), "请输入姓名", Toast.LENGTH_SHORT).show();
				}else if (et_sex.getText().toString().trim().equals(getResources().getString(R.string.hint_sex))) {
					Toast.makeText(getApplication(), "请选择性别", Toast.LENGTH_SHORT).show();
				}else if (et_birthday.getText().toString().trim().equals(getResources().getString(R.string.hint_birthday))) {
					Toast.makeText(getApplication(), "请选择出生日期", Toast.LENGTH_SHORT).show();
				}else if (et_ship.getText().toString().trim().equals(getResources().getString(R.string.hint_relationship))) {
					Toast.makeText(getApplication(), "请选择与患者关系", Toast.LENGTH_SHORT).show();
				}else if (et_height.getText().toString().trim().isEmpty()) {
					Toast.makeText(getApplication(), "请输入身高值", Toast.LENGTH_SHORT).show();
				}else {
					int height =Integer.parseInt(et_height.getText().toString());
					// Height must lie in 100..250 cm and weight in 10..200 kg, both inclusive;
					// e.g. 99 or 251 is rejected.
					if (height<100||height>250) {
						Toast.makeText(getApplication(), "请输入合理的身高范围（100厘米-250厘米）", Toast.LENGTH_SHORT).show();
					}else {
						if (et_weight.getText().toString().trim().isEmpty()) {
							Toast.makeText(getApplication(), "请输入体重值", Toast.LENGTH_SHORT).show();
						}else {
						 int weight=Integer.parseInt(et_weight.getText().toString());
							if (weight<10||weight>200) {
								Toast.makeText(getApplication(), "请输入合理的体重范围（10公斤-200公斤）", Toast.LENGTH_SHORT).show();
							}else {
								// Server codes: 男 is 1, 女 is 2, anything else 0; below, 本人 is 1,
								// 亲属 is 2, anything else 0.
								if ("男".equals(et_sex.getText().toString())) {
									 sex = 1;
								}else if ("女".equals(et_sex.getText().toString())) {
									 sex = 2;
								}else {
									 sex = 0;
								}
								if ("本人".equals(et_ship.getText().toString())) {
									 userRelation = 1;
								}else if ("亲属".equals(et_ship.getText().toString())) {
									 userRelation = 2;
								}else {
									userRelation = 0;
								}
							    mThread=new Thread(commitRunnable);
							    mThread.start();
							}

						}
					}

				}
			}
		});
	}
	//提交数据到服务器更新
	private Runnable commitRunnable = new Runnable() {

		@Override
		public void run() {
			URLServer urlServer = new URLServer(commitHandler);
			// birthday is set by the date picker, which validation requires; headThumb stays null
			// unless a picture upload succeeded.
			urlServer.addBasicInfo(AppToolKit.userID, AppToolKit.token, name, sex, birthday, headThumb, userRelation, getIntegerValue(et_height.getText().toString().trim()), getIntegerValue(et_weight.getText().toString().trim()));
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
		 * 功能：处理头像上传结果
		 *
		 * @param msg
		 *            消息
		 */
		private void execute(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// Handles the picture upload reply; the thumbnail URL in result is kept as
				// headThumb and sent with the form.
				if (msgJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.upload_success, Toast.LENGTH_LONG).show();
					JSONObject json = new JSONObject(msgJson.get("result").toString());
					String thumb = json.getString("thumbnail");
					// Only index 1, the head picture, is stored; any other index still gets the
					// success toast but nothing is kept.
					switch (currentUploadIndex) {
					case 1:
						headThumb = thumb;
						ImageLoader.getInstance().displayImage(headThumb, iv_picture, ImageLoaderManager.getInstance().getDefaultOptions());
						break;
					}
				} else {
					Toast.makeText(getApplicationContext(),
							msgJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};
		//基本信息提交完毕后，跳转到信息界面
		@SuppressLint("HandlerLeak")
		private Handler commitHandler = new Handler() {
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
			 * 功能：处理基本信息提交结果
			 *
			 * @param msg
			 *            消息
			 */
			private void execute(Message msg) {
				try {
					JSONObject msgJson = new JSONObject(msg.obj.toString());
					// On success the returned ids are stored, token and mobile are saved for the
					// next launch, the push alias is bound to the mobile number, and the
					// information screen opens.
					if (msgJson.get("code").toString().equals("0")) {
						//资料提交完成
						JSONObject json = new JSONObject(msgJson.getString("result"));
					    AppToolKit.myInfo.setId(json.getString("patientId"));
					    AppToolKit.myInfo.setName(json.getString("name"));
					    AppToolKit.myInfo.setHeadThumb(json.getString("headThumb"));
					    AppToolKit.doctorId = json.getString("doctorId");
					    // status is kept as the string "0".
					    AppToolKit.status = String.valueOf(0);
					    //将token和手机号tag存入sharedPreferences供下次使用
						SharedPreferences.Editor editor = AppToolKit.sharedPrefer.edit();
						editor.putString("KEY_TOKEN", AppToolKit.token);
						editor.putString("KEY_MOBILE", AppToolKit.mobile);
						editor.commit();
						//绑定别名
						PushManager.getInstance().bindAlias(AddBasicInfoActivity.this,AppToolKit.mobile);
						Log.i("AddBasicInfoActivity", "绑定别名成功："+AppToolKit.mobile);
						
						Intent intent = new Intent(getApplicationContext(), InformationActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(),
								msgJson.get("message").toString(), Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};

	//设置所需要用到的常量值
	private static final int DATE_ID =1;
	/**
	 * 创建日期选择需要返回的对象，并对空间进行侦听返回输入框
	 * */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker's month is zero-based, hence +1; parts are not zero-padded, e.g.
			// 2011-8-20, not 2011-08-20.
			et_birthday.setText(new StringBuilder().append(year).append("-").append(monthOfYear+1).append("-").append(dayOfMonth));
			birthday = et_birthday.getText().toString();
		}
	};
	class ShowButtonListener implements OnClickListener {
		public void onClick(View v) {
			// showDialog builds the dialog through onCreateDialog once per activity and reuses it
			// afterwards.
			showDialog(DATE_ID);
		}
	}

	/**
	 * 响应创建日期选择
	 * **/
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_ID:
			// Month 7 is August because the picker counts from 0, so the picker opens on 20 August
			// 2011.
			dialog = new DatePickerDialog(this,onDateSetListener,2011,7,20);
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * 功能：自定义函数，将文本框的string类型转为对应的int类型
	 *
	 * @param strValue
	 *            用来输入文本框的值
	 */
	private int getIntegerValue(String strValue) {
		// Null or blank text gives 0; other text is parsed as it is.
		int result = 0;
		if (strValue != null && !strValue.trim().isEmpty()) {
			result = Integer.parseInt(strValue);
		}
		return result;
	}
	/** 上传图片的索引 */
	static int currentUploadIndex;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled; the picked image's file path is read from
		// the MediaStore DATA column.
		if(requestCode == 0 && resultCode == RESULT_OK) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// 查询所选图片的文件路径
			Cursor cursor = getApplicationContext().getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);

			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			currentImagePath = cursor.getString(column_index);
			cursor.close();

			// The upload runs off the main thread and reports to mHandler.
			mThread = new Thread(runnable);
			mThread.start();
		}
	}


	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// A missing or blank path skips the upload, leaving headThumb as it was.
			if(currentImagePath != null && !currentImagePath.trim().equals("")){
				URLServer urlServer = new URLServer(mHandler);
				urlServer.updateImage(AppToolKit.token, currentImagePath);
			}
		}

	};
}
