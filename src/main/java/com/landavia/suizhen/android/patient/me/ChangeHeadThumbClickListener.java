package com.landavia.suizhen.android.patient.me;

import android.app.Fragment;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * 更换头像：打开图库选择图片，结果以请求码0返回给fragment的onActivityResult
 */
public class ChangeHeadThumbClickListener implements View.OnClickListener {

	private Fragment fragment;

	public ChangeHeadThumbClickListener(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// A MediaStore image Uri comes back, which both the _data query and
		// AppToolKit.getImageAbsolutePath can resolve.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		fragment.startActivityForResult(intent, 0);
	}
}
