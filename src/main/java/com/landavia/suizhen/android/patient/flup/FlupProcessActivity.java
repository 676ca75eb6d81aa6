/*
 * Shows the message thread of one follow-up and lets the patient add to it. onCreate reads
 * followupId, flupStatus and the doctor's name and head picture from the intent. When followupId
 * is non-blank, a Timer asks for the whole content list every five seconds. mHandler rebuilds
 * mDataArrays from each reply on the main thread. The send button adds the patient's text locally
 * at once and posts it on a new thread, whose reply mSendMessageHandler only checks for errors.
 * onDestroy cancels the Timer so polling ends with the screen.
 */
package com.landavia.suizhen.android.patient.flup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseMenuActivity;
import com.landavia.suizhen.android.patient.entity.ChatMessage;
import com.landavia.suizhen.android.patient.service.URLServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak"})
public class FlupProcessActivity extends BaseMenuActivity {

    private EditText editSendMessage;
    private Button btnSend;

    private String currentFollowupId;

    private ListView mListView;
    private ChatMessageAdapter mAdapter;

    private List<ChatMessage> mDataArrays = new ArrayList<ChatMessage>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, and setFeatureInt after
        // setContentView, for the custom title bar to apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flup_process);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.flupProcess);
        mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
        mBackContainer.setVisibility(View.VISIBLE);
        mBackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        currentFollowupId = getIntent().getStringExtra("followupId");
        editSendMessage = (EditText) findViewById(R.id.editSendMessage);
        // The default of -1 means a screen opened without flupStatus also hides the bottom input
        // bar; only 0 keeps it.
        int flupStatus = getIntent().getIntExtra("flupStatus", -1);
        if (flupStatus != 0) {
            RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
            bottomLayout.setVisibility(View.GONE);
        }
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is stored in a field because sendMessageRunnable reads it on another
                // thread. It is set before start(), so the thread sees this value.
                currentSendMessage = editSendMessage.getText().toString().trim();
                ChatMessage entity = new ChatMessage();
                // Same minute-level format as the polled messages, so local and server entries
                // look alike.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                entity.setDate(sdf.format(new Date()));
                entity.setName("我");
                // false marks the patient's own message and true the doctor's, matching what
                // execute sets from the server "type".
                entity.setMsgType(false);
                entity.setHead(AppToolKit.myInfo.getHeadThumb());
                entity.setText(currentSendMessage);
                // The local entry shows immediately but lives only until the next poll, which
                // clears the list and refills it from the server.
                mDataArrays.add(entity);
                mAdapter.notifyDataSetChanged();
                // Scrolls to the newest row, at index count - 1.
                mListView.setSelection(mListView.getCount() - 1);
                editSendMessage.setText("");
                mThread = new Thread(sendMessageRunnable);
                mThread.start();
            }
        });
        // The adapter holds this same list instance, so clearing or adding to mDataArrays and then
        // calling notifyDataSetChanged updates the view.
        mAdapter = new ChatMessageAdapter(this, mDataArrays);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);

        if (currentFollowupId != null && !currentFollowupId.trim().equals("")) {
            // First poll after 100 ms, then every 5000 ms on the Timer's own thread. Results reach
            // the UI only through mHandler, which was created on the main thread.
            timer.schedule(runnable, 100, 5000);
        }
    }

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
            // Each poll response replaces the whole list rather than appending to it. The adapter
            // is told at once, as a non-zero code or a JSON error leaves the list empty.
            mDataArrays.clear();
            mAdapter.notifyDataSetChanged();
            try {
                JSONObject resultJson = new JSONObject(msg.obj.toString());
                if (!resultJson.get("code").toString().equals("0")) {
                    Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
                } else {
                    JSONObject detailJson = new JSONObject(resultJson.get("result").toString());
                    // If "contentList" is absent, get throws JSONException, which the catch below
                    // logs, leaving the list empty.
                    if (detailJson.get("contentList") != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        JSONArray flupArray = new JSONArray(detailJson.get("contentList").toString());
                        for (int i = 0; i < flupArray.length(); i++) {
                            JSONObject messageJson = flupArray.getJSONObject(i);
                            ChatMessage entity = new ChatMessage();
                            // createTime is read as milliseconds since the epoch and formatted in
                            // the device's default time zone.
                            entity.setDate(sdf.format(new Date(messageJson.getLong("createTime"))));
                            // type 0 is a doctor message, shown with the name and picture from the
                            // intent. Any other value is treated as the patient's own message.
                            if (messageJson.getInt("type") == 0) {
                                //患者接收
                                entity.setName(getIntent().getStringExtra("doctorName"));
                                entity.setHead(getIntent().getStringExtra("doctorHeadThumb"));
                                entity.setMsgType(true);
                            } else {
                                entity.setName("我");
                                entity.setHead(AppToolKit.myInfo.getHeadThumb());
                                entity.setMsgType(false);
                            }
                            entity.setText(messageJson.getString("content"));
                            mDataArrays.add(entity);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancel the Timer cannot be rescheduled, so no polls are started once the activity
        // is destroyed.
        timer.cancel();
    }

    private String currentSendMessage = "";
    private Handler mSendMessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    execute(msg);
                    break;
            }
        }


        // Only a non-zero code is reported. On success nothing changes here, because the next poll
        // brings the stored message back.
        private void execute(Message msg) {
            try {
                JSONObject resultJson = new JSONObject(msg.obj.toString());
                if (!resultJson.get("code").toString().equals("0")) {
                    Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    // A single background thread runs `runnable` repeatedly.
    private Timer timer = new Timer();
    private TimerTask runnable = new TimerTask() {
        @Override
        public void run() {
            URLServer server = new URLServer(mHandler);
            server.getFlupContent(AppToolKit.token, AppToolKit.myInfo.getId(), currentFollowupId);
        }
    };

    private Runnable sendMessageRunnable = new Runnable() {
        @Override
        public void run() {
            URLServer server = new URLServer(mSendMessageHandler);
            // Sends the text captured at click time for the current follow-up. The reply goes to
            // mSendMessageHandler.
            server.sendFlupMessage(AppToolKit.token, AppToolKit.myInfo.getId(), currentFollowupId, currentSendMessage);
        }
    };
}
