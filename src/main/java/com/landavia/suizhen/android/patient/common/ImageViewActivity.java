/*
 * Shows a single image full screen under the custom title bar. The image address comes from the
 * "path" extra and is loaded through the shared ImageLoader with the app's default display
 * options; the back area in the title bar finishes the activity.
 */
package com.landavia.suizhen.android.patient.common;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;
import com.landavia.suizhen.android.patient.manager.ImageLoaderManager;

/**
 * 查看图片：显示extra "path"指向的图片
 */
public class ImageViewActivity extends BaseMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, or the framework throws; it is
		// also done before super.onCreate.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		// The custom title layout is installed only here, after setContentView, so txtTitle and
		// backContainer can be found only after this line.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.diseaseCase);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {// 返回事件
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageView image = (ImageView) findViewById(R.id.image);
		// Loading happens asynchronously, and the view is filled when the image arrives.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("path"), image,
				ImageLoaderManager.getInstance().getDefaultOptions());
	}
}
