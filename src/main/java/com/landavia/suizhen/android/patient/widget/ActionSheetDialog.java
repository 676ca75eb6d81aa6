package com.landavia.suizhen.android.patient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单：可选标题、若干选项和一个取消按钮
 */
public class ActionSheetDialog {

	/** 选项超过该数目时，选项区域可滚动 */
	private static final int MAX_VISIBLE_ITEMS = 6;
	/** 每个选项的高度（dp） */
	private static final int ITEM_HEIGHT = 45;

	private Context context;
	private Dialog dialog;
	private TextView txtTitle;
	private TextView txtCancel;
	private ScrollView contentScroll;
	private LinearLayout contentLayout;
	private boolean showTitle = false;
	/** 选项名称 */
	private List<String> itemNames = new ArrayList<String>();
	/** 选项点击监听 */
	private List<OnSheetItemClickListener> itemListeners = new ArrayList<OnSheetItemClickListener>();

	public ActionSheetDialog(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_actionsheet, null);
		// 菜单占满屏幕宽度
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		txtTitle = (TextView) view.findViewById(R.id.tvTitle);
		contentScroll = (ScrollView) view.findViewById(R.id.layout_content_scroll);
		contentLayout = (LinearLayout) view.findViewById(R.id.layout_content);
		txtCancel = (TextView) view.findViewById(R.id.tvCancel);
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.WheelDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
	}

	public ActionSheetDialog setTitle(String title) {
		showTitle = true;
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelTvColor(int color) {
		txtCancel.setTextColor(color);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 添加选项，点击后关闭菜单并回调选项序号（从1开始）
	 */
	public ActionSheetDialog addSheetItem(String name, OnSheetItemClickListener listener) {
		itemNames.add(name);
		itemListeners.add(listener);
		return this;
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	/**
	 * 生成选项视图，背景按位置取上、中、下或单独的圆角样式
	 */
	private void setSheetItems() {
		contentLayout.removeAllViews();
		int size = itemNames.size();
		if (size > MAX_VISIBLE_ITEMS) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentScroll.getLayoutParams();
			params.height = LayoutUtil.dip2px(context, ITEM_HEIGHT * MAX_VISIBLE_ITEMS);
			contentScroll.setLayoutParams(params);
		}
		for (int i = 1; i <= size; i++) {
			final int index = i;
			final OnSheetItemClickListener listener = itemListeners.get(i - 1);
			TextView textView = new TextView(context);
			textView.setText(itemNames.get(i - 1));
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(context.getResources().getColor(R.color.sysblue));
			if (size == 1) {
				textView.setBackgroundResource(showTitle ? R.drawable.actionsheet_bottom_selector
						: R.drawable.actionsheet_single_selector);
			} else if (i == size) {
				textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
			} else if (i == 1 && !showTitle) {
				textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
			} else {
				textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
			}
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LayoutUtil.dip2px(context, ITEM_HEIGHT)));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(index);
					}
					dialog.dismiss();
				}
			});
			contentLayout.addView(textView);
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}
