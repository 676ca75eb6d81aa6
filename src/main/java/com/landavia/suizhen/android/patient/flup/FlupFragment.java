/*
 * Builds the follow-up screen: a title-bar "start follow-up" action and two tabs, one for
 * executing follow-ups and one for finished ones. Clicking the action needs a doctor id in
 * AppToolKit. With one set, it runs `runnable` on a new thread. That thread asks for the patient's
 * doctor and then starts a follow-up. Each reply comes back to a main-thread handler.
 * mDoctorHandler stores the doctor in mDoctor, and mHandler opens FlupProcessActivity with the new
 * followupId and the doctor's name and head picture taken from mDoctor.
 */
package com.landavia.suizhen.android.patient.flup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseTabFragment;
import com.landavia.suizhen.android.patient.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随访
 */
public class FlupFragment extends BaseTabFragment {

    /**
     * Runs on the worker thread started by the click, so it only issues requests and leaves every
     * view change to the two handlers.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The doctor's name and head picture, which the process screen shows on the doctor's
            // messages, are asked first; both replies reach the main thread in this order.
            new URLServer(mDoctorHandler).getMyDoctor(AppToolKit.token, AppToolKit.myInfo.getId());
            URLServer server = new URLServer(mHandler);
            server.getStartFlup(AppToolKit.token, AppToolKit.doctorId, AppToolKit.myInfo.getId());
        }
    };

    /**
     * Starts as an empty object, so if the doctor reply has not arrived or has no "doctor",
     * optString(..., null) in mHandler gives null extras instead of throwing.
     */
    private JSONObject mDoctor = new JSONObject();  // 当前医生

    @SuppressLint("HandlerLeak")
    private Handler mDoctorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A missing "result" throws and keeps the previous mDoctor. A missing or
                // non-object "doctor" makes optJSONObject return null, which is turned into an
                // empty object.
                JSONObject doctor = new JSONObject(msg.obj.toString()).getJSONObject("result").optJSONObject("doctor");
                mDoctor = doctor == null ? new JSONObject() : doctor;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_flup, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitleView.setText(R.string.menuFlup);
        // The action is built in code and appended to the container, with 10 px right padding so
        // it sits off the edge.
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.container);
        TextView txtFunction = new TextView(getActivity());
        txtFunction.setPadding(0, 0, 10, 0);
        txtFunction.setTextColor(getResources().getColor(R.color.white));
        txtFunction.setText(R.string.startFlup);
        txtFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty doctor id stops the request, and a long toast asks the patient
                // to link with a doctor first.
                if (AppToolKit.doctorId == null || AppToolKit.doctorId.equals("")) {
                    Toast.makeText(getActivity(), "请先与医生建立关系", Toast.LENGTH_LONG).show();
                } else {
                    // Every click starts a fresh thread, so repeated clicks send repeated start
                    // requests.
                    mThread = new Thread(runnable);
                    mThread.start();
                }
            }
        });
        container.addView(txtFunction);
        tabHost = (TabHost) getView().findViewById(android.R.id.tabhost);
        // setup() must run before addTab when the TabHost comes from findViewById rather than a
        // TabActivity.
        tabHost.setup();
        tabWidget = tabHost.getTabWidget();
        // Each tab's content is an existing view in fragment_flup, chosen by id, so switching tabs
        // only changes which of these views is shown.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(createView(R.string.executing)).setContent(R.id.executingFragment));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(createView(R.string.finished)).setContent(R.id.finishedFragment));
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

            }
        });
        // The executing tab is shown first.
        tabHost.setCurrentTab(0);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled; any other message is ignored.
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
            try {
                JSONObject resultJson = new JSONObject(msg.obj.toString());
                // The code is compared as text, so both 0 and "0" count as success. A reply
                // without "code" throws and is only logged.
                if (!resultJson.get("code").toString().equals("0")) {
                    Toast.makeText(getActivity(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
                } else {
                    JSONObject json = new JSONObject(resultJson.getString("result"));
                    Intent intent = new Intent();
                    intent.setClass(getView().getContext(), FlupProcessActivity.class);
                    // flupStatus 0 keeps the message input bar visible on the process screen,
                    // which hides it for any other value.
                    intent.putExtra("flupStatus", 0);
                    intent.putExtra("followupId", json.getString("followupId"));
                    intent.putExtra("doctorName", mDoctor.optString("name", null));
                    intent.putExtra("doctorHeadThumb", mDoctor.optString("headThumb", null));
                    // With CLEAR_TOP, if a FlupProcessActivity is already in the task, the
                    // activities above it are cleared first.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
