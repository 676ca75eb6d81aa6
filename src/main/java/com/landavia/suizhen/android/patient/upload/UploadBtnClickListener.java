package com.landavia.suizhen.android.patient.upload;

import android.app.Fragment;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * 添加图片按钮：记录图片类型（0 病例照片，1 化验单，2 处方单），打开图库选择图片（请求码0）
 */
public class UploadBtnClickListener implements View.OnClickListener {

	private Fragment fragment;
	/** 上传图片的索引 */
	private int index;

	public UploadBtnClickListener(Fragment fragment, int index) {
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		// DiseaseCaseUploadFragment reads the index when the upload reply arrives.
		DiseaseCaseUploadFragment.currentUploadIndex = index;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		fragment.startActivityForResult(intent, 0);
	}
}
