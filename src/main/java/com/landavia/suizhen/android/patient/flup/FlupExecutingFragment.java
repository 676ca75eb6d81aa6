/*
 * Shows the patient's in-progress follow-ups in a pull-to-refresh list. A fetch runs on a new
 * thread through URLServer with status "0" whenever the fragment resumes, the user pulls down, or
 * a push broadcast carries a start or end inquiry code. The reply reaches mHandler, which rebuilds
 * mFlupPatientList, sorts it and swaps the list for a text notice when it is empty. Tapping a row
 * opens FlupProcessActivity for that follow-up. The receiver lives from onActivityCreated to
 * onDestroy.
 */
package com.landavia.suizhen.android.patient.flup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseFragment;
import com.landavia.suizhen.android.patient.entity.FlupRecord;
import com.landavia.suizhen.android.patient.service.URLServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlupExecutingFragment extends BaseFragment {
    private PullToRefreshListView mPullRefreshListView;

    private FlupRecordAdapter mFlupRecordAdapter;
    /**
     * Filled in place by each reply and read by position in the click listener; the field is never
     * replaced, only cleared and refilled.
     */
    private ArrayList<FlupRecord> mFlupPatientList; // the list of the flup patients information

    private TextView txtInformation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_flup_executing, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
        txtInformation = (TextView) getView().findViewById(R.id.txtInformation);

        ListView actualListView = mPullRefreshListView.getRefreshableView();

        mFlupRecordAdapter = new FlupRecordAdapter(getActivity());
        actualListView.setAdapter(mFlupRecordAdapter);
        mFlupPatientList = new ArrayList<FlupRecord>();

        // The adapter starts with the empty list, so the view can draw before the first reply
        // arrives.
        mFlupRecordAdapter.setData(mFlupPatientList);

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The code takes the clicked row to sit one position after its data index, so
                    // position 1 maps to index 0. Any exception, such as an index out of range, is
                    // swallowed and the tap does nothing.
                    FlupRecord flupRecord = mFlupPatientList.get(position - 1);
                    Intent intent = new Intent();
                    intent.setClass(getView().getContext(), FlupProcessActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Passes flupStatus 0 and the follow-up id as a string, with the doctor name
                    // and head thumb alongside.
                    intent.putExtra("flupStatus", 0);
                    intent.putExtra("followupId", String.valueOf(flupRecord.getId()));
                    intent.putExtra("doctorName", flupRecord.getName());
                    intent.putExtra("doctorHeadThumb", flupRecord.getHeadThumb());

                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        // Only a pull-down starts a fetch; pull-up is a no-op, so the list has no paging.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mThread = new Thread(runnable);
                mThread.start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        IntentFilter intentFilter = new IntentFilter("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
        // Paired with the unregister in onDestroy, so pushes are handled for the fragment's whole
        // lifetime, not just while it is visible.
        getActivity().registerReceiver(doctorInquiryReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume also refreshes the list on return from FlupProcessActivity.
        // onResume comes after onActivityCreated, so the views and the list exist when the reply
        // is handled.
        mThread = new Thread(runnable);
        mThread.start();
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            URLServer server = new URLServer(mHandler);
            // Runs on the worker thread and reads AppToolKit.token and myInfo at that moment, so
            // both must be set before a fetch starts. The value "0" is this list's status
            // argument; FlupFinishedFragment passes "1".
            server.getFlupList(AppToolKit.token, AppToolKit.myInfo.getId(), "0");
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    execute(msg);
                    break;
            }
        }

        private void execute(Message msg) {
            // 页面已离开（Fragment已脱离Activity）时不再处理回复
            if (getActivity() == null) {
                return;
            }
            // Any reply ends a pull-down refresh. The list is cleared first, and the adapter told,
            // so a non-zero code or a JSON error leaves it empty.
            mPullRefreshListView.onRefreshComplete();
            mFlupPatientList.clear();
            mFlupRecordAdapter.notifyDataSetChanged();
            try {
                // code is compared through its string form, so a numeric 0 and the text "0" both
                // count as success.
                JSONObject jObject = new JSONObject(msg.obj.toString());
                if (jObject.get("code").toString().equals("0")) {
                    // result and followupList are re-parsed from their string forms, which accepts
                    // either a nested JSON value or JSON carried as text.
                    JSONObject resultJson = new JSONObject(jObject.get("result").toString());
                    JSONArray flupJsonArray = new JSONArray(resultJson.get("followupList").toString());

                    for (int i = 0; i < flupJsonArray.length(); i++) {
                        JSONObject objectJson = flupJsonArray.getJSONObject(i);

                        FlupRecord flupRecord = new FlupRecord();
                        // getInt and getString throw when a key is missing or mistyped. That ends
                        // the loop through the catch below and skips the visibility update.
                        flupRecord.setId(objectJson.getInt("followupId"));
                        flupRecord.setName(objectJson.getString("name"));
                        flupRecord.setAge(objectJson.getString("age"));
                        // sex 1 gives 男; any other value, such as 0 or 2, gives 女.
                        if (objectJson.getInt("sex") == 1) {
                            flupRecord.setSex("男");
                        } else {
                            flupRecord.setSex("女");
                        }
                        flupRecord.setHeadThumb(objectJson.getString("headThumb"));
                        // createTime is optional: when it is missing or empty, no operate time is
                        // set here.
                        if (objectJson.has("createTime"))
                            if (!objectJson.getString("createTime").isEmpty())
                                flupRecord.setOperateTime("发起时间：" + objectJson.getString("createTime"));
                        mFlupPatientList.add(flupRecord);
                        if (!mFlupPatientList.isEmpty()) {
                            // Newest first by the time after the "发起时间：" label; a time that
                            // can't be read compares as equal.
                            Collections.sort(mFlupPatientList, new Comparator<FlupRecord>() {
                                @Override
                                public int compare(FlupRecord item1, FlupRecord item2) {
                                    try {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                        // The label is stripped before parsing. The "" + turns a
                                        // null time into the text null, which fails to parse.
                                        // Example: item1 at 12:00:00 and item2 at 09:30:00 on the
                                        // same day give date2.compareTo(date1) = -1, so item1
                                        // comes first.
                                        Date date1 = sdf.parse(("" + item1.getOperateTime()).replace("发起时间：", ""));
                                        Date date2 = sdf.parse(("" + item2.getOperateTime()).replace("发起时间：", ""));
                                        return date2.compareTo(date1);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    return 0;
                                }
                            });
                        }
                    }

                    // When entries were parsed, the list is shown and the notice hidden; otherwise
                    // the list is hidden and the empty-list text shown.
                    if (mFlupPatientList != null && !mFlupPatientList.isEmpty()) {
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        txtInformation.setVisibility(View.GONE);
                        mPullRefreshListView.onRefreshComplete();
                        mFlupRecordAdapter.setData(mFlupPatientList);
                    } else {
                        mPullRefreshListView.setVisibility(View.GONE);
                        txtInformation.setVisibility(View.VISIBLE);
                        txtInformation.setText("无进行中的随访数据");
                    }
                } else {
                    // Non-zero code: the server's message appears as a long toast and the list
                    // stays empty. The visibilities keep their previous state.
                    Toast.makeText(getActivity(), jObject.get("message").toString(), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    BroadcastReceiver doctorInquiryReceiver = new BroadcastReceiver() {
        private static final String DOCTOR_START_INQUIRY = "2001";
        private static final String DOCTOR_END_INQUIRY = "2002";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // 10001: push message carrying payload data
            if (bundle != null && bundle.getInt("action") == 10001) {
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    String pushMsg = new String(payload);
                    // The payload bytes are decoded with the platform charset and must equal 2001
                    // or 2002 exactly; any other push text is ignored.
                    if (DOCTOR_START_INQUIRY.equals(pushMsg) || DOCTOR_END_INQUIRY.equals(pushMsg)) {
                        mThread = new Thread(runnable);
                        mThread.start();
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onActivityCreated, so no push reaches a destroyed
        // fragment.
        getActivity().unregisterReceiver(doctorInquiryReceiver);
    }

}
