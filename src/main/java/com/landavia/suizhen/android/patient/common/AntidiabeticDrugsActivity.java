/*
 * Lets the user pick antidiabetic drugs from a fixed list and attach a dose with a unit to each,
 * then returns the picks to the caller. Tapping a row opens one shared dialog; confirming it
 * writes an entry for that row into a position-keyed map, which is the same map the adapter reads
 * to draw each row's value and tick. The dialog is built only once the window is attached, so taps
 * before that update the row state but show nothing. The complete button turns the map's values
 * into the list returned under KEY_EXTRA_SELECTED_DATAS.
 */
package com.landavia.suizhen.android.patient.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseActivity;
import com.landavia.suizhen.android.patient.entity.LittleDataUnit;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 降糖药
 * 
 */
public class AntidiabeticDrugsActivity extends BaseActivity
	implements AdapterView.OnItemClickListener{
	
	/**
	 * Key for the incoming list of earlier picks and for the outgoing result list; both are
	 * ArrayLists of LittleDataUnit sent as Serializable extras.
	 */
	public static final String KEY_EXTRA_SELECTED_DATAS="selected_datas";
	
	private ListView mListView;					//降糖药控件列表
	private ArrayList<LittleDataUnit> mDatas;			//降糖药列表
	private ArrayList<LittleDataUnit> mSelectDatas;		//已选择的降糖药列表
	/**
	 * Row position to chosen entry, shared with the adapter; the result list is taken from its
	 * values in insertion order, and replacing a position's entry keeps its original place in that
	 * order.
	 */
	private LinkedHashMap<Integer, LittleDataUnit> mSelectedMapDatas;
	private CommonMultiSelectAdapter mAdapter;
	
	private LayoutInflater mInflater;
	private String mItemName;		//单个项名称
	private String mUnit;			//单位
	private TextView valueTv;
	private View mTickView;
	/**
	 * Row of the last tap; the dialog's confirm handler writes to this key, so it must be set
	 * before the dialog is shown.
	 */
	private int mPosition;
	private EditText mDialogNameEdit;		//名称编辑
	private EditText mDialogNumEdit;		//数量编辑
	private Dialog mDialog;
	
	private final String[] drugsArray=new String[]{
		"格列本脲","格列吡嗪","格列吡嗪控释片","格列齐特","格列齐特缓释片","格列喹酮","格列美脲",
		"二甲双胍","二甲双胍缓释片","阿卡波糖","伏格列波糖","瑞格列奈","那格列奈","罗格列酮",
		"吡格列酮","其它"
	};
	private final String[] drugsNumArray=new String[]{
		"0.5","1.0","1.5","2.0","2.5","3.0","3.5","4.0","4.5","5.0","5.5","6.0","6.5","7.0",
		"7.5","8.0","8.5","9.0","9.5","10",
		"11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","0"
	};
	/**
	 * Labels for the first radio buttons of the dialog's unit group; the first one is checked when
	 * the dialog is built, so mUnit starts as "g".
	 */
	private final String[] unitArray={"g","mg","μg","U"};//单位
	
	@Override
	protected int getLayoutResId() {
		return R.layout.common_listview;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		setTitleText(R.string.antidiabeticPicker);
		setRightText(R.string.complete);
		mListView=findView(R.id.common_listview);
	}

	@Override
	protected void initData(Intent extras,Bundle savedInstanceState) {
		mDatas=new ArrayList<LittleDataUnit>();
		if (extras.hasExtra(KEY_EXTRA_SELECTED_DATAS)) {
			// Entries passed in are matched to rows by name, here and in the adapter; the adapter
			// puts a typed name under the last row.
			mSelectDatas=(ArrayList<LittleDataUnit>) extras.getSerializableExtra(KEY_EXTRA_SELECTED_DATAS);
		}else{
			mSelectDatas=new ArrayList<LittleDataUnit>();
		}
		mSelectedMapDatas=new LinkedHashMap<Integer, LittleDataUnit>();
		mInflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		for (String name : drugsArray) {
			mDatas.add(new LittleDataUnit(name, null));
		}
		// The adapter constructor fills mSelectedMapDatas from mSelectDatas, so both must exist
		// before this call.
		mAdapter=new CommonMultiSelectAdapter(this, mDatas, mSelectDatas, mSelectedMapDatas);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onViewClick(View v) {}

	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		//返回已选择的降糖药
		generateSelectedData();
		Intent intent=new Intent();
		intent.putExtra(KEY_EXTRA_SELECTED_DATAS, mSelectDatas);
		setResult(RESULT_OK, intent);
		finish();
	}

	//生成已选择数据列表
	private void generateSelectedData(){
		if (null!=mSelectedMapDatas) {
			// The new list copies the map's values, so rows cancelled in the dialog are left out
			// and rows confirmed twice appear once.
			mSelectDatas=new ArrayList<LittleDataUnit>(mSelectedMapDatas.values());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// mItemName keeps the row's own name; the confirm handler may store a different typed
		// name, but this value is used first when building the entry.
		mItemName=mDatas.get(position).getName();
		mPosition=position;
		//弹出Dialog,设置降糖药个数
		if (position==mDatas.size()-1) {//用户自定义
			if (null!=mDialogNameEdit) {
				mDialogNameEdit.requestFocus();
				mDialogNameEdit.setFocusableInTouchMode(true);
				mDialogNameEdit.setEnabled(true);
			}
		}else{
			if (null!=mDialogNameEdit) {
				mDialogNameEdit.setEnabled(false);
				mDialogNumEdit.requestFocus();
				mDialogNumEdit.setFocusableInTouchMode(true);
			}
		}
		// These views belong to the tapped row and are updated directly when the dialog is
		// confirmed.
		valueTv=findView(view, R.id.common_select_value);
		mTickView=findView(view, R.id.common_select_tick);
		// A previous selection with the same name is recorded under this position, so cancelling
		// the dialog keeps it. One that was cleared or replaced is no longer in mSelectDatas.
		for (int i=0;i<mSelectDatas.size();i++) {
			LittleDataUnit data=mSelectDatas.get(i);
			if (data.getName().equals(mItemName)) {
				mSelectedMapDatas.put(position, data);
				break;
			}
		}
		// The edit fields are null until initDialog has run.
		if (null!=mDialogNameEdit) {
			if (position==mDatas.size()-1) {
				mDialogNameEdit.setText("");
			}else{
				mDialogNameEdit.setText(mItemName);
			}
		}
		if (null!=mDialogNumEdit) {
			mDialogNumEdit.setText("");
		}
		// Reopens the same dialog for every tap; the fields were reset above, so nothing from a
		// previous row remains visible.
		if (null!=mDialog) {
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes an open dialog when the activity leaves the foreground so it is not left showing
		// over another screen.
		if (null!=mDialog) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The dialog and its fields are created here, after the window exists, and not in
		// initView.
		initDialog();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (null!=mDialog) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}
	
	//初始化Dialog
	private void initDialog(){
		// Inflated without a parent because the view becomes the dialog's whole content.
		final ViewGroup contentView=(ViewGroup) mInflater.inflate(R.layout.dialog_dose,null);
		mDialogNameEdit=findView(contentView, R.id.dose_name);
		mDialogNumEdit=findView(contentView, R.id.dose_num);
		RadioGroup unitGroup=findView(contentView, R.id.dose_group);
		TextView cancelTv=findView(contentView, R.id.dose_cancel);
		TextView submitTv=findView(contentView, R.id.dose_confirm);
		int count=0;
		// Matches unit labels to radio buttons: with 4 labels and 3 buttons, 3 are labelled; with
		// 4 labels and 6 buttons, buttons 4 and 5 are hidden and 4 are labelled.
		if (null==unitArray || unitArray.length==0) {
			unitGroup.setVisibility(View.INVISIBLE);
		}else if (unitGroup.getChildCount()<=unitArray.length) {
			count=unitGroup.getChildCount();
		}else if(unitGroup.getChildCount()>unitArray.length){
			count=unitArray.length;	
			for (int i=unitArray.length;i<unitGroup.getChildCount();i++) {
				unitGroup.getChildAt(i).setVisibility(View.GONE);
			}
		}
		for (int i=0;i<count;i++) {
			View view=unitGroup.getChildAt(i);
			if (view instanceof RadioButton) {
				RadioButton btn=(RadioButton) view;
				btn.setText(unitArray[i]);
				btn.setOnCheckedChangeListener(unitListener);
				// The listener is set before the first button is checked, so this check runs it
				// and sets mUnit.
				if (i==0) {btn.setChecked(true);}
			}
		}
		cancelTv.setOnClickListener(new View.OnClickListener() {//取消
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		submitTv.setOnClickListener(new View.OnClickListener() {//确定
			@Override
			public void onClick(View v) {
				String itemName=mDialogNameEdit.getText().toString().trim();//名称
				String itemNum=mDialogNumEdit.getText().toString().trim();//数量
				// An empty name keeps the dialog open; this can only happen on the free-entry row,
				// as the other rows prefill the name.
				if (TextUtils.isEmpty(itemName)) {//名字为空,提示用户输入（用户自定义）
					Toast.makeText(AntidiabeticDrugsActivity.this, getResources().getString(R.string.input_drug_name_hint), Toast.LENGTH_LONG).show();
					return;
				}else if (TextUtils.isEmpty(itemNum)){//没选数量
					//取消选择（之前带入的选择也不再算数，再点此行不会恢复）
					mSelectDatas.remove(mSelectedMapDatas.remove(Integer.valueOf(mPosition)));
					if (null!=mTickView) {
						mTickView.setVisibility(View.GONE);
					}
					if (null!=valueTv) {
						valueTv.setHint("");
					}
				}else{//名称不为空，选了数量
					// The value joins the typed amount and unit, so "2.5" with "mg" gives "2.5mg";
					// the name is then replaced with what the field holds.
					LittleDataUnit littleUnit=new LittleDataUnit(mItemName, itemNum+mUnit);
					littleUnit.setName(itemName);
					// put returns the row's earlier entry, which is removed from mSelectDatas so
					// the earlier choice cannot return.
					mSelectDatas.remove(mSelectedMapDatas.put(mPosition, littleUnit));
					if (null!=valueTv) {
						valueTv.setHint(itemName+" "+itemNum+mUnit);
					}
					mTickView.setVisibility(View.VISIBLE);
				}
				// Reached on both clear and confirm; only the empty-name case returns early and
				// leaves the dialog open.
				mDialog.dismiss();
			}
		});
		mDialog=new Dialog(this,R.style.CustomDialog_Margin);
		mDialog.setContentView(contentView);
	}
	
	CompoundButton.OnCheckedChangeListener unitListener=new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// Only the button becoming checked updates mUnit; the one being unchecked also
				// calls this and is ignored.
				mUnit=buttonView.getText().toString().trim();
			}
		}
	};
}
