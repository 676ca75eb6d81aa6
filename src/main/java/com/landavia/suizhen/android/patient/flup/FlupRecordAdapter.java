/*
 * Feeds a list view with follow-up records, each row showing a head picture, name, sex and
 * operation time. Until setData is called the list is null and getCount returns 0. setData swaps
 * in the caller's list and asks the view to redraw. Rows are recycled through a ViewHolder cached
 * in the view's tag.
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
import com.landavia.suizhen.android.patient.entity.FlupRecord;
import com.landavia.suizhen.android.patient.manager.ImageLoaderManager;

import java.util.ArrayList;

public class FlupRecordAdapter extends BaseAdapter {

	private ArrayList<FlupRecord> flupRecordList;
	private Context mContext;

	public FlupRecordAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null or empty list both give 0 rows.
		if (flupRecordList != null && !flupRecordList.isEmpty()) {
			return flupRecordList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (flupRecordList != null && !flupRecordList.isEmpty()) {
			// A position past the end is clamped to the last item, e.g. size 3 and position 5
			// returns item 2. A negative position is not adjusted.
			if (position > flupRecordList.size() - 1) {
				position = flupRecordList.size() - 1;
			}
			return flupRecordList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setData(ArrayList<FlupRecord> list){
		// Keeps the caller's list itself, so later changes to it show up after another
		// notifyDataSetChanged.
		this.flupRecordList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Inflates only when there is no recycled row, then caches the four child views in the
		// holder so findViewById runs once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_flup_executing_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.imgHeadThumb = (ImageView) convertView.findViewById(R.id.imgHeadThumb);
			holder.id_flup_name = (TextView) convertView.findViewById(R.id.id_flup_initiating_title);
			holder.id_flup_sex = (TextView) convertView.findViewById(R.id.id_flup_initiating_sex);
			holder.id_flup_time = (TextView) convertView.findViewById(R.id.id_flup_initiating_time);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FlupRecord model = flupRecordList.get(position);
		// An empty or null thumbnail URL falls back to the doctor icon. The icon is set
		// explicitly, so a recycled row never keeps the previous record's picture.
		if (model.getHeadThumb() != null && !model.getHeadThumb().equals("")) {
			ImageLoader.getInstance().displayImage(
					model.getHeadThumb(), holder.imgHeadThumb,
					ImageLoaderManager.getInstance().getDefaultOptions());
		} else {
			holder.imgHeadThumb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_doctor));
		}

		holder.id_flup_name.setText(model.getName());
		holder.id_flup_sex.setText(model.getSex());
		holder.id_flup_time.setText(model.getOperateTime());

		return convertView;
	}
	
	private class ViewHolder{
		ImageView imgHeadThumb;
		TextView id_flup_name;
		TextView id_flup_sex;
		TextView id_flup_time;
	
	}

}
