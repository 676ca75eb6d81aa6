package com.landavia.suizhen.android.patient.system;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * 上传图片按钮：记录上传图片的索引，打开图库选择图片（请求码0）
 */
public class UploadBtnClickListener implements View.OnClickListener {

	private Activity activity;
	/** 上传图片的索引 */
	private int index;

	public UploadBtnClickListener(Activity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		// AddBasicInfoActivity reads the index when the upload reply arrives.
		AddBasicInfoActivity.currentUploadIndex = index;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, 0);
	}
}
