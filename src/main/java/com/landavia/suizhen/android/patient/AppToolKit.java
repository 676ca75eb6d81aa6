/*
 * Holds the signed-in session in static fields, which screens read and write directly, for example
 * the token and doctorId used by MyDoctorActivity. On creation it records itself as the static
 * instance and sets up the image loader's global configuration, using ImageLoaderManager's shared
 * display options. The static helpers turn an image Uri back into a file path.
 * getImageAbsolutePath chooses a branch by document authority or Uri scheme, and for content Uris
 * it uses getDataColumn to query the _data column.
 */
package com.landavia.suizhen.android.patient;

import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.landavia.suizhen.android.patient.entity.PatientInfo;
import com.landavia.suizhen.android.patient.manager.ImageLoaderManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用程序入口，保存当前会话的全局数据
 */
public class AppToolKit extends Application {

	/**
	 * Set only in onCreate, so getInstance returns null until the application object has been
	 * created.
	 */
	private static AppToolKit instance;

	/** 手机号 */
	public static String mobile = "";
	/** 登录令牌 */
	public static String token = "";
	/** 用户ID */
	public static String userID = "";
	/** 用户状态 */
	public static String status = "";
	/** 医生ID，""或"-1"表示尚未添加医生 */
	public static String doctorId = "";
	/** 患者信息 */
	public static PatientInfo myInfo = new PatientInfo();
	/** 保存登录信息 */
	public static SharedPreferences sharedPrefer;
	/** 退出标识 */
	public static boolean isExit = false;
	/** 是否为Android 4.4及以上版本 */
	public static boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	public static AppToolKit getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is stored before the image loader is configured, so it is already available
		// during setup.
		instance = this;
		// 初始化图片加载器
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(ImageLoaderManager.getInstance().getDefaultOptions())
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		// This configures the ImageLoader singleton that every displayImage call in the app uses.
		// The disk cache limit is 50 * 1024 * 1024 = 52,428,800 bytes.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 根据选择图片返回的Uri获取图片的绝对路径
	 * @param context
	 * @param imageUri
	 * @return 文件路径，无法解析时返回null
	 */
	public static String getImageAbsolutePath(Context context, Uri imageUri) {
		// A null context or a null Uri gives null rather than an exception.
		if (context == null || imageUri == null) {
			return null;
		}
		// Document Uris are only examined on 4.4 and later. Every other Uri falls through to the
		// content and file scheme checks.
		if (isKitKat && DocumentsContract.isDocumentUri(context, imageUri)) {
			String docId = DocumentsContract.getDocumentId(imageUri);
			String authority = imageUri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// 外部存储文档 如 primary:DCIM/a.jpg
				String[] split = docId.split(":");
				// For "primary:DCIM/a.jpg" the split is ["primary", "DCIM/a.jpg"], which gives the
				// external storage directory plus "/DCIM/a.jpg". Other volumes fall through and
				// return null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// 下载目录文档，"raw:"开头的ID直接是文件路径
				if (docId.startsWith("raw:")) {
					// Drops the 4-character "raw:" prefix, so "raw:/sdcard/Download/a.jpg" gives
					// "/sdcard/Download/a.jpg".
					return docId.substring(4);
				}
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// 媒体库文档 如 image:123
				String[] split = docId.split(":");
				Uri contentUri = null;
				// For "image:123" this picks the Images table, and the query below selects _id=?
				// with "123".
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// A prefix other than image, video or audio leaves contentUri null, and the method
				// returns null.
				if (contentUri != null && split.length > 1) {
					return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
				}
			}
		} else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
			// A plain content Uri, such as the one a MediaStore pick returns, is queried as it is.
			return getDataColumn(context, imageUri, null, null);
		} else if ("file".equalsIgnoreCase(imageUri.getScheme())) {
			// A file Uri already carries the path.
			return imageUri.getPath();
		}
		return null;
	}

	/**
	 * 查询媒体库的_data列，得到文件路径
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		// Asks only for the _data column and reads just the first row. No rows gives null.
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (IllegalArgumentException e) {
			// 提供者不含_data列
			e.printStackTrace();
		} finally {
			// The finally block closes the cursor on every path, including the early return of a
			// found path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
