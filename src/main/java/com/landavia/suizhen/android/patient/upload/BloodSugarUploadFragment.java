/*
 * Collects one blood sugar reading with its date, time, meal stage and optional insulin, oral
 * drug, food, sport and blood pressure extras, then uploads it. The reading is typed by hand or
 * taken from a glucose meter. The meter path starts MirelorDeviceTest with
 * iMeasureDataResultCallback, which stores values in fields and posts mDeviceRunnable so the
 * progress dialog and the input field change on the handler's thread. Selector activities are
 * started with request codes 1 to 7, and onActivityResult writes their results into the labels and
 * lists. The submit button validates the form and runs runnable on a new thread, which calls
 * URLServer.addBloodSugar with mHandler. mHandler shows the reply and, on code "0", resets the
 * form and posts an EventBus event.
 */
package com.landavia.suizhen.android.patient.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirelor.MirelorDevTestDef.IMeasureDataResultCallback;
import com.mirelor.exttestlib.MirelorDeviceTest;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseFragment;
import com.landavia.suizhen.android.patient.common.AntidiabeticDrugsActivity;
import com.landavia.suizhen.android.patient.common.BloodPressureActivity;
import com.landavia.suizhen.android.patient.common.DateSelectorActivity;
import com.landavia.suizhen.android.patient.common.FoodSelectorActivity;
import com.landavia.suizhen.android.patient.common.InsulinSelectorActivity;
import com.landavia.suizhen.android.patient.common.SportSelectorActivity;
import com.landavia.suizhen.android.patient.common.TimeSelectorActivity;
import com.landavia.suizhen.android.patient.entity.LittleDataUnit;
import com.landavia.suizhen.android.patient.service.URLServer;
import com.landavia.suizhen.android.patient.utils.CommonUtil;
import com.landavia.suizhen.android.patient.utils.KeyboardUtil;
import com.landavia.suizhen.android.patient.widget.ActionSheetDialog;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarUploadFragment extends BaseFragment {

    private Button btnEnter;

    private EditText txtBloodSugarValue;// 血糖值

    private TextView txtCurrentDate;// 当前日期显示

    private TextView txtCurrentTime;// 当前时间显示

    private TextView txtTestStage;// 阶段显示

    private TextView txtAddInsulin;// 选择胰岛素显示

    private TextView txtAddDrug;// 选择口服药显示

    private TextView txtAddFood;// 选择食物显示

    private TextView txtSportCount;// 选择运动显示

    private TextView txtSbpPress;// 收缩压显示

    private TextView txtDbpPress;// 舒张压显示

    /**
     * Set true whenever an extra is picked, and set false when the insulin or drug selector
     * returns an empty list, so it reflects the last extra result handled.
     */
    private boolean hasExtraData;// 额外数据标识

    /**
     * The insulin and drug lists are replaced wholesale by their selector's result and passed back
     * to it as the current selection; the food and sport lists instead grow by one entry per
     * selector result until a successful upload resets them.
     */
    private ArrayList<LittleDataUnit> insulinList = new ArrayList<LittleDataUnit>();// 胰岛素list

    private ArrayList<LittleDataUnit> drugList = new ArrayList<LittleDataUnit>();// 口服药list

    private ArrayList<LittleDataUnit> foodList = new ArrayList<LittleDataUnit>();// 食物list

    private ArrayList<LittleDataUnit> sportList = new ArrayList<LittleDataUnit>();// 运动list

    private Dialog mDialog;

    /**
     * Index into the stages array of the stage dialog, 0 to 7, sent to the server as this number;
     * 0 is also the value after a reset.
     */
    private int timeStages = 0;

    /**
     * Created in initProgress, shown when the meter is chosen, its message updated by
     * mDeviceRunnable, and dismissed only on state 8 or left by a user cancel.
     */
    ProgressDialog mProgress;

    /**
     * Static, so one meter session object is shared by every instance of this fragment in the
     * process and outlives a single fragment; it is created lazily on first meter use.
     */
    private static MirelorDeviceTest mDeviceTest;

    /**
     * mTestResult, mTime and mDeviceSN are written by onSuccess; mState and mCountDown by
     * onMeasuring, then read by mDeviceRunnable.
     */
    private float mTestResult;

    private Calendar mTime;

    private String mDeviceSN;

    private int mState;

    private int mCountDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_upload_bloodsugar, container, false);
        return layout;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after the view exists, so every getView().findViewById below has a layout to
        // search.
        super.onActivityCreated(savedInstanceState);

        // 找到血糖输入框
        txtBloodSugarValue = (EditText) getView().findViewById(R.id.txtBloodSugarValue);
      //输入框添加限制
        txtBloodSugarValue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(1)});
        // Must run before the input-method sheet can be used, because the meter item shows
        // mProgress.
        initProgress();
        ((ViewGroup) txtBloodSugarValue.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //显示血糖数据输入的方式
                new ActionSheetDialog(getActivity())
                        .setTitle("请选择血糖输入方式")
                        .setCancelTvColor(Color.parseColor("#333333"))
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("手动输入", new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Queued on the view so focus and the keyboard are requested after
                                // the current click handling finishes, not during it.
                                txtBloodSugarValue.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        txtBloodSugarValue.setFocusableInTouchMode(true);
                                        txtBloodSugarValue.requestFocus();
                                        KeyboardUtil.show(getActivity());
                                    }
                                });
                            }
                        })
                        .addSheetItem("连接血糖仪检测", new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                //自动获取血糖数据
                                if (mProgress != null && !mProgress.isShowing()) {
                                    mProgress.show();
                                }
                                // Reuses the static instance if present; startTest is called on
                                // each tap, with the same callback object each time.
                                if (mDeviceTest == null) {
                                    mDeviceTest = new MirelorDeviceTest(AppToolKit.getInstance());
                                }
                                mDeviceTest.startTest(iMeasureDataResultCallback);
                            }
                        }).show();

            }
        });

        // 找到日期控制栏并显示当天日期
        txtCurrentDate = (TextView) getView().findViewById(R.id.txtCurrentDate);
        // 找到时间控制栏并显示当前时间
        txtCurrentTime = (TextView) getView().findViewById(R.id.txtCurrentTime);
        // These two formats must match those used when the form is reset after a successful
        // upload, since the shown text is what gets sent.
        DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date currentDate = new Date();
        txtCurrentDate.setText(dateFormat.format(currentDate));
        txtCurrentTime.setText(timeFormat.format(currentDate));


        // Request codes 1 to 7 started here select the matching case in onActivityResult.
        txtCurrentDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), DateSelectorActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        txtCurrentTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), TimeSelectorActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        // 找到采集时间段编辑框
        txtTestStage = (TextView) getView().findViewById(R.id.txtTestStage);

        ((ViewGroup) txtTestStage.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle("请选择数据采集时间段");
                // The order of this array defines the number sent as timeStages: picking "午餐后"
                // stores 3. Reordering it changes what the server receives.
                final String[] stages = {
                        "空腹",
                        "早餐后",
                        "午餐前",
                        "午餐后",
                        "晚餐前",
                        "晚餐后",
                        "睡前",
                        "随机"
                };
                builder.setItems(stages, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        txtTestStage.setText(stages[which]);
                        timeStages = which;
                    }
                });
                builder.show();

            }
        });

        // 找到胰岛素ViewGroup，显示胰岛素Editext
        txtAddInsulin = (TextView) getView().findViewById(R.id.txtAddInsulin);
        ((ViewGroup) txtAddInsulin.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), InsulinSelectorActivity.class);
                // The current selection is handed to the selector, and its result replaces
                // insulinList in case 3.
                intent.putExtra("selected_datas", insulinList);
                startActivityForResult(intent, 3);
            }
        });

        // 找到口服药ViewGroup，显示口服药输入框
        txtAddDrug = (TextView) getView().findViewById(R.id.txtAddDrug);
        ((ViewGroup) txtAddDrug.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same pattern as insulin: the drug selection is passed in and replaced by the
                // returned list in case 6.
                Intent intent = new Intent(getActivity(), AntidiabeticDrugsActivity.class);
                intent.putExtra("selected_datas", drugList);
                startActivityForResult(intent, 6);
            }
        });

        // 找到食谱ViewGroup，显示食谱输入框
        txtAddFood = (TextView) getView().findViewById(R.id.txtAddFood);
        ((ViewGroup) txtAddFood.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No current data is passed here; each result from this selector adds one more
                // item to foodList.
                Intent intent = new Intent(getActivity(), FoodSelectorActivity.class);
                startActivityForResult(intent, 4);
            }
        });

        // 找到运动ViewGroup，显示运动输入框
        txtSportCount = (TextView) getView().findViewById(R.id.txtSportCount);
        ((ViewGroup) txtSportCount.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SportSelectorActivity.class);
                startActivityForResult(intent, 5);
            }
        });


        //添加收缩压舒张压
        txtSbpPress = (TextView) getView().findViewById(R.id.txtBloodPress);
        ((ViewGroup) txtSbpPress.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result of this activity comes back as int extras and is written as labeled
                // text in case 7, which runnable later parses by length.
                Intent intent = new Intent(getActivity(), BloodPressureActivity.class);
                startActivityForResult(intent, 7);
            }
        });
        txtDbpPress = (TextView) getView().findViewById(R.id.tv_pressureDbp);

        // 找到提交数据按钮
        btnEnter = (Button) getView().findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The doctor check runs before any value check; a blank id or "-1" both count as
                // no doctor.
                if (AppToolKit.doctorId.trim().equals("") || AppToolKit.doctorId.trim().equals("-1")) {

                    Toast.makeText(getActivity(), "请添加医生", Toast.LENGTH_LONG).show();
                } else {
                    // Checks run in order and only the first failure is shown: empty, not numeric,
                    // above 80, then CommonUtil.isNormalValue. isNumeric comes first, so
                    // parseFloat only sees text it accepted. For example "85" fails the 80 limit.
                    if (txtBloodSugarValue.getText().toString().trim().equals("")) {

                        Toast.makeText(getActivity(), "请输入血糖值", Toast.LENGTH_LONG).show();
                    } else if (!CommonUtil.isNumeric(txtBloodSugarValue.getText().toString().trim())
                            || Float.parseFloat(txtBloodSugarValue.getText().toString().trim()) > 80 || !CommonUtil.isNormalValue(txtBloodSugarValue.getText().toString().trim())){
                        Toast.makeText(getActivity(), "血糖值须为正确数值", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(txtCurrentDate.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "请选择日期", Toast.LENGTH_LONG).show();
                    } else if (TextUtils.isEmpty(txtCurrentTime.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "请选择时间", Toast.LENGTH_LONG).show();
                    } else {
                        // 启动多线程来执行网络操作
                        mThread = new Thread(runnable);
                        //启动新线程
                        mThread.start();
                    }
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // On Activity.RESULT_CANCELED data may be null and none of the cases below runs.
        if (resultCode == Activity.RESULT_CANCELED) {
            // user canceled back pressed
        } else {

            // Each case reads the extras its selector returns; the request codes match those
            // passed to startActivityForResult.
            switch (requestCode) {

                // 获取日期设置
                case 1:
                    // The text is stored as returned and sent verbatim by runnable, so its format
                    // is whatever the date selector produces.
                    txtCurrentDate.setText(data.getStringExtra("date"));
                    txtCurrentDate.setTextColor(getResources().getColor(R.color.sysgray));
                    break;

                // 获取时间设置
                case 2:
                    txtCurrentTime.setText(data.getStringExtra("time"));
                    txtCurrentTime.setTextColor(getResources().getColor(R.color.sysgray));
                    break;

                // 获取胰岛素
                case 3:

                    ArrayList<LittleDataUnit> insulinDatas = (ArrayList<LittleDataUnit>) data
                            .getSerializableExtra("selected_datas");
                    // The returned list, even if null or empty, replaces the one held, so the
                    // selector's answer is the full selection and not an addition.
                    insulinList = insulinDatas;
                    if (insulinDatas == null || insulinDatas.size() == 0) {

                        hasExtraData = false;
                        txtAddInsulin.setText("");
                    } else {

                        StringBuffer insulinBuffer = new StringBuffer();
                        for (int i = 0; i < insulinDatas.size(); i++) {
                            LittleDataUnit dataUnit = insulinDatas.get(i);
                            // Each unit adds "name value ", e.g. units ("A","4") and ("B","6")
                            // give "A 4 B 6 ".
                            insulinBuffer.append(dataUnit.getName() + " " + dataUnit.getValue() + " ");
                        }
                        txtAddInsulin.setText(insulinBuffer);
                        hasExtraData = true;
                    }
                    break;

                // 获取食物
                case 4:

                    // The label shows only the latest pick, while foodList keeps every pick since
                    // the last successful upload; an extra missing from the result shows as
                    // "null".
                    txtAddFood.setText(data.getStringExtra("food") + ":" + data.getStringExtra("foodNumber") + "千卡");
                    txtAddFood.setTextColor(getResources().getColor(R.color.sysgray));
                    LittleDataUnit foodUnit = new LittleDataUnit();
                    foodUnit.setName(data.getStringExtra("food"));
                    foodUnit.setValue(data.getStringExtra("foodNumber"));
                    foodList.add(foodUnit);
                    hasExtraData = true;
                    break;

                // 获取运动
                case 5:

                    // Same as food: the label shows the newest sport, and sportList accumulates
                    // every pick.
                    txtSportCount.setText(data.getStringExtra("sport") + ":" + data.getStringExtra("sportNumber")
                            + "分钟");
                    txtSportCount.setTextColor(getResources().getColor(R.color.sysgray));
                    LittleDataUnit sportUnit = new LittleDataUnit();
                    sportUnit.setName(data.getStringExtra("sport"));
                    sportUnit.setValue(data.getStringExtra("sportNumber"));
                    sportList.add(sportUnit);
                    hasExtraData = true;
                    break;

                // 获取口服药
                case 6:

                    ArrayList<LittleDataUnit> drugDatas = (ArrayList<LittleDataUnit>) data
                            .getSerializableExtra("selected_datas");
                    drugList = drugDatas;
                    if (drugDatas == null || drugDatas.size() == 0) {

                        hasExtraData = false;
                        txtAddDrug.setText("");
                    } else {

                        StringBuffer drugBuffer = new StringBuffer();
                        for (int i = 0; i < drugDatas.size(); i++) {
                            LittleDataUnit dataUnit = drugDatas.get(i);
                            drugBuffer.append(dataUnit.getName() + " " + dataUnit.getValue() + " ");
                        }
                        txtAddDrug.setText(drugBuffer);
                        hasExtraData = true;
                    }
                    break;

                case 7:
                    // The label "收缩压：" is four characters; runnable extracts the number by total
                    // text length, so changing this label or unit breaks that parsing. A missing
                    // extra gives 0, shown as "收缩压：0mmHg".
                    txtSbpPress.setText("收缩压：" + data.getIntExtra("systolic",0) + "mmHg");
                    txtDbpPress.setText("舒张压："+data.getIntExtra("diastolic",0) + "mmHg");
                    txtSbpPress.setTextColor(getResources().getColor(R.color.sysgray));
                    hasExtraData = true;
                    break;

            }

        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so replies from
     * the network thread run there and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Only what 0 is handled; other message codes are dropped.
            switch (msg.what) {

                case 0:
                    execute(msg);
                    break;
                default:
                    break;

            }

        }


        private void execute(Message msg) {
            // 页面已离开（Fragment已脱离Activity）时不再处理回复
            if (getActivity() == null) {
                return;
            }
            try {
                // msg.obj is parsed as JSON; get throws JSONException if "message" or "code" is
                // missing, which is caught below, so no toast appears then. The message toast is
                // shown for failures as well as successes.
                JSONObject msgJson = new JSONObject(msg.obj.toString());
                Toast.makeText(getActivity(), msgJson.get("message").toString(), Toast.LENGTH_LONG)
                        .show();
                // Only code "0" resets the form, the insulin, drug, food and sport lists and
                // timeStages included, so the next reading goes without the last one's extras.
                if (msgJson.get("code").toString().equals("0")) {
                    txtBloodSugarValue.setText("");
                    insulinList = new ArrayList<LittleDataUnit>();
                    drugList = new ArrayList<LittleDataUnit>();
                    foodList = new ArrayList<LittleDataUnit>();
                    sportList = new ArrayList<LittleDataUnit>();
                    timeStages = 0;
                    // The diastolic text is emptied, so runnable's length check yields "" for it
                    // on the next upload.
                    txtDbpPress.setText("");
                    DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                    DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    Date currentDate = new Date();
                    txtCurrentDate.setText(dateFormat.format(currentDate));
                    txtCurrentTime.setText(timeFormat.format(currentDate));

                    // The labels go back to their resource hints; the lists were renewed above, so
                    // the next selector results start from empty.
                    txtTestStage.setText(getResources().getString(R.string.hint_timeStagePicker));

                    txtAddInsulin.setText(getResources().getString(R.string.insulinPicker));

                    txtAddDrug.setText(R.string.addDrug);

                    txtAddFood.setText(getResources().getString(R.string.foodPicker));

                    txtSportCount.setText(getResources().getString(R.string.sportPicker));

                    txtSbpPress.setText(R.string.bloodpress);

                    // A bare Object is posted on the default bus, so it reaches only subscribers
                    // whose event type accepts Object.
                    EventBus.getDefault().post(new Object());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };



    /**
     * Runs on the thread started by the submit button; the view texts are read here, at run time,
     * not at click time.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            URLServer server = new URLServer(mHandler);
            String resSbp = "";
            String sbp = txtSbpPress.getText().toString().trim();
            // txtSbpPress holds the text built for the "systolic" extra: a 4-character label,
            // then the number, then "mmHg". So "收缩压：80mmHg" has 10 characters and yields "80", and
            // "收缩压：120mmHg" has 11 and yields "120". Any other length, such as a 1-digit value or
            // the reset hint text, sends "".
            if(sbp.length() == 10){
                resSbp = sbp.substring(4,6);
            }else if(sbp.length() == 11){
                resSbp = sbp.substring(4,7);
            }

            String resDbp = "";
            String dbp = txtDbpPress.getText().toString().trim();
            // txtDbpPress is read the same way. It holds the "diastolic" extra with a 4-character
            // label, so 10 characters mean a 2-digit value and 11 mean a 3-digit one. A cleared
            // field sends "".
            if(dbp.length() == 10){
                resDbp = dbp.substring(4,6);
            }else if(dbp.length() == 11){
                resDbp = dbp.substring(4,7);
            }
            // Logs the stage index under the tag "msg" before sending.
            Log.d("msg", timeStages+"=timeStages");
            // Sends the date and time texts as shown, the stage index, the parsed reading, all
            // four lists and the two pressure strings; URLServer reports the reply through
            // mHandler.
            server.addBloodSugar(AppToolKit.token, AppToolKit.doctorId,  AppToolKit.myInfo.getId(),txtCurrentDate.getText().toString(),
                    txtCurrentTime.getText().toString(), timeStages, Float.parseFloat(txtBloodSugarValue.getText().toString()), insulinList,
                    drugList, foodList, sportList,resSbp,resDbp);

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 离开页面时停止血糖仪检测，之后的状态不再更新本页面
        if (mDeviceTest != null) {
            // Stops the shared static instance, which also affects any other fragment using it.
            mDeviceTest.stopTest();
        }
        // Removes a pending state update so mDeviceRunnable does not touch this fragment's views
        // after it is destroyed.
        mDeviceHandler.removeCallbacks(mDeviceRunnable);
    }

    /**
     * Builds the meter dialog once per activity creation; it needs getActivity(), so it cannot run
     * before the fragment is attached.
     */
    private void initProgress() {
        mProgress = new ProgressDialog(getActivity());
        // With outside touches ignored, only the back key cancels the dialog, and that cancel
        // stops the meter test.
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请连接血糖仪");
        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mDeviceTest != null) {
                    mDeviceTest.stopTest();
                }
            }
        });
    }

    // 限制输入为数字，小数点后最多保留指定位数
    class DecimalDigitsInputFilter implements InputFilter {

        private final Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsAfterZero) {
            // With digitsAfterZero 1 the pattern is [0-9]+(\.[0-9]{0,1})?: "12", "12." and "12.3"
            // pass; "12.34", ".5" and "" fail.
            mPattern = Pattern.compile(String.format("[0-9]+(\\.[0-9]{0,%d})?", digitsAfterZero));
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" replaces the incoming text with nothing, which rejects the edit; null
            // keeps it unchanged. A deletion whose result fails still goes through, because its
            // incoming text is already "".
            Matcher matcher = mPattern.matcher(createResultString(source, start, end, dest, dstart, dend));
            if (!matcher.matches())
                return "";
            return null;
        }

        /**
         * 创建结果字符串
         *
         * @param source 光标位置上新输入的字符串
         * @param start  source的开始位置
         * @param end    source的结束位置，不包括
         * @param dest   已输入的字符串
         * @param dstart dest的开始位置
         * @param dend   dest的结束位置，不包括
         * @return 结果字符串
         */
        private String createResultString(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Joins the text before the cursor, the new characters and the text after the replaced
            // range. E.g. dest "12.", dstart = dend = 3, source "4" gives "12.4"; then typing "5"
            // gives "12.45", which is rejected.
            String sourceString = source.toString();
            String destString = dest.toString();
            // 创建结果字符串
            StringBuilder resultBuilder = new StringBuilder();
            // 将光标位置之前的字符串放入
            resultBuilder.append(destString.substring(0, dstart));
            // 将新输入的字符串放入
            resultBuilder.append(sourceString.substring(start, end));
            // 将光标位置之后的字符串放入
            resultBuilder.append(destString.substring(dend));

            return resultBuilder.toString();
        }

    }

    /**
     * The callback only stores values in fields; all view work is done by mDeviceRunnable on the
     * handler's thread.
     */
    IMeasureDataResultCallback iMeasureDataResultCallback = new IMeasureDataResultCallback() {
        @Override
        public void onSuccess(SparseArray result) {
            // 1: 血糖值, 2: 测量时间, 3: 设备序列号
            mTestResult = (Float) result.get(1);
            mTime = (Calendar) result.get(2);
            mDeviceSN = (String) result.get(3);
        }

        @Override
        public void onMeasuring(int state, int countDown) {

            mState = state;
            mCountDown = countDown;
            // Values pass through fields, so if several updates arrive before the runnable runs,
            // each run shows the latest state and countdown, not the one that caused its post.
            mDeviceHandler.post(mDeviceRunnable);
        }
    };

    /**
     * Handler() binds to the looper of the thread that creates the fragment; posts from the meter
     * callback run there.
     */
    private Handler mDeviceHandler = new Handler();

    /**
     * Copy of the last state handled by mDeviceRunnable.
     */
    private int mMirelorState = 0;

    Runnable mDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            mMirelorState = mState;

            String msg = null;
            // Each state number the meter reports maps to a string resource shown in the progress
            // dialog; a state outside 0 to 17 leaves msg null.
            switch (mState) {
                case 0:
                    msg = getString(R.string.not_insert);
                    break;
                case 1:
                    msg = getString(R.string.communicating);
                    break;
                case 2:
                    msg = getString(R.string.recognizing);
                    break;
                case 3:
                    msg = getString(R.string.recognized);
                    break;
                case 4:
                    msg = getString(R.string.strips_inserted);
                    break;
                case 5:
                    msg = getString(R.string.strips_used);
                    break;
                case 6:
                    msg = getString(R.string.strips_removed);
                    break;
                case 7:
                    // The count_down resource is a format string filled with the remaining count
                    // from onMeasuring.
                    msg = String.format(getString(R.string.count_down), mCountDown);
                    break;
                case 8:
                    // 检测完成，显示结果
                    mDeviceTest.stopTest();
                    // setText passes through the one-decimal input filter, so the text form of
                    // mTestResult shows only if it has at most one digit after the point, as "5.6"
                    // does; otherwise the field is left empty.
                    txtBloodSugarValue.setText(String.valueOf(mTestResult));
                    // Only state 8 dismisses the dialog; error states such as 10 or 16 change its
                    // message and leave it open until the user cancels.
                    mProgress.dismiss();
                    break;
                case 9:
                    msg = getString(R.string.device_sleep);
                    break;
                case 10:
                    msg = getString(R.string.device_low_power);
                    break;
                case 11:
                    msg = getString(R.string.device_non_cal);
                    break;
                case 12:
                    msg = getString(R.string.device_low_temp);
                    break;
                case 13:
                    msg = getString(R.string.device_high_temp);
                    break;
                case 14:
                    msg = getString(R.string.play_audio_failed);
                    break;
                case 15:
                    msg = getString(R.string.record_audio_failed);
                    break;
                case 16:
                    msg = getString(R.string.recognize_failed);
                    break;
                case 17:
                    msg = getString(R.string.device_no_act);
                    break;
                default:
                    break;
            }
            // States 8 and default leave msg null, so the message is set to null then.
            mProgress.setMessage(msg);
        }
    };
}
