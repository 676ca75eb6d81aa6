/*
 * Shows a patient's treatment history as a vertical timeline of visit rows. Each resume, and each
 * event delivered to onEventMainThread, starts a background thread that asks URLServer for the
 * course data, with mHandler as the reply target. On the main thread, the handler empties the
 * activity's patientCourseContainer and rebuilds it from the JSON reply. Each visit becomes a
 * horizontal row from getMedicalItemLayout: a date column, a dot-and-line marker, and a content
 * column with the description and thumbnail groups. getMedicalDetailMap sorts image entries by
 * type, and createMedicalItemLayout wraps the thumbnails into rows sized from the screen width.
 */
package com.landavia.suizhen.android.patient.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseFragment;
import com.landavia.suizhen.android.patient.common.ImageViewActivity;
import com.landavia.suizhen.android.patient.entity.MedicalItem;
import com.landavia.suizhen.android.patient.manager.ImageLoaderManager;
import com.landavia.suizhen.android.patient.service.URLServer;
import com.landavia.suizhen.android.patient.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseCaseDataFragment extends BaseFragment {

    /**
     * Side length in dp of each thumbnail; createMedicalItemLayout adds 10 to it as the horizontal
     * slot per image when working out how many fit in a row.
     */
    private static final int WIDTH_IMAGE_ITEM = 60;
    /**
     * Width in dp of the left date column; it is also subtracted from the screen width to get the
     * space left for thumbnails.
     */
    private static final int WIDTH_DIAGNOSIS = 80;
    /**
     * Extra dp taken off the screen width, together with WIDTH_DIAGNOSIS, before thumbnail rows
     * are sized.
     */
    private static final int WIDTH_PROCESS_GAP = 5;
    private String tag_log;

    public DiseaseCaseDataFragment(){}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Only inflates the layout; the handler fills it later, through a container found via the
        // activity.
        View layout = inflater.inflate(R.layout.fragment_data_diseasecase, container,false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        // A new thread is started on every resume, so the list reloads each time the page comes
        // back into view; the request runs off the main thread and answers through mHandler.
        mThread=new Thread(runnable);
        mThread.start();
    }

    /**
     * The handler is created with the fragment, so execute rebuilds views on the main thread. Only
     * messages with what 0 are handled; others are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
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
            // The container is found through the activity, not the fragment's own view. It is
            // emptied first, so a repeated load replaces the rows rather than appending to them.
            LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.patientCourseContainer);
            layout.removeAllViews();
            try {
                JSONObject msgJson = new JSONObject(msg.obj.toString());
                // A "code" of "0" marks success; any other value shows the reply's "message" as a
                // long toast and leaves the container empty.
                if(msgJson.get("code").toString().equals("0")){
                    JSONObject resultJson = new JSONObject(msgJson.get("result").toString());

                    JSONArray medicalList = new JSONArray(resultJson.getString("medicalList"));
                    for(int i=0; i<medicalList.length(); i++) {
                        // Reads the array from the end, so the last entry in the reply is shown at
                        // the top; with three entries the order is index 2, 1, 0.
                        JSONObject json = medicalList.getJSONObject((medicalList.length()-1)-i);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.addView(getMedicalItemLayout(getActivity(), json), params);
                    }

                } else {
                    Toast.makeText(getActivity(), msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed reply stops the loop where it fails, keeping any rows already added
                // and logging the stack trace.
                e.printStackTrace();
            }
        }

    };


    @Override
    public void onEventMainThread(Object object) {
            mThread=new Thread(runnable);
            mThread.start();
    }

    private Runnable runnable=new Runnable(){
        public void run() {
            // Passing mHandler lets the server code send its reply back to the main thread; the
            // token and current patient id come from the shared AppToolKit state.
            URLServer server=new URLServer(mHandler);
            server.getPatientCourse(AppToolKit.token,AppToolKit.myInfo.getId());
        }
    };


    //打印列表中每个日期的日字段
    private  void sortList(List<String> temp){
        for (int i=0;i<temp.size();i++)
        {
            // Takes the characters at index 8 and 9, the day part of a "yyyy-MM-dd" style string;
            // a string shorter than 10 characters throws StringIndexOutOfBoundsException.
            String temp_str = temp.get(i).substring(8,10);
            Log.d(tag_log, "look here:" + temp_str);
        }
    }

    /**
     * 创建就医记录布局
     * @param context
     * @param jsonObject
     * @return
     * @throws JSONException
     */
    private LinearLayout getMedicalItemLayout(Context context, JSONObject jsonObject) throws JSONException{
        // The row has three horizontal parts in this order: a date column WIDTH_DIAGNOSIS dp wide,
        // a 10 dp timeline column, and a content column that takes the rest.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(context.getResources().getColor(R.color.white));
        String treatTime = "";
        if(jsonObject.has("treatTime")){
            // Keeps only the text before the first comma, so "a,b" gives "a", and a value with no
            // comma is kept whole; when the key is absent the date label stays empty.
            treatTime = jsonObject.getString("treatTime").split(",")[0];
            Log.d("jieDe", "check date:" + jsonObject.toString());
        }

        // 就诊记录标题
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        // The same params, fixed at WIDTH_DIAGNOSIS dp, serve both text views and the column
        // itself; the text is right-aligned with 20 px of right padding so it sits against the
        // timeline.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutUtil.dip2px(context,WIDTH_DIAGNOSIS),LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView titleView = new TextView(context);
        titleView.setHeight(LayoutUtil.dip2px(context,20));
        titleView.setText(R.string.treatment);
        titleView.setTextColor(context.getResources().getColor(R.color.sysblue));
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.END);
        titleView.setPadding(0, 0, 20,0);
        titleLayout.addView(titleView,params);

        // 就诊日期
        TextView dateView = new TextView(context);
        dateView.setHeight(LayoutUtil.dip2px(context, 20));
        dateView.setText(treatTime);
        dateView.setTextColor(context.getResources().getColor(R.color.sysgray));
        dateView.setTextSize(12);
        dateView.setGravity(Gravity.END);
        dateView.setPadding(0, 0, 20, 0);
        titleLayout.addView(dateView, params);
        layout.addView(titleLayout, params);

        // 处理流程
        RelativeLayout processLayout = new RelativeLayout(context);
        processLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // 垂直分割线
        View borderView = new View(context);
        borderView.setBackgroundColor(getResources().getColor(R.color.sysgray));
        // A 1 dp line spans the full row height, centred in the timeline column, so consecutive
        // rows join into one continuous line.
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutUtil.dip2px(context, 1),RelativeLayout.LayoutParams.MATCH_PARENT);
        lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        processLayout.addView(borderView, lineParams);

        // 水平小圆点图片
        ImageView imgProcess = new ImageView(context);
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(LayoutUtil.dip2px(context, 10),LayoutUtil.dip2px(context,10));
        // The dot's top margin is 30 pixels, not dp, so its offset from the row top varies with
        // screen density.
        borderParams.setMargins(0, 30, 0, 0);
        borderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgProcess.setImageResource(R.drawable.dot_solid_blue);
        processLayout.addView(imgProcess, borderParams);

        // 处理流程
        RelativeLayout.LayoutParams processParams = new RelativeLayout.LayoutParams(LayoutUtil.dip2px(context, 10),LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(processLayout, processParams);

        // 布局
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setPadding(20,0,0,0);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // 描述
        if(jsonObject.has("description")){
            // Description and image groups are each optional; a visit with neither key gets an
            // empty content column.
            contentLayout.addView(getDescriptionLayout(context, jsonObject.getString("description")));
        }

        // 病历记录
        if(jsonObject.has("medicalDetailList")){
            // Index 0, 1 and 2 of the returned array hold case images, lab sheets and
            // prescriptions; getMedicalDetailLayout reads only these three.
            List<?>[] medicalDetailArray = getMedicalDetailMap(jsonObject.getJSONArray("medicalDetailList"));
            contentLayout.addView(getMedicalDetailLayout(context, medicalDetailArray));
        }

        LinearLayout.LayoutParams paramLayout  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(contentLayout, paramLayout);
        return layout;
    }

    /**
     * 创建病历描述布局
     * @param context
     * @return
     */
    private LinearLayout getDescriptionLayout(Context context, String description){
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setBackgroundColor(context.getResources().getColor(R.color.white));

        // 病情描述标签
        TextView labelView = new TextView(context);
        labelView.setText(context.getResources().getString(R.string.patientDesc));
        labelView.setTextColor(0xff666666);
        layout.addView(labelView,params);

        // 病情描述
        TextView titleView = new TextView(context);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setText(description);
        layout.addView(titleView,params);
        return layout;
    }

    /**
     * 获取病历数据Map
     * @param jsonArray
     * @return
     * @throws JSONException
     */
    private List<?>[] getMedicalDetailMap(JSONArray jsonArray) throws JSONException{
        // The array has seven slots, but only the first three are filled; slots 3 to 6 stay null.
        List<MedicalItem>[] array = new ArrayList[7];
        List<MedicalItem> diseaseCaseList = new ArrayList<MedicalItem>();
        List<MedicalItem> labSheetList = new ArrayList<MedicalItem>();
        List<MedicalItem> recipeList = new ArrayList<MedicalItem>();
        Log.v("######look", jsonArray.toString());
        for(int i=0; i< jsonArray.length(); i++){
            // Each element is re-parsed from its string form. A missing "id", "path" or "type"
            // throws JSONException, which propagates to execute and stops the rest of the visit
            // list.
            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
            MedicalItem item = new MedicalItem();
            item.setId(jsonObject.getString("id"));
            item.setPath(jsonObject.getString("path"));
            item.setDescription("");
            switch (jsonObject.getInt("type")){
            // 0表示病例图片，1表示化验单，2表示处方
            case 0:
                diseaseCaseList.add(item);
                break;
            case 1:
                labSheetList.add(item);
                break;
            case 2:
                recipeList.add(item);
                break;
            // Items of any other type are dropped and never displayed.
            default:
                break;
            }
        }
        array[0] = diseaseCaseList;
        array[1] = labSheetList;
        array[2] = recipeList;
        return array;
    }

    /**
     * 创建病历记录布局
     * @param context
     * @return
     * @throws JSONException
     */
    private LinearLayout getMedicalDetailLayout(Context context, List<?>[] array) throws JSONException{
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params0  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setBackgroundColor(context.getResources().getColor(R.color.white));

        // 获取屏幕宽度
        WindowManager winManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        winManager.getDefaultDisplay().getMetrics(displayMetrics);
        // The screen width in dp, minus the date column and the gap, gives the space for
        // thumbnails; a 360 dp wide screen yields 360 - 80 - 5 = 275 dp.
        int recordWidth = LayoutUtil.px2dip(getActivity(), displayMetrics.widthPixels) - WIDTH_DIAGNOSIS - WIDTH_PROCESS_GAP;
        // 病历记录
        if(array[0].size() > 0){
            layout.addView(createMedicalItemLayout(context, array[0], getResources().getText(R.string.diseaseCase).toString(), recordWidth), params0);
        }
        // 化验单
        if(array[1].size() > 0){
            layout.addView(createMedicalItemLayout(context, array[1], getResources().getText(R.string.labSheet).toString(), recordWidth), params0);
        }
        // 处方笺
        if(array[2].size() > 0){
            layout.addView(createMedicalItemLayout(context, array[2], getResources().getText(R.string.recipe).toString(), recordWidth), params0);
        }
        return layout;
    }

    /**
     * 创建就诊记录图片展示区域
     * @param context
     * @param medicalItemList
     * @param title
     * @return
     */
    private LinearLayout createMedicalItemLayout(Context context, List<?> medicalItemList, String title, final int contentWidth){
        LinearLayout itemLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params0  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setLayoutParams(params0);
        LinearLayout.LayoutParams params1  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        // 标题
        LinearLayout titleLayout = new LinearLayout(context);
        TextView titleView = new TextView(context);
        titleView.setTextColor(0xff666666);
        titleView.setText(title);
        titleLayout.addView(titleView);
        itemLayout.addView(titleLayout, params1);

        // 图片展示
        LinearLayout imagesLayout = new LinearLayout(context);
        imagesLayout.setOrientation(LinearLayout.VERTICAL);
        // Slots per row are the content width divided by 70 dp (a 60 dp image plus 10), rounded
        // down: 275 dp gives 3 per row, so 7 images become rows of 3, 3 and 1.
        final int itemPerRowCount = (int) Math.floor(contentWidth / (float) (WIDTH_IMAGE_ITEM + 10));
        // rowCount only guards the inner loop, and callers pass non-empty lists, so it is at least
        // 1. If itemPerRowCount is 0, the float division gives infinity, which the cast turns into
        // Integer.MAX_VALUE, and every image gets its own row because any child count is at least
        // 0.
        int rowCount = (int) Math.ceil(medicalItemList.size() / (float)itemPerRowCount);
        LinearLayout currentRowLayout = null;
        for(int j = 0; j < medicalItemList.size(); j++){
            MedicalItem item = (MedicalItem) medicalItemList.get(j);
            // The break exits before the update clause runs, so currentRowLayout is never reset
            // here; a new row starts only on the first image or when the current row already holds
            // itemPerRowCount images.
            for(int i = 0; i < rowCount; i ++, currentRowLayout = null){
                if(currentRowLayout == null || currentRowLayout.getChildCount() >= itemPerRowCount){
                    currentRowLayout = new LinearLayout(context);
                    currentRowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams rowParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    imagesLayout.addView(currentRowLayout, rowParams);
                }
                break;
            }
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams imageParams  = new LinearLayout.LayoutParams(LayoutUtil.dip2px(context, WIDTH_IMAGE_ITEM),LayoutUtil.dip2px(context, WIDTH_IMAGE_ITEM));
            // The 10 px right padding sits inside the 60 dp box, so the drawn image is 10 pixels
            // narrower rather than the padding adding space between images.
            imageView.setPadding(0, 0, 10, 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            currentRowLayout.addView(imageView,imageParams);

            // The path is held in a final local so the click listener opens the full image for
            // this item; ImageViewActivity receives it under the "path" extra.
            final String  path = item.getPath();
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),ImageViewActivity.class);
                    intent.putExtra("path", path);
                    startActivity(intent);
                }
            });
            ImageLoader imageLoader=ImageLoader.getInstance();
            // The loader fetches and sets the image asynchronously with the shared default
            // options, so a thumbnail may appear after the layout is built.
            imageLoader.displayImage(path, imageView, ImageLoaderManager.getInstance().getDefaultOptions());
        }
        itemLayout.addView(imagesLayout, params0);
        return itemLayout;
    }
}
