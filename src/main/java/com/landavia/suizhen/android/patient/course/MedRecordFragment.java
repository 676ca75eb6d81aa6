/*
 * Lists the patient's medication records, with insulin and oral antidiabetic entries for each
 * recorded time, in a list whose pull-to-refresh is turned off. In onActivityCreated the adapter
 * is bound to mRecords, a list the fragment owns and mutates in place. Every onResume empties that
 * list and starts a background request, whose reply reaches mHandler on the main thread. execute
 * parses the reply into MedRecord objects, appends them to the same list and notifies the adapter.
 */
package com.landavia.suizhen.android.patient.course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseFragment;
import com.landavia.suizhen.android.patient.course.adapter.MedRecordAdapter;
import com.landavia.suizhen.android.patient.entity.Antidiabetic;
import com.landavia.suizhen.android.patient.entity.Insulin;
import com.landavia.suizhen.android.patient.entity.MedRecord;
import com.landavia.suizhen.android.patient.service.URLServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedRecordFragment extends BaseFragment {


    private View mRootView;
    private PullToRefreshListView mRefreshListView;
    private List<MedRecord> mRecords = new ArrayList<MedRecord>();
    private MedRecordAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_data_medrecord, container,false);
        mRefreshListView = findView(mRootView, R.id.medRecord_listview);
        // Pulling is disabled, so the list only changes when the fragment resumes.
        mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        return mRootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter gets the fragment's own mRecords instance, so the display is updated by
        // calling clear or add on that list and then notifyDataSetChanged; onResume relies on this
        // adapter already existing.
        mAdapter = new MedRecordAdapter(getActivity(), mRecords );
        mRefreshListView.setAdapter(mAdapter);
    }


    @Override
    public void onResume(){
        super.onResume();
        // Cleared before the new request so a resume does not append duplicates; the list is told
        // at once.
        mRecords.clear();
        mAdapter.notifyDataSetChanged();
        mThread=new Thread(runnable);
        mThread.start();
    }

    protected Thread mThread;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            URLServer server=new URLServer(mHandler);
            // The request carries the stored token, the doctor id and the current patient id from
            // AppToolKit; the reply goes to mHandler.
            server.getBloodsugarInfo(AppToolKit.token,AppToolKit.doctorId,AppToolKit.myInfo.getId());
        }
    };


    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                execute(msg.obj.toString());
                break;
            }
            // Returning false lets the Handler's own handleMessage run as well; messages other
            // than what 0 are ignored.
            return false;
        }
    });

    private void execute(String jsonStr){
        try {
            JSONObject msgJson = new JSONObject(jsonStr);
            // Only a "code" of "0" adds records; for any other code nothing is shown and no
            // message is given.
            if(msgJson.get("code").toString().equals("0")){
                JSONArray jsonArray = new JSONArray(msgJson.getString("result"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    List<Insulin> insulins = new ArrayList<Insulin>();
                    JSONArray insulinArr = obj.optJSONArray("insulin");
                    if (insulinArr!= null) {
                        for (int j = 0; j < insulinArr.length(); j++) {
                            JSONObject insulinObj = insulinArr.optJSONObject(j);
                            Insulin insulin = new Insulin();
                            // optString yields an empty string for a missing name or value, so
                            // incomplete entries still appear with blank text; an absent "insulin"
                            // or "drug" array gives an empty list.
                            insulin.setName(insulinObj.optString("name"));
                            insulin.setValue(insulinObj.optString("value"));
                            insulins.add(insulin);
                        }
                    }
                    List<Antidiabetic> antidiabetics = new ArrayList<Antidiabetic>();
                    JSONArray drugArr = obj.optJSONArray("drug");
                    if (drugArr !=  null) {
                        for (int j = 0; j < drugArr.length(); j++) {
                            JSONObject drugObj = drugArr.optJSONObject(j);
                            Antidiabetic antidiabetic = new Antidiabetic();
                            antidiabetic.setName(drugObj.optString("name"));
                            antidiabetic.setValue(drugObj.optString("value"));
                            antidiabetics.add(antidiabetic);
                        }
                    }
                    MedRecord record = new MedRecord();
                    record.setCurrentTime(obj.optString("currentTime"));
                    record.setInsulins(insulins);
                    record.setAntidiabetics(antidiabetics);
                    mRecords.add(record);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after success, after a failed code and after a parse error, so the list redraws in
        // each case; after a parse error, the records added before it remain.
        mAdapter.notifyDataSetChanged();
    }
}
