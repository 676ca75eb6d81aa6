/*
 * Collects a medical-record submission: a visit date and time, a free-text description, and photos
 * in three categories (case photos, lab sheets, prescriptions). Each picked image is uploaded on
 * its own background thread through URLServer.updateImage. mHandler receives the reply, adds the
 * returned thumbnail to that category's row of views and records its URL in the matching path
 * list, using currentUploadIndex to choose the category. The enter button turns the three lists
 * into typed MedicalItem entries and submits them with addDiseaseCase on another thread.
 * mCommitCheckHandler handles that reply and, on success, resets the rows, lists and description.
 */
package com.landavia.suizhen.android.patient.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseFragment;
import com.landavia.suizhen.android.patient.common.DateSelectorActivity;
import com.landavia.suizhen.android.patient.common.TimeSelectorActivity;
import com.landavia.suizhen.android.patient.entity.MedicalItem;
import com.landavia.suizhen.android.patient.manager.ImageLoaderManager;
import com.landavia.suizhen.android.patient.service.URLServer;
import com.landavia.suizhen.android.patient.utils.LayoutUtil;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseCaseUploadFragment extends BaseFragment {
    private String TAG = "DiseaseCaseUploadFragment";

    /**
     * Local file path of the most recently picked image; written on the UI thread in
     * onActivityResult and read later by runnable on a worker thread, so each upload uses whatever
     * path was last stored.
     */
    private String currentImagePath;

    private TextView txtTreatTime;
    private TextView txtTreatTimeHour;
    private TextView txtPatientDesc;

    /**
     * Each field points at the row currently receiving images, not necessarily the layout's
     * original row; mHandler swaps in a new row when the current one is full.
     */
    private LinearLayout diseaseCaseContainer;
    private LinearLayout labSheetContainer;
    private LinearLayout recipeContainer;

    private ImageView imgAddPic1;
    private ImageView imgAddPic2;
    private ImageView imgAddPic3;

    /**
     * These hold the thumbnail URLs returned by the server, not local paths; their sizes gate
     * submission and they are cleared after a successful submit.
     */
    private List<String> diseaseCasePathList = new ArrayList<String>();
    private List<String> labSheetPathList = new ArrayList<String>();
    private List<String> recipePathList = new ArrayList<String>();

    /**
     * Static, so every instance of this fragment in the process shares the same value; it is read
     * when an upload reply arrives to pick the category.
     */
    static int currentUploadIndex = 0;// 0：病例照片  1：化验单   2：处方单

    //图片容器宽度
    private int imageContainerWidth = 0;
    /**
     * Maximum number of children a row may hold before wrapping, counting the trailing add button
     * as one child.
     */
    private int itemPerRowCount = 0;

    //每行显示图片的宽度
    private static final int WIDTH_IMAGE_ITEM = 60;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_upload_diseasecase, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //#region 就诊时间
        txtTreatTime = (TextView) getView().findViewById(R.id.txtTreatTime);
        txtTreatTimeHour = (TextView) getView().findViewById(R.id.txtTreatTimeHour);

        // The visit date and time start as "now" in these two formats, and the text is sent to the
        // server as-is on submit.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        Date date = new Date();
        txtTreatTime.setText(dateFormat.format(date));
        txtTreatTimeHour.setText(timeFormat.format(date));


        txtTreatTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开日期选择器
                Intent intent = new Intent(getActivity(), DateSelectorActivity.class);
                // Request code 1 is handled in onActivityResult by copying the returned "date"
                // extra into txtTreatTime.
                startActivityForResult(intent, 1);
            }
        });

        txtTreatTimeHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开时间选择器
                Intent intent = new Intent(getActivity(), TimeSelectorActivity.class);
                // Request code 2 returns a "time" extra that replaces txtTreatTimeHour.
                startActivityForResult(intent, 2);
            }

        });

        //#endregion

        txtPatientDesc = (TextView) getView().findViewById(R.id.txtPatientDesc);

        Button btnEnter = (Button) getView().findViewById(R.id.btnEnter);
        btnEnter.setFocusable(true);

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank doctorId or the value "-1" both count as no doctor selected, so
                // submission stops here.
                if (AppToolKit.doctorId.trim().equals("") || AppToolKit.doctorId.trim().equals("-1")) {
                    Toast.makeText(getActivity(), "请添加医生", Toast.LENGTH_LONG).show();
                } else if (diseaseCasePathList.size() == 0
                        && labSheetPathList.size() == 0
                        && recipePathList.size() == 0) {
                    Toast.makeText(getActivity().getApplicationContext(), "请添加病例、化验单、或处方至少一张图片", Toast.LENGTH_LONG).show();
                } else {
                    // Items are appended category by category, case photos as type 0, lab sheets
                    // type 1, prescriptions type 2, matching the currentUploadIndex numbering.
                    final List<MedicalItem> list = new ArrayList<MedicalItem>();

                    if (diseaseCasePathList.size() > 0) {
                        for (int i = 0; i < diseaseCasePathList.size(); i++) {
                            MedicalItem medicalItem = new MedicalItem();
                            medicalItem.setType(0);
                            medicalItem.setPath(diseaseCasePathList.get(i));
                            list.add(medicalItem);
                        }
                    }
                    if (labSheetPathList.size() > 0) {
                        for (int i = 0; i < labSheetPathList.size(); i++) {
                            MedicalItem medicalItem = new MedicalItem();
                            medicalItem.setType(1);
                            medicalItem.setPath(labSheetPathList.get(i));
                            list.add(medicalItem);
                        }
                    }
                    if (recipePathList.size() > 0) {
                        for (int i = 0; i < recipePathList.size(); i++) {
                            MedicalItem medicalItem = new MedicalItem();
                            medicalItem.setType(2);
                            medicalItem.setPath(recipePathList.get(i));
                            list.add(medicalItem);
                        }
                    }

                    // The network call runs off the UI thread; its reply reaches
                    // mCommitCheckHandler, which handles it on the thread the handler was created
                    // on.
                    mThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //创建后台服务
                            URLServer urlServer = new URLServer(mCommitCheckHandler);
                            urlServer.addDiseaseCase(
                                    AppToolKit.token,
                                    AppToolKit.doctorId,
                                    AppToolKit.myInfo.getId(),
                                    txtTreatTime.getText().toString(),
                                    txtTreatTimeHour.getText().toString(),
                                    list,
                                    txtPatientDesc.getText().toString());
                        }
                    });
                    mThread.start();
                }
            }
        });

        //#region 病例记录
        diseaseCaseContainer = (LinearLayout) getView().findViewById(R.id.diseaseCaseContainer);
        labSheetContainer = (LinearLayout) getView().findViewById(R.id.labSheetContainer);
        recipeContainer = (LinearLayout) getView().findViewById(R.id.recipeContainer);

        imgAddPic1 = (ImageView) getView().findViewById(R.id.imgAddPic);
        imgAddPic2 = (ImageView) getView().findViewById(R.id.imgAddPic2);
        imgAddPic3 = (ImageView) getView().findViewById(R.id.imgAddPic3);
        // Each add button gets a listener built with this fragment and its category index, using
        // the same 0/1/2 scheme as currentUploadIndex.
        imgAddPic1.setOnClickListener(new UploadBtnClickListener(this, 0));
        imgAddPic2.setOnClickListener(new UploadBtnClickListener(this, 1));
        imgAddPic3.setOnClickListener(new UploadBtnClickListener(this, 2));

        //测量图片容器宽度
        WindowManager wmManager = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);
        DisplayMetrics dmMetrics = new DisplayMetrics();
        wmManager.getDefaultDisplay().getMetrics(dmMetrics);

        // Converts the full screen width to dp so it can be compared with the dp-based item size.
        imageContainerWidth = LayoutUtil.px2dip(getActivity(), dmMetrics.widthPixels);

        // Worked example: a 360 dp wide screen gives 360 / 70 = 5.14, floored to 5 children per
        // row.
        itemPerRowCount = (int) Math.floor(imageContainerWidth / (WIDTH_IMAGE_ITEM + 10f));
        //#endregion
    }

    /**
     * 回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than cancel is processed, so for the date and time pickers the code
        // does not require RESULT_OK.
        if (resultCode != Activity.RESULT_CANCELED) {
            // On KitKat the image-pick result skips the switch and goes to the else branch, which
            // resolves the path through AppToolKit instead of a MediaStore query.
            if (!AppToolKit.isKitKat || requestCode != 0){
                switch (requestCode) {
                    case 0:
                        // Only request code 0, the image pick, also requires RESULT_OK. Request
                        // code 1 is the date from DateSelectorActivity started above, 2 the time.
                        if (resultCode == Activity.RESULT_OK) {
                            Uri originalUri = data.getData(); // 获得图片的uri
                            // Queries the MediaStore DATA column for the returned content URI and
                            // reads the file path from the first row.
                            String[] proj = {Media.DATA};
                            Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(originalUri, proj, null, null, null);
                            int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
                            cursor.moveToFirst();
                            //图片路径
                            currentImagePath = cursor.getString(column_index);
                            cursor.close();
                            //后台上传
                            mThread = new Thread(runnable);
                            mThread.start();
                        }
                        break;
                    case 1:
                        txtTreatTime.setText(data.getStringExtra("date"));
                        // The date text is switched to the sysgray color once the user has chosen
                        // a date.
                        txtTreatTime.setTextColor(getResources().getColor(R.color.sysgray));
                        break;
                    case 2:
                        txtTreatTimeHour.setText(data.getStringExtra("time"));
                        break;
                }
            }else{
                //直接获取路径
                currentImagePath = AppToolKit.getImageAbsolutePath(getActivity(), data.getData());
                //后台上传
                mThread = new Thread(runnable);
                mThread.start();
            }
        }
    }

    /*
    获取应该填充的空白ImageView
     */
    private ImageView getEmptyImageView(Context mContext) {
        ImageView imageView = new ImageView(mContext);
        imageView.setAdjustViewBounds(true);
        imageView.setPadding(0, 0, 20, 0);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    //里面的图片上传至后台
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A null or blank path skips the upload entirely, so no reply reaches mHandler and
            // nothing is added.
            if (currentImagePath != null && !currentImagePath.trim().equals("")) {
                //创建后台服务
                URLServer urlServer = new URLServer(mHandler);
                urlServer.updateImage(AppToolKit.token, currentImagePath);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what equal to 0 are processed; any other value is ignored.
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
                // The reply is parsed as JSON; code "0" means success, and "result" holds a nested
                // JSON string with a "thumbnail" URL.
                JSONObject result = new JSONObject(msg.obj.toString());
                if (result.get("code").toString().equals("0")) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.upload_success, Toast.LENGTH_LONG).show();
                    JSONObject json = new JSONObject(result.get("result").toString());

                    String imagePath = json.getString("thumbnail");
                    // The thumbnail view is square, WIDTH_IMAGE_ITEM dp on each side, converted to
                    // pixels for the layout params.
                    ImageView imageView = getEmptyImageView(getActivity().getApplication());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutUtil.dip2px(getActivity().getApplication(), WIDTH_IMAGE_ITEM)
                            , LayoutUtil.dip2px(getActivity().getApplication(), WIDTH_IMAGE_ITEM));

                    ImageView lastImageView = null;
                    LinearLayout.LayoutParams rsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    switch (currentUploadIndex) {
                        case 0:

                            // Full row, e.g. with 5 per row: 4 images plus the add button make 5
                            // children. The button is removed, a new row is appended to the main
                            // container, the image is appended to the old row and the button moves
                            // to the new row.
                            if (diseaseCaseContainer.getChildCount() >= itemPerRowCount) {
                                // 当前行已满：图片补在原行末尾，添加按钮移到新行
                                LinearLayout lastContainer = diseaseCaseContainer;
                                lastImageView = (ImageView) diseaseCaseContainer.getChildAt(diseaseCaseContainer.getChildCount() - 1);
                                diseaseCaseContainer.removeView(lastImageView);
                                diseaseCaseContainer = new LinearLayout(getActivity().getApplicationContext());
                                diseaseCaseContainer.setOrientation(LinearLayout.HORIZONTAL);
                                diseaseCaseContainer.setGravity(Gravity.START);
                                diseaseCaseContainer.setPadding(30, 0, 30, 10);
                                ((LinearLayout) getView().findViewById(R.id.diseaseCaseMainContainer)).addView(diseaseCaseContainer, rsParams);
                                // The new row is still empty here, so the index is -1, which
                                // addView treats as append; the image lands at the end of the old
                                // row.
                                lastContainer.addView(imageView, diseaseCaseContainer.getChildCount() - 1, params);
                            } else {
                                // Inserting at childCount - 1 keeps the add button last; e.g. with
                                // 2 images and the button (3 children) the new image goes in at
                                // index 2.
                                diseaseCaseContainer.addView(imageView, diseaseCaseContainer.getChildCount() - 1, params);
                            }
                            // lastImageView is set only on the wrap path; the removed button
                            // becomes the first child of the new row that the field now
                            // references.
                            if (lastImageView != null) {
                                diseaseCaseContainer.addView(lastImageView);
                            }
                            // The server thumbnail URL, not the local file, is what gets submitted
                            // later as the MedicalItem path.
                            diseaseCasePathList.add(imagePath);
                            break;
                        case 1:
                            // Same wrap logic as the case-photo branch, applied to the lab-sheet
                            // row and labSheetMainContainer.
                            if (labSheetContainer.getChildCount() >= itemPerRowCount) {
                                LinearLayout lastContainer = labSheetContainer;
                                lastImageView = (ImageView) labSheetContainer.getChildAt(labSheetContainer.getChildCount() - 1);
                                labSheetContainer.removeView(lastImageView);
                                labSheetContainer = new LinearLayout(getActivity().getApplicationContext());
                                labSheetContainer.setOrientation(LinearLayout.HORIZONTAL);
                                labSheetContainer.setGravity(Gravity.START);
                                labSheetContainer.setPadding(30, 0, 30, 10);
                                ((LinearLayout) getView().findViewById(R.id.labSheetMainContainer)).addView(labSheetContainer, rsParams);
                                lastContainer.addView(imageView, labSheetContainer.getChildCount() - 1, params);
                            } else {
                                labSheetContainer.addView(imageView, labSheetContainer.getChildCount() - 1, params);
                            }
                            if (lastImageView != null) {
                                labSheetContainer.addView(lastImageView);
                            }
                            labSheetPathList.add(imagePath);
                            break;
                        case 2:
                            // Same wrap logic again for the prescription row and
                            // recipeMainContainer.
                            if (recipeContainer.getChildCount() >= itemPerRowCount) {
                                LinearLayout lastContainer = recipeContainer;
                                lastImageView = (ImageView) recipeContainer.getChildAt(recipeContainer.getChildCount() - 1);
                                recipeContainer.removeView(lastImageView);
                                recipeContainer = new LinearLayout(getActivity().getApplicationContext());
                                recipeContainer.setOrientation(LinearLayout.HORIZONTAL);
                                recipeContainer.setGravity(Gravity.START);
                                recipeContainer.setPadding(30, 0, 30, 10);
                                ((LinearLayout) getView().findViewById(R.id.recipeMainContainer)).addView(recipeContainer, rsParams);
                                lastContainer.addView(imageView, recipeContainer.getChildCount() - 1, params);
                            } else {
                                recipeContainer.addView(imageView, recipeContainer.getChildCount() - 1, params);
                            }
                            if (lastImageView != null) {
                                recipeContainer.addView(lastImageView);
                            }
                            recipePathList.add(imagePath);
                            break;
                    }
                    // The thumbnail is loaded asynchronously into the view already placed in the
                    // row, using the shared default display options.
                    ImageLoader.getInstance().displayImage(
                            imagePath, imageView,
                            ImageLoaderManager.getInstance().getDefaultOptions());
                } else {
                    // On a non-zero code the server message is shown and no view or path is added.
                    Toast.makeText(getActivity().getApplicationContext(), result.get("message").toString(), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; the user sees no toast and the lists stay
                // unchanged.
                e.printStackTrace();
            }
        }
    };

    /**
     * 【回调】添加病例
     */
    @SuppressLint("HandlerLeak")
    private Handler mCommitCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // As with mHandler, only messages whose what value is 0 are processed.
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
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                // The server message is shown whether or not the submission succeeded.
                Toast.makeText(getActivity().getApplicationContext(), jsonObject.get("message").toString(), Toast.LENGTH_LONG).show();
                // Only code "0" resets the form; on failure the images, paths and description stay
                // so the user can retry.
                if (jsonObject.get("code").toString().equals("0")) {
                    //清除病例容器
                    clearContainer((LinearLayout) getView().findViewById(R.id.diseaseCaseMainContainer));
                    clearContainer((LinearLayout) getView().findViewById(R.id.labSheetMainContainer));
                    clearContainer((LinearLayout) getView().findViewById(R.id.recipeMainContainer));
                    //清除数组
                    diseaseCasePathList.clear();
                    labSheetPathList.clear();
                    recipePathList.clear();
                    //清除病例描述
                    txtPatientDesc.setText("");
                    //通知病例列表
                    EventBus.getDefault().post(new Object());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 清除病例框图片
     *
     * @param parentContainer 需要进行清除的外部容器
     */
    private void clearContainer(LinearLayout parentContainer) {
        // Walks children from last to first; each row that is a LinearLayout keeps only its final
        // child, the add button, and gets its padding reset.
        for (int i = parentContainer.getChildCount() - 1; i >= 0; i--) {
            if (parentContainer.getChildAt(i) instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) parentContainer.getChildAt(i);
                linearLayout.removeViews(0, linearLayout.getChildCount() - 1);
                linearLayout.setPadding(30, 10, 30, 10);
            }
        }
        // Removes every child of the parent except the last. Rows created on wrap are appended at
        // the end, so after any wrap the survivor is the newest row, the one the category field
        // still points to.
        parentContainer.removeViews(0, parentContainer.getChildCount() - 1);
    }
}
