/*
 * Shows the patient's finished follow-ups in a plain ListView backed by a SimpleAdapter over a
 * list of maps. A fetch runs on a new thread through URLServer with status "1" when the activity
 * is created, and again when a push carries the end-inquiry code. The reply reaches mHandler,
 * which rebuilds flupRecordList and sorts it by finish time, newest first. It shows a notice when
 * the list is empty. Tapping a row opens FlupProcessActivity for that follow-up.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseFragment;
import com.landavia.suizhen.android.patient.manager.ImageLoaderManager;
import com.landavia.suizhen.android.patient.service.URLServer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlupFinishedFragment extends BaseFragment {

    private ListView flupRecordListView;

    private SimpleAdapter listItemAdapter;                          // the SimpleAdapter used for the ListView
    /**
     * Each map carries ItemId, ItemName, ItemSex, ItemDate, ItemHeadThumb and finishTime. Only the
     * four keys bound below reach the row views; ItemId feeds the click and finishTime the sort.
     * The adapter holds this same list, so changes show after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> flupRecordList;      // the list of the flup patients information

    private TextView txtInformation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_flup_finished, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        flupRecordListView = (ListView) getView().findViewById(R.id.listView);
        flupRecordList = new ArrayList<HashMap<String, Object>>();

        // Keys pair with view ids by position: ItemHeadThumb goes to imgHeadThumb, then ItemName,
        // ItemSex and ItemDate go to the three text views.
        listItemAdapter = new SimpleAdapter(
                getActivity(),                                // the context
                flupRecordList,                               // data source
                R.layout.adapter_flup_executing_item,         // ListItem的XML实现
                new String[] {"ItemHeadThumb", "ItemName", "ItemSex", "ItemDate"}, // 动态数组与ListItem对应的子项
                new int[] {R.id.imgHeadThumb, R.id.id_flup_initiating_title, R.id.id_flup_initiating_sex,
                        R.id.id_flup_initiating_time}  // ListItem的XML文件里面的一个ImageView, 三个TextView的ID
        );
        flupRecordListView.setAdapter(listItemAdapter);
        listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data,String textRepresentation) {
                // An image view with a value gets the thumb loaded from its URL string, and true
                // tells SimpleAdapter the view is bound. Every other case returns false, so
                // SimpleAdapter sets the text views' text itself.
                if ((view instanceof ImageView) && (data != null)) {
                    ImageView imageView = (ImageView) view;
                    ImageLoader.getInstance().displayImage(data.toString(), imageView, ImageLoaderManager.getInstance().getDefaultOptions());
                    return true;
                }
                return false;
            }
        });

        flupRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No position offset here, unlike the executing list. ItemId was stored as an
                // Integer and goes on as its string form. No flupStatus extra is sent.
                HashMap<?, ?> item = (HashMap<?, ?>) parent.getItemAtPosition(position);
                String followupId = item.get("ItemId").toString();
                String doctorName = item.get("ItemName").toString();
                String doctorHeadThumb = item.get("ItemHeadThumb").toString();
                Intent intent = new Intent();
                intent.setClass(getActivity(), FlupProcessActivity.class);
                // CLEAR_TOP: if FlupProcessActivity is already in the task, the activities above
                // it are closed rather than a second copy being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("followupId", followupId);
                intent.putExtra("doctorName", doctorName);
                intent.putExtra("doctorHeadThumb", doctorHeadThumb);
                startActivity(intent);
            }
        });

        txtInformation = (TextView) getView().findViewById(R.id.txtInformation);

        // Fetches once here, not on each resume as the executing list does; later refreshes come
        // only from the push receiver.
        mThread = new Thread(runnable);
        mThread.start();

        IntentFilter intentFilter = new IntentFilter("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
        getActivity().registerReceiver(doctorEndInquiryReceiver, intentFilter);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            URLServer server = new URLServer(mHandler);
            // "1" is this list's status argument. The token and myInfo are read on the worker
            // thread and must be set before the fetch.
            server.getFlupList(AppToolKit.token, AppToolKit.myInfo.getId(), "1");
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
            // The list is cleared before parsing, and the adapter told, so a non-zero code or a
            // JSON error leaves it empty.
            flupRecordList.clear();
            listItemAdapter.notifyDataSetChanged();
            try {
                JSONObject jObject = new JSONObject(msg.obj.toString());
                // code is compared as a string, so a numeric 0 and the text "0" both mean success.
                // result and followupList are re-parsed from their string forms.
                if (jObject.get("code").toString().equals("0")) {
                    JSONObject resultJson = new JSONObject(jObject.get("result").toString());
                    JSONArray flupJsonArray = new JSONArray(resultJson.get("followupList").toString());

                    // The notice depends only on the array length. The ListView keeps its
                    // visibility either way, unlike the executing list, which hides it.
                    if (flupJsonArray != null && flupJsonArray.length() != 0) {
                        txtInformation.setVisibility(View.GONE);
                        txtInformation.setText("");
                    } else {
                        txtInformation.setText("无已完成的随访数据");
                        txtInformation.setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < flupJsonArray.length(); i++) {
                        JSONObject objectJson = flupJsonArray.getJSONObject(i);

                        HashMap<String, Object> flupMap = new HashMap<String, Object>();
                        // getInt and getString throw on a missing or mistyped key. That ends the
                        // loop through the catch and skips the sort and the final notify.
                        flupMap.put("ItemId", objectJson.getInt("followupId"));
                        flupMap.put("ItemName", objectJson.getString("name"));
                        if (objectJson.getInt("sex") == 1) {
                            flupMap.put("ItemSex", "男");
                        } else {
                            flupMap.put("ItemSex", "女");
                        }
                        // The bare finish time is kept under "finishTime" for the sort below.
                        flupMap.put("finishTime", objectJson.optString("finishTime"));
                        if (objectJson.has("finishTime") && !objectJson.getString("finishTime").isEmpty()) {
                            // A present, non-empty finish time is shown after the 结束时间： label;
                            // otherwise the row shows 无结束时间.
                            flupMap.put("ItemDate", "结束时间：" + objectJson.getString("finishTime"));
                        } else {
                            flupMap.put("ItemDate", "无结束时间");
                        }
                        flupMap.put("ItemHeadThumb", objectJson.getString("headThumb"));
                        flupRecordList.add(flupMap);
                    }
                    if (!flupRecordList.isEmpty()) {
                        // Sorts once, after the loop. Example: finishTime values 12:00:00 for
                        // item1 and 09:30:00 for item2 on the same day give date2.compareTo(date1)
                        // = -1, so item1 comes first.
                        Collections.sort(flupRecordList, new Comparator<HashMap<String, Object>>() {
                            @Override
                            public int compare(HashMap<String, Object> item1, HashMap<String, Object> item2) {
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    Date date1 = sdf.parse("" + item1.get("finishTime"));
                                    Date date2 = sdf.parse("" + item2.get("finishTime"));
                                    // 结束时间晚的排在前面
                                    return date2.compareTo(date1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                return 0;
                            }
                        });
                    }
                    // Notifies after the sort, so the rows redraw in sorted order; the notify
                    // before parsing only showed the cleared list.
                    listItemAdapter.notifyDataSetChanged();
                } else {
                    // Non-zero code: the server message shows as a long toast, the list stays
                    // empty and the notice keeps its previous state.
                    Toast.makeText(getActivity(), jObject.get("message").toString(), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    BroadcastReceiver doctorEndInquiryReceiver = new BroadcastReceiver() {
        private static final String DOCTOR_END_INQUIRY = "2002";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // 10001: push message carrying payload data
            if (bundle != null && bundle.getInt("action") == 10001) {
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    String pushMsg = new String(payload);
                    // Only a payload decoded to exactly 2002 refetches; 2001 and any other push
                    // text are ignored.
                    if (DOCTOR_END_INQUIRY.equals(pushMsg)) {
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
        getActivity().unregisterReceiver(doctorEndInquiryReceiver);
    }

}
