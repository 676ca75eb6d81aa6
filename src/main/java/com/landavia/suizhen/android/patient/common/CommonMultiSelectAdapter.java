/*
 * Draws one row per LittleDataUnit with its name, its chosen value as a hint, and a tick when it
 * is selected. Selection state comes only from a position-keyed map shared with the activity that
 * created the adapter, so changes the activity makes to that map show up the next time rows are
 * drawn. The constructor loads earlier selections into that map before any row is drawn.
 */
package com.landavia.suizhen.android.patient.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.entity.LittleDataUnit;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 降糖药，西药使用方法，中药使用方法数据
 */
public class CommonMultiSelectAdapter extends BaseAdapter{
	
	/**
	 * Holder of the row being drawn; it is overwritten on every getView call and never read
	 * outside it.
	 */
	private ViewHolder holder=null;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<LittleDataUnit> mDatas;
	private List<LittleDataUnit> mSelectDatas;
	/**
	 * Owned by the caller and written both here and by the caller, so both sides see the same
	 * selections.
	 */
	private LinkedHashMap<Integer, LittleDataUnit> mSelectedMapDatas;
	
	public CommonMultiSelectAdapter(Context context,List<LittleDataUnit> datas,
			List<LittleDataUnit> selectDatas,LinkedHashMap<Integer, LittleDataUnit> selectedMapDatas){
		mContext=context;
		mDatas=datas;
		mSelectDatas=selectDatas;
		mSelectedMapDatas=selectedMapDatas;
		mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every earlier selection is recorded in the shared map under its row: the row of the same
		// name, else the last row, which both pickers keep for a name the user typed.
		if (null!=mSelectDatas && null!=mDatas) {
			for (LittleDataUnit selectedData : mSelectDatas) {
				// Defaults to the last row; with 16 rows, a name matching no row goes to row 15.
				// The loop does not break, so if several rows share a name, the last of them wins.
				int row=mDatas.size()-1;
				for (int i=0;i<mDatas.size();i++) {
					if (mDatas.get(i).getName().equals(selectedData.getName())) {
						row=i;
					}
				}
				// Two selections that land on the same row overwrite each other, and only the
				// later one stays in the map.
				mSelectedMapDatas.put(row, selectedData);
			}
		}
	}
	
	@Override
	public int getCount() {
		return null==mDatas?0:mDatas.size();
	}

	@Override
	public LittleDataUnit getItem(int position) {
		return null==mDatas?null:mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null==convertView) {
			// A holder is created only for a newly inflated row; a recycled row brings its holder
			// back through its tag.
			convertView=mInflater.inflate(R.layout.item_common_select, parent, false);
			holder=new ViewHolder();
			holder.nameTv=findView(convertView, R.id.common_select_name);
			holder.valueTv=findView(convertView, R.id.common_select_value);
			holder.tickIv=findView(convertView, R.id.common_select_tick);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		LittleDataUnit data=getItem(position);
		if (null!=data) {
			holder.nameTv.setText(data.getName());
			// The row shows what the shared map holds for it now; a recycled row is reset when
			// it holds nothing.
			LittleDataUnit selectedData=mSelectedMapDatas.get(position);
			holder.valueTv.setHint(null==selectedData?"":selectedData.getValue());
			holder.tickIv.setVisibility(null==selectedData?View.GONE:View.VISIBLE);
		}
		return convertView;
	}
	
	private final class ViewHolder{
		private TextView nameTv;
		private TextView valueTv;
		private ImageView tickIv;
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(View view,int id){
		// An id of zero or less gives null without searching the view.
		return (T) (id<=0?null:view.findViewById(id));
	}
}
