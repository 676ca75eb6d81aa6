/*
 * Shows the loading screen, starts the push service, then sends the user either to the information
 * screen or to login. onCreate posts a runnable that loads the saved token and mobile into
 * AppToolKit. Only when both look complete does it start initRunnable on a new thread, which hands
 * mHandler to URLServer to check the login. The reply returns to mHandler as message 0, whose JSON
 * updates or clears the AppToolKit session and then picks the next activity.
 */
package com.landavia.suizhen.android.patient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.igexin.sdk.PushManager;
import com.landavia.suizhen.android.patient.info.InformationActivity;
import com.landavia.suizhen.android.patient.service.URLServer;
import com.landavia.suizhen.android.patient.system.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 起始页面
 */
public class MainActivity extends Activity {


    /**
     * Used only to post the delayed startup runnable; it handles no messages of its own.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the reply of URLServer.initUser; what 0 is the only case handled, and msg.obj must
     * be the reply's JSON text.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://初始化用户信息
                    execute(msg);
                    break;
            }
        }

        private void execute(Message msg) {
            try {
                JSONObject resultJson = new JSONObject(msg.obj.toString());
                // Any code other than the string "0" clears the session in memory and in
                // preferences, which sends the user to login below.
                if (!resultJson.get("code").toString().equals("0")) { //非正常状态，返回登录界面
                    AppToolKit.mobile = "";
                    AppToolKit.token = "";
                    SharedPreferences.Editor editor = AppToolKit.sharedPrefer.edit();
                    editor.putString("KEY_TOKEN", AppToolKit.token);
                    editor.putString("KEY_MOBILE", AppToolKit.mobile);
                    editor.commit();
                } else {
                    JSONObject detailJson = new JSONObject(resultJson.get(
                            "result").toString());
                    int status = detailJson.getInt("status");
                    // A status other than 0 changes nothing, so the token and mobile loaded at
                    // startup stay and still lead to the information screen.
                    if (status == 0) {
                        AppToolKit.token = detailJson.get("token").toString();
                        AppToolKit.userID = detailJson.get("userId").toString();
                        AppToolKit.status = detailJson.get("status").toString();
                        AppToolKit.doctorId = detailJson.get("doctorId").toString();
                        if (detailJson.has("patientInfo")) {
                            if (!detailJson.isNull("patientInfo")) {
                                JSONObject patientJson = new JSONObject(detailJson.get("patientInfo").toString());
                                AppToolKit.myInfo.setId(patientJson.getString("id"));
                                AppToolKit.myInfo.setName(patientJson.getString("name"));
                                AppToolKit.myInfo.setBirthday(patientJson.getString("birthday"));
                                AppToolKit.myInfo.setHeadThumb(patientJson.getString("headThumb"));
                                // Sex codes map 1 to 男, 2 to 女 and anything else, such as 0, to
                                // 未知.
                                if (patientJson.getInt("sex") == 1) {
                                    AppToolKit.myInfo.setSex("男");
                                } else if (patientJson.getInt("sex") == 2) {
                                    AppToolKit.myInfo.setSex("女");
                                } else {
                                    AppToolKit.myInfo.setSex("未知");
                                }
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                // Same length test as at startup: a 36-character token with an 11-digit mobile
                // passes, while the empty strings set on failure lead to login.
                if (AppToolKit.token.length() >= 36 && AppToolKit.mobile.length() >= 11) {
                    intent.setClass(getApplicationContext(), InformationActivity.class);
                } else {
                    intent.setClass(getApplicationContext(), LoginActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (JSONException e) {
                // get, getInt and getString also throw on missing keys, so a reply lacking status
                // or a patient field lands here, and fields assigned before the missing one stay
                // set.
                e.printStackTrace();
                // 回复无法解析：回到登录界面，保存的登录留待下次启动
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    };
    // 初始化用户信息
    private Runnable initRunnable = new Runnable() {
        public void run() {
            // Runs on its own thread, so the request stays off the thread that owns mHandler.
            URLServer server = new URLServer(mHandler);
            server.initUser(AppToolKit.token, AppToolKit.mobile);
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // isExit is set by the exit dialog in BaseMenuActivity, which restarts this activity; the
        // activity then finishes and the process ends instead of loading.
        if (AppToolKit.isExit) {
            finish();
            System.exit(0);
        }
        PushManager.getInstance().initialize(this.getApplicationContext());

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    // Stored in AppToolKit before any request starts, so the reply handler can
                    // clear the login through the same preferences.
                    AppToolKit.sharedPrefer = getPreferences(MODE_PRIVATE);
                    AppToolKit.token = AppToolKit.sharedPrefer.getString("KEY_TOKEN", "");
                    AppToolKit.mobile = AppToolKit.sharedPrefer.getString("KEY_MOBILE", "");
                    // A token under 36 characters or a mobile under 11 means no usable saved
                    // login, so no server check is made.
                    if (AppToolKit.token.length() < 36 || AppToolKit.mobile.length() < 11) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        new Thread(initRunnable).start();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs about 100 ms later; with the 3000 ms sleep, the next step starts a little over
        // three seconds after onCreate.
        handler.postDelayed(runnable, 100);
    }
}
