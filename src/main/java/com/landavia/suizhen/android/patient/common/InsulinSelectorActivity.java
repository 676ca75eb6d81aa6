/*
 * Lets the user pick insulin entries from a fixed list, give each a dose and unit, and return them
 * to the caller. initData builds one row per name in insulinArray, reads any earlier selection
 * from the launching intent, and hands both lists and an empty position map to
 * CommonMultiSelectAdapter. Tapping a row fills and shows the dose dialog built in initDialog.
 * Confirming stores or clears that row's entry in mSelectedMapDatas and updates the row's tick and
 * hint. The right title button turns the map values into the result list and finishes with
 * RESULT_OK.
 */
package com.landavia.suizhen.android.patient.common;

import android.app.Dialog;
import android.content.Context;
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

public class InsulinSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;

    /**
     * The last entry is the free-name row: onItemClick treats position mDatas.size() - 1 as the
     * only row whose name field can be edited.
     */
    private final String[] insulinArray = {"诺和锐","诺和灵N","诺和平","诺和锐30","诺和灵R","诺和锐30R","诺和锐50R","其它"};
    private final String[] insulinNumArray = {"0.5","1.0","1.5","2.0","2.5","3.0","3.5","4.0","4.5","5.0","5.5","6.0","0.0"};
    /**
     * Applied in order as labels of the dialog's radio buttons; the first is checked at start, so
     * mUnit begins as that label.
     */
    private final String[] unitArray = {"g","mg","μg","U"};
    /**
     * Used both to read the incoming selection and to return the result, in each case an ArrayList
     * of LittleDataUnit.
     */
    public static final String KEY_EXTRA_SELECTED_DATAS = "selected_datas";

    private ArrayList<LittleDataUnit> mDatas;
    private ArrayList<LittleDataUnit> mSelectDatas;
    /**
     * Keyed by list position. A LinkedHashMap keeps first-insertion order, and replacing the value
     * for a key does not move it, so the result list follows the order in which rows were first
     * stored.
     */
    private LinkedHashMap<Integer, LittleDataUnit> mSelectedMapDatas;

    private LayoutInflater mInflater;
    private EditText mDialogNameEdit;
    private EditText mDialogNumEdit;
    private Dialog mDialog;
    /**
     * Set only by unitListener when a unit button becomes checked.
     */
    private String mUnit;
    /**
     * mTickView, mItemName, mPosition and valueTv hold the row tapped last, so the dialog's
     * confirm handler knows which row and map key to update.
     */
    private View mTickView;
    private String mItemName;
    private int mPosition;
    private TextView valueTv;
    private CommonMultiSelectAdapter mAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.common_listview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitleText(R.string.insulinPicker);
        setRightText(R.string.complete);
        mListView = findView(R.id.common_listview);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        mDatas = new ArrayList<>();
        if (intent.hasExtra(KEY_EXTRA_SELECTED_DATAS)) {
            // The extra is cast unchecked, so the caller must put an ArrayList of LittleDataUnit
            // under this key.
            mSelectDatas = (ArrayList<LittleDataUnit>) intent.getSerializableExtra(KEY_EXTRA_SELECTED_DATAS);
        } else {
            mSelectDatas = new ArrayList<>();
        }
        // Starts empty. The adapter records every earlier selection under its row.
        mSelectedMapDatas = new LinkedHashMap<>();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String name : insulinArray) {
            // Each row starts with a null value; any shown value comes from the selections.
            mDatas.add(new LittleDataUnit(name, null));
        }
        mAdapter = new CommonMultiSelectAdapter(this, mDatas, mSelectDatas, mSelectedMapDatas);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        // Must run before putExtra, because it replaces mSelectDatas with a new list built from
        // the map.
        generateSelectedData();
        Intent intent = new Intent();
        intent.putExtra(KEY_EXTRA_SELECTED_DATAS, mSelectDatas);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Replaces mSelectDatas with the map values: the earlier selections the adapter recorded and
     * the entries stored in this session.
     */
    private void generateSelectedData() {
        if (mSelectedMapDatas != null) {
            mSelectDatas = new ArrayList<>(mSelectedMapDatas.values());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	mItemName = mDatas.get(position).getName();
        mPosition = position;
        // Free-name row: the name field is enabled and focused. Other rows disable it and move
        // focus to the dose field.
        if (position == mDatas.size() - 1) {
        	// The dialog fields are null until initDialog runs from onAttachedToWindow.
        	if (mDialogNameEdit != null) {
        		mDialogNameEdit.requestFocus();
        		mDialogNameEdit.setFocusableInTouchMode(true);
        		mDialogNameEdit.setEnabled(true);
			}
		} else {
			if (mDialogNameEdit != null) {
				mDialogNameEdit.setEnabled(false);
				 mDialogNumEdit.requestFocus();
				 mDialogNumEdit.setFocusableInTouchMode(true);
			}
		}
        valueTv = (TextView) view.findViewById(R.id.common_select_value);
        mTickView = view.findViewById(R.id.common_select_tick);
        // Matches an earlier selection by name. Only the first match is copied into the map for
        // this position; one that was cleared or replaced is no longer in mSelectDatas.
        for (int i = 0; i < mSelectDatas.size(); i++) {
            LittleDataUnit data = mSelectDatas.get(i);
            if (data.getName().equals(mItemName)) {
                mSelectedMapDatas.put(position, data);
                break;
            }
        } 
        if (mDialogNameEdit != null) {
        	// The free-name row starts with an empty name for the user to type; fixed rows prefill
        	// their list name.
        	if (position == mDatas.size() - 1) {
				mDialogNameEdit.setText("");
			} else {
				mDialogNameEdit.setText(mItemName);
			}
		}
        if (mDialogNumEdit != null) {
            // The dose is always cleared, so reopening a row never shows its earlier dose.
            mDialogNumEdit.setText("");
        }
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Builds a new dialog and fields each time the window attaches, replacing the previous
        // mDialog.
        initDialog();
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void initDialog() {
        final ViewGroup contentView = (ViewGroup) mInflater.inflate(R.layout.dialog_dose, null);

        mDialogNameEdit = findView(contentView, R.id.dose_name);
        mDialogNumEdit = findView(contentView, R.id.dose_num);
        RadioGroup unitGroup = findView(contentView, R.id.dose_group);
        TextView cancelTv = findView(contentView, R.id.dose_cancel);
        TextView submitTv = findView(contentView, R.id.dose_confirm);

        int count = 0;

        // Example: 4 units and 6 radio children gives count 4 and hides children 4 and 5; with 3
        // children, count is 3 and the fourth unit is never shown.
        if (unitArray == null || unitArray.length == 0) {
            unitGroup.setVisibility(View.INVISIBLE);
        } else {
            if (unitGroup.getChildCount() <= unitArray.length) {
                count = unitGroup.getChildCount();
            } else {
                count = unitArray.length;
                for (int i = unitArray.length; i < unitGroup.getChildCount(); i++) {
                    View view = unitGroup.getChildAt(i);
                    view.setVisibility(View.GONE);
                }
            }
        }

        for (int i = 0; i < count; i++) {
            View view = unitGroup.getChildAt(i);
            // A child that is not a RadioButton gets no label but still uses up its unitArray
            // index.
            if (view instanceof RadioButton) {
                RadioButton btn = (RadioButton) view;
                btn.setText(unitArray[i]);
                // The listener is attached before setChecked, so checking the first button fires
                // it and sets mUnit before any confirm.
                btn.setOnCheckedChangeListener(unitListener);
                if (i == 0) {
                    btn.setChecked(true);
                }
            }
        }

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String name = mDialogNameEdit.getText().toString().trim();
                String num = mDialogNumEdit.getText().toString().trim();
                // An empty name only shows a toast; the dialog stays open.
                if (TextUtils.isEmpty(name)) {
					Toast.makeText(InsulinSelectorActivity.this, getResources().getString(R.string.input_drug_name_hint), Toast.LENGTH_LONG).show();
				} else {
					if (TextUtils.isEmpty(num)) {
	                    // An empty dose clears the row. The entry taken out of the map for this
	                    // position is removed from mSelectDatas by object, so only that exact
	                    // entry goes.
	                    mSelectDatas.remove(mSelectedMapDatas.remove(mPosition));
	                    if (mTickView != null) {
	                        mTickView.setVisibility(View.GONE);
	                    }
	                    if (valueTv != null) {
	                        valueTv.setHint("");
	                    }
	                } else {
	                    // The value is the dose text joined to the unit, e.g. "2.0" and "mg" give
	                    // "2.0mg". setName then replaces the list name with the typed one, which
	                    // matters on the free-name row.
	                    LittleDataUnit data = new LittleDataUnit(mItemName, num + mUnit);
	                    data.setName(name);
	                    // put returns the entry this position held before, and removing it from
	                    // mSelectDatas keeps a replaced entry from being matched by name on the
	                    // next tap.
	                    mSelectDatas.remove(mSelectedMapDatas.put(mPosition, data));
	                    if (valueTv != null) {
	                        // Example hint: name, a space, then "2.0mg".
	                        valueTv.setHint(name + " " + num+ mUnit);
	                    }
	                    mTickView.setVisibility(View.VISIBLE);
	                }
	                mDialog.dismiss();
				}
            }
        });

        mDialog = new Dialog(this, R.style.CustomDialog_Margin);
        mDialog.setContentView(contentView);
    }

    /**
     * Only checked events update mUnit; uncheck events of the other buttons are ignored.
     */
    CompoundButton.OnCheckedChangeListener unitListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mUnit = buttonView.getText().toString().trim();
            }
        }
    };
}
