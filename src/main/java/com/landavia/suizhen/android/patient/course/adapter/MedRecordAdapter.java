/*
 * Lists medication records, one row per MedRecord, showing its time and two text blocks: the
 * insulins and the antidiabetic drugs taken, each as one "name value" line. Rows are recycled
 * through a ViewHolder stored as the view's tag, so the findViewById lookups happen only when a
 * row is first inflated. An empty or missing list shows a fixed message instead of its block.
 */
package com.landavia.suizhen.android.patient.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.entity.Antidiabetic;
import com.landavia.suizhen.android.patient.entity.Insulin;
import com.landavia.suizhen.android.patient.entity.MedRecord;

import java.util.List;

public class MedRecordAdapter extends BaseAdapter {

	private Context mContext;
	private List<MedRecord> mMedRecords;
	private LayoutInflater mInflater;
	/**
	 * Holds the holder of the row being bound; getView reassigns it on every call before using it.
	 */
	private ViewHolder mHolder = null;

	public MedRecordAdapter(Context context, List<MedRecord> medRecords) {
		mContext = context;
		this.mMedRecords = medRecords;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return mMedRecords == null ? 0 : mMedRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return mMedRecords == null ? null : mMedRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id matches a record only while the list's order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_med_record, parent,
					false);

			mHolder.timeTv = (TextView) convertView
					.findViewById(R.id.med_record_time);
			mHolder.insulinHintTv = (TextView) convertView
					.findViewById(R.id.med_record_insulin_hint);
			mHolder.insulinTv = (TextView) convertView
					.findViewById(R.id.med_record_insulins);
			mHolder.antidiabeticHintTv = (TextView) convertView
					.findViewById(R.id.med_record_antidiabetic_hint);
			mHolder.antidiabeticTv = (TextView) convertView
					.findViewById(R.id.med_record_antidiabetic);
			// The tag carries the holder to later calls that get this view back as convertView.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		MedRecord record = (MedRecord) getItem(position);
		if (record != null) {
			mHolder.timeTv.setText(record.getCurrentTime());

			// sets insulins
			List<Insulin> insulins = record.getInsulins();
			if (insulins != null && insulins.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (Insulin insulin : insulins) {
					sb.append(insulin.getName()).append(" ")
							.append(insulin.getValue()).append("\n");
				}
				// Drops the trailing newline after the last line; the size check above guarantees
				// there is one. For example, insulins A with value 4 and B with value 6 give "A
				// 4\nB 6".
				sb.deleteCharAt(sb.length() - 1);

				mHolder.insulinTv.setText(sb);
			} else {
				mHolder.insulinTv.setText("此时段未使用胰岛素");
			}

			// sets antidiabetics
			List<Antidiabetic> antidiabetics = record.getAntidiabetics();
			if (antidiabetics != null && antidiabetics.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (Antidiabetic antidiabetic : antidiabetics) {
					sb.append(antidiabetic.getName()).append(" ")
							.append(antidiabetic.getValue()).append("\n");
				}
				sb.deleteCharAt(sb.length() - 1);

				mHolder.antidiabeticTv.setText(sb);
			} else {
				mHolder.antidiabeticTv.setText("此时段未使用降糖药");
			}
		}

		return convertView;
	}

	private final class ViewHolder {
		private TextView timeTv;
		private TextView insulinHintTv;
		private TextView insulinTv;
		private TextView antidiabeticHintTv;
		private TextView antidiabeticTv;
	}
}
