/*
 * Shows a patient's latest readings in four charts: a blood sugar line, a sport line, a diet bar
 * chart and a paired blood pressure bar chart. onActivityCreated finds and styles the charts once.
 * onResume and each onEventMainThread call then start a worker thread that asks URLServer for the
 * data, passing it mHandler. The handler parses the JSON reply, builds up to six points per chart
 * from one shared result array, and passes them to setLineChart, setBarChart or setPressureChart,
 * which turn the points into chart data. getDateTime shortens each record's time string into its x
 * label.
 */
package com.landavia.suizhen.android.patient.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.landavia.suizhen.android.patient.AppToolKit;
import com.landavia.suizhen.android.patient.R;
import com.landavia.suizhen.android.patient.base.BaseFragment;
import com.landavia.suizhen.android.patient.entity.ChartPoint;
import com.landavia.suizhen.android.patient.entity.PressureChartPoint;
import com.landavia.suizhen.android.patient.service.URLServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarDataFragment extends BaseFragment{

    /**
     * Set up in onActivityCreated and then read by the handler and the set* methods; the handler
     * clears all four charts before each redraw.
     */
    private LineChart bloodsugarChart;
    private LineChart sportChart;
    private BarChart dinnerChart;
    private BarChart pressureChart;//血压

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager adds the view itself; onActivityCreated
        // later finds the charts in it through getView().
        View layout = inflater.inflate(R.layout.fragment_data_bloodsugar, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so getView() holds the inflated layout, and before
        // onResume, so all four chart fields are set before the first fetch can reach the handler.
        bloodsugarChart = (LineChart) getView().findViewById(R.id.bloodsugarChart);
        bloodsugarChart.setDescription("");
        bloodsugarChart.setNoDataTextDescription("无血糖数据");
        bloodsugarChart.setTouchEnabled(true);
        // A friction coefficient of 0.9 keeps a drag's momentum going for a while after the finger
        // lifts; 0 would stop it at once.
        bloodsugarChart.setDragDecelerationFrictionCoef(0.9f);
        bloodsugarChart.setDragEnabled(true);
        bloodsugarChart.setHighlightPerDragEnabled(true);
        bloodsugarChart.setPinchZoom(true);
        bloodsugarChart.setBackgroundColor(Color.WHITE);
        Legend legend = bloodsugarChart.getLegend();
        legend.setForm(Legend.LegendForm.SQUARE);//样式
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);//位置
        legend.setEnabled(true);

        XAxis xAxis = bloodsugarChart.getXAxis();
        xAxis.setTextSize(6f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineWidth(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Zero skips no labels, so every one of the up to six date labels is drawn.
        xAxis.setLabelsToSkip(0);

        YAxis yLeftAxis = bloodsugarChart.getAxisLeft();
        yLeftAxis.setTextColor(ColorTemplate.getHoloBlue());
        // The left axis is fixed from 0 to 80 rather than scaled to the data, so readings above 80
        // fall outside the plotted range.
        yLeftAxis.setAxisMaxValue(80f);
        yLeftAxis.setAxisMinValue(0f);
        yLeftAxis.setDrawGridLines(true);
        yLeftAxis.setXOffset(10);

        // The right axis draws no line, grid or labels, which leaves the left axis as the only
        // scale; the other three charts do the same.
        YAxis yRightAxis = bloodsugarChart.getAxisRight();
        yRightAxis.setDrawAxisLine(false);
        yRightAxis.setDrawGridLines(false);
        yRightAxis.setDrawLabels(false);

        sportChart = (LineChart) getView().findViewById(R.id.sportChart);
        sportChart.setDescription("");
        sportChart.setNoDataTextDescription("无运动数据");
        // The sport chart hides its legend; the dinner and pressure charts keep the library's
        // default legend.
        sportChart.getLegend().setEnabled(false);
        XAxis xSportAxis = sportChart.getXAxis();
        xSportAxis.setTextSize(6f);
        xSportAxis.setTextColor(Color.BLACK);
        xSportAxis.setDrawGridLines(false);
        xSportAxis.setDrawAxisLine(false);
        xSportAxis.setAxisLineWidth(0);
        xSportAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xSportAxis.setLabelsToSkip(0);

        YAxis ySportLeftAxis = sportChart.getAxisLeft();
        ySportLeftAxis.setTextColor(ColorTemplate.getHoloBlue());
        ySportLeftAxis.setXOffset(10);
        ySportLeftAxis.setAxisMaxValue(200f);
        ySportLeftAxis.setAxisMinValue(0f);
        YAxis ySportRightAxis = sportChart.getAxisRight();
        ySportRightAxis.setDrawAxisLine(false);
        ySportRightAxis.setDrawGridLines(false);
        ySportRightAxis.setDrawLabels(false);

        dinnerChart = (BarChart) getView().findViewById(R.id.dinnerChart);
        dinnerChart.setDescription("");
        dinnerChart.setNoDataTextDescription("无餐饮数据");
        XAxis xDinnerAxis = dinnerChart.getXAxis();
        xDinnerAxis.setTextSize(6f);
        xDinnerAxis.setTextColor(Color.BLACK);
        xDinnerAxis.setDrawGridLines(false);
        xDinnerAxis.setDrawAxisLine(false);
        xDinnerAxis.setAxisLineWidth(0);
        xDinnerAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xDinnerAxis.setLabelsToSkip(0);

        YAxis yDinnerLeftAxis = dinnerChart.getAxisLeft();
        yDinnerLeftAxis.setTextColor(ColorTemplate.getHoloBlue());
        // Diet values use a fixed 0 to 500 scale and blood pressure below uses 0 to 300, both
        // independent of the data.
        yDinnerLeftAxis.setAxisMaxValue(500f);
        yDinnerLeftAxis.setAxisMinValue(0f);
        YAxis yDinnerRightAxis = dinnerChart.getAxisRight();
        yDinnerRightAxis.setDrawAxisLine(false);
        yDinnerRightAxis.setDrawGridLines(false);
        yDinnerRightAxis.setDrawLabels(false);

        pressureChart = (BarChart) getView().findViewById(R.id.pressureChart);
        pressureChart.setDescription("");
        pressureChart.setNoDataTextDescription("无血压数据");

        XAxis pressureXAxis = pressureChart.getXAxis();
        pressureXAxis.setTextSize(6f);
        pressureXAxis.setTextColor(Color.BLACK);
        pressureXAxis.setDrawGridLines(false);
        pressureXAxis.setDrawAxisLine(false);
        pressureXAxis.setAxisLineWidth(0);
        pressureXAxis.setLabelsToSkip(0);
        pressureXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis pressureAxisLeft = pressureChart.getAxisLeft();
        pressureAxisLeft.setTextColor(ColorTemplate.getHoloBlue());
        pressureAxisLeft.setAxisMinValue(0f);
        pressureAxisLeft.setAxisMaxValue(300f);

        YAxis pressureAxisRight = pressureChart.getAxisRight();
        pressureAxisRight.setDrawAxisLine(false);
        pressureAxisRight.setDrawGridLines(false);
        pressureAxisRight.setDrawLabels(false);


    }

    /**
     * The no-argument constructor binds the handler to the looper of the thread that constructs
     * the fragment, so replies sent from the worker thread are handled there, on the thread that
     * changes the charts.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only what 0 is acted on; any other message is ignored.
            switch (msg.what){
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
            // The charts are cleared before parsing. An error code or an empty result leaves all
            // four empty. A JSONException stops at the chart being built: charts already set keep
            // their data, and later ones stay cleared.
            bloodsugarChart.clear();
            sportChart.clear();
            dinnerChart.clear();
            pressureChart.clear();
            try {
                JSONObject msgJson = new JSONObject(msg.obj.toString());
                // The code is compared as text, so both a numeric 0 and the string "0" count as
                // success.
                if (msgJson.get("code").toString().equals("0")){
                    JSONArray jsonArray = new JSONArray(msgJson.getString("result"));
                    List<ChartPoint> points;
                    JSONObject jsonObject;
                    ChartPoint point;

                    points = new ArrayList<ChartPoint>();
                    // The bound i <= 5 takes at most six records, indices 0 to 5. Adding each
                    // point at index 0 reverses them: records r0 to r5 become the list r5 to r0,
                    // so r0 is drawn rightmost. The other three loops use the same bound and
                    // order, so all charts share the same x labels.
                    for (int i = 0; i < jsonArray.length() && i <= 5;i++){
                        jsonObject = (JSONObject) jsonArray.get(i);
                        point = new ChartPoint();
                        // A record without "currentTime" throws JSONException here, which ends
                        // parsing for this chart and every later one.
                        point.setxLabel(getDateTime(jsonObject.getString("currentTime")));
                        // A non-numeric "value" leaves the point's y value unset, as a missing
                        // sport or diet entry does below.
                        try {
                            point.setyLabel(Float.parseFloat(jsonObject.getString("value")));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        points.add(0,point);
                    }
                    setLineChart(bloodsugarChart,points);

                    points = new ArrayList<ChartPoint>();
                    for (int i = 0; i < jsonArray.length() && i <= 5;i++){
                        jsonObject = (JSONObject) jsonArray.get(i);
                        point = new ChartPoint();
                        point.setxLabel(getDateTime(jsonObject.getString("currentTime")));
                        JSONArray sportArray = null;
                        try {
                            sportArray = jsonObject.getJSONArray("sport");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // A record with no "sport" array, an empty one, or an entry without a
                        // numeric value still adds a point with its date label but leaves its y
                        // value unset. Only the first sport entry's value is used.
                        if (sportArray != null && sportArray.length() > 0){
                            try {
                                // optString gives an empty string for a missing value, which
                                // parseFloat rejects with NumberFormatException. A first entry
                                // that is not a JSON object throws JSONException instead, which
                                // ends the whole parse.
                                point.setyLabel(Float.parseFloat(sportArray.getJSONObject(0).optString("value")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        points.add(0,point);
                    }
                    setLineChart(sportChart,points);

                    points = new ArrayList<ChartPoint>();
                    for (int i = 0; i < jsonArray.length() && i <= 5;i++){
                        jsonObject = (JSONObject) jsonArray.get(i);
                        point = new ChartPoint();
                        point.setxLabel(getDateTime(jsonObject.getString("currentTime")));
                        JSONArray dietArray = null;
                        try {
                            dietArray = jsonObject.getJSONArray("diet");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // The same rule as sport applies: only the first "diet" entry counts, and
                        // a missing or empty array or a non-numeric value leaves the y value unset.
                        if (dietArray != null && dietArray.length() > 0){
                            try {
                                point.setyLabel(Float.parseFloat(dietArray.getJSONObject(0).optString("value")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        points.add(0,point);
                    }
                    setBarChart(dinnerChart,points);


                    // 血压
                    List<PressureChartPoint> pressurePoints = new ArrayList<PressureChartPoint>();
                    for (int index = 0; index < jsonArray.length() && index <= 5; index++) {
                        JSONObject obj = jsonArray.getJSONObject(index);
                        PressureChartPoint pressurePoint = new PressureChartPoint();
                        pressurePoint.setxLabel(getDateTime(obj.getString("currentTime")));
                        // optString returns an empty string when a field is absent, and trim drops
                        // padding, so " 120 " parses as 120.
                        String pressureSbp = obj.optString("pressureSbp").trim();
                        String pressureDbp = obj.optString("pressureDbp").trim();
                        // Both parses share one try. If the systolic value fails, the diastolic
                        // one is not attempted. If only the diastolic value fails, the systolic
                        // value stays set.
                        try {
                            pressurePoint.setySbp(Float.parseFloat(pressureSbp));
                            pressurePoint.setyDbp(Float.parseFloat(pressureDbp));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        pressurePoints.add(0, pressurePoint);
                    }
                    setPressureChart(pressureChart, pressurePoints);

                }else{
                    // A non-zero code shows the server's "message" text. A reply without "message"
                    // throws JSONException, which is caught below, and nothing is shown.
                    Toast.makeText(getActivity(), msgJson.get("message").toString(),Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Runs on the worker thread started by onResume or onEventMainThread. URLServer receives
     * mHandler so its reply can come back to the handler. The request is identified by the token,
     * doctor id and user id kept in AppToolKit.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            URLServer server = new URLServer(mHandler);
            server.getBloodsugarInfo(AppToolKit.token,AppToolKit.doctorId,AppToolKit.myInfo.getId());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new thread and overwrites mThread without stopping an earlier one.
        // When replies overlap, each one clears and redraws the charts, so the last one handled
        // wins.
        mThread = new Thread(runnable);
        mThread.start();
    }

    @Override
    public void onEventMainThread(Object object) {
        // Any event object, whatever its type, triggers the same refetch as onResume.
        mThread = new Thread(runnable);
        mThread.start();
    }

    /**
     * 设置曲线数据
     * @param lineChart
     * @param points
     */
    private void setLineChart(LineChart lineChart,List<ChartPoint> points) {
        // Labels and entries are built in list order, so each entry's x index matches its label's
        // position. indexOf finds that position by searching the list with equals for each point.
        // An empty list gives a LineData with no entries.
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();

        for (ChartPoint point : points) {
            xVals.add(point.getxLabel());
            yVals.add(new Entry(point.getyLabel(), points.indexOf(point)));
        }

        // create a dataset
        LineDataSet set1 = new LineDataSet(yVals, "");
        set1.setCircleColor(Color.RED);
        set1.setLineWidth(2f);
        set1.setCircleRadius(3f);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // Pairing the label list with the dataset makes the chart draw xVals[i] under the entry
        // whose x index is i.
        LineData data = new LineData(xVals, dataSets);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);

        // set data
        lineChart.setData(data);
    }

    /**
     * 设置表数据
     * @param barChart
     * @param points
     */
    private void setBarChart(BarChart barChart,List<ChartPoint> points) {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> yVals = new ArrayList<>();

        for (ChartPoint point : points) {
            xVals.add(point.getxLabel());
            // As in setLineChart, the x index comes from the point's position in the list, so bar
            // i sits over label i.
            yVals.add(new BarEntry(point.getyLabel(),points.indexOf(point)));
        }

        // The dataset label "餐饮" is the text the legend shows for the bars.
        BarDataSet set1 = new BarDataSet(yVals, "餐饮");
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        BarData data = new BarData(xVals,dataSets);

        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        // set data
        barChart.setData(data);
    }

    /**
     * Builds two bar datasets over the same x labels, diastolic first and systolic second. With
     * two datasets in one BarData, the chart groups a diastolic bar and a systolic bar at each x
     * index. Only the systolic set gets an explicit colour, rgb 243, 95, 83; the diastolic set
     * keeps the library default.
     */
    private void setPressureChart(BarChart barChart,List<PressureChartPoint> points) {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<BarEntry> pressureDbp = new ArrayList<>();
        ArrayList<BarEntry> pressureSbp = new ArrayList<>();
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        for (PressureChartPoint point : points) {
            xVals.add(point.getxLabel());
            pressureDbp.add(new BarEntry(point.getyDbp(), points.indexOf(point)));
            pressureSbp.add(new BarEntry(point.getySbp(), points.indexOf(point)));
        }

        BarDataSet ySet1 = new BarDataSet(pressureDbp, "舒张压");
        BarDataSet ySet2 = new BarDataSet(pressureSbp, "收缩压");
        ySet2.setColor(Color.rgb(243, 95, 83));
        dataSets.add(ySet1);
        dataSets.add(ySet2);
        BarData data = new BarData(xVals, dataSets);

        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        // set data
        barChart.setData(data);
    }

    /**
     * Returns the time string without its first five characters, or null when the string is null
     * or empty. A string of exactly five characters gives an empty label, and a shorter non-empty
     * one makes substring throw StringIndexOutOfBoundsException.
     */
    private String getDateTime(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return null;
        }
        return dateTime.substring(5);
    }
}
