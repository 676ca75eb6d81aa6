/*
 * Backs the chat list with two row types. Received messages, whose msgType is true, inflate the
 * left layout, and sent ones inflate the right. Each row keeps its looked-up views in a ViewHolder
 * stored as the view's tag, so recycled rows skip findViewById. The head picture is loaded with
 * the shared image options; when there is none, a default doctor or patient icon is shown.
 */
package com.landavia.suizhen.android.patient.flup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.entity.ChatMessage;
import com.landavia.suizhen.android.patient.manager.ImageLoaderManager;

import java.util.List;

/**
 * 随访聊天记录适配器：接收的消息显示在左侧，发出的消息显示在右侧
 */
public class ChatMessageAdapter extends BaseAdapter {

	/** 接收的消息 */
	private static final int TYPE_RECEIVED = 0;
	/** 发出的消息 */
	private static final int TYPE_SENT = 1;

	/**
	 * Kept by reference, so the caller's changes to this list appear after notifyDataSetChanged.
	 */
	private List<ChatMessage> mDatas;
	private LayoutInflater mInflater;

	public ChatMessageAdapter(Context context, List<ChatMessage> datas) {
		this.mDatas = datas;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as id, so ids are not stable when messages are inserted ahead of
		// others.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Must return a value from 0 to getViewTypeCount() - 1, here 0 or 1, so that ListView
		// recycles left and right rows separately.
		return mDatas.get(position).getMsgType() ? TYPE_RECEIVED : TYPE_SENT;
	}

	@Override
	public int getViewTypeCount() {
		// 2 matches the two type constants above.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage entity = mDatas.get(position);
		boolean received = entity.getMsgType();
		ViewHolder holder;
		// Recycled rows are always of the same type, since getItemViewType separates them.
		if (convertView == null) {
			// The parent is passed for layout parameters, but the row is not attached, because the
			// ListView adds rows itself.
			convertView = mInflater.inflate(received ? R.layout.component_chat_item_left
					: R.layout.component_chat_item_right, parent, false);
			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.ivUserHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvSendTime.setText(entity.getDate());
		holder.tvUserName.setText(entity.getName());
		holder.tvContent.setText(entity.getText());
		// 无头像时显示默认图标：医生在左，患者本人在右
		if (entity.getHead() != null && !entity.getHead().isEmpty()) {
			ImageLoader.getInstance().displayImage(entity.getHead(), holder.ivUserHead,
					ImageLoaderManager.getInstance().getDefaultOptions());
		} else {
			// A recycled row may still have a load running for its previous head picture.
			ImageLoader.getInstance().cancelDisplayTask(holder.ivUserHead);
			// With no picture, received messages show the doctor icon and sent ones the patient
			// icon.
			holder.ivUserHead.setImageResource(received ? R.drawable.icon_doctor : R.drawable.icon_patient);
		}
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		TextView tvSendTime;
		ImageView ivUserHead;
		TextView tvUserName;
		TextView tvContent;
	}
}
