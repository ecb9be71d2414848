/*
 * Renders one heart-rate chart per date string passed to execute and writes each as a PNG named
 * after the date in the app directory. onPreExecute builds the HeartChartList on the main thread;
 * doInBackground copies the arguments into a String[] and, for each date, loads that day's hourly
 * heart-rate records into the chart, captures it as a bitmap and saves it. The chart and record
 * list are fields reused across dates, so each load replaces the previous date's data. Because the
 * background step returns null, onPostExecute captures the chart again and shows it in the given
 * ImageView, which therefore shows the last date processed.
 */
package com.alvanor.heart.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.sport.HeartRateHourStore;
import com.alvanor.heart.ui.HeartChartList;
import com.alvanor.heart.util.ChartUtil;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ChartSaveTask extends AsyncTask {

    Context context = null;
    HeartChartList chartList = null;
    /**
     * Created on the first loadChart call and reused for field lookups on later dates.
     */
    Calendar calendar = null;
    List<Integer> records;
    String date = null;
    ImageView imageView;
    Bitmap bitmap;
    public ChartSaveTask(Context context,ImageView imageView){
        this.context = context;
        this.imageView=imageView;
    }

    public static Bitmap captureView(View view) {
        Log.d("hhinteen", "doInBackground: kkkkkkkkk");
        // ChartUtil lays out a view that has not been laid out yet, which createBitmap needs.
        Bitmap bitmap = ChartUtil.viewToBitmap(view);
        Log.d("hhinteen", "doInBackground: mmmmmmmmm");
        return bitmap;
    }

    protected Bitmap generateCharts(String... strings) {
            for (int i=0;i<strings.length;i++){
                date = strings[i];
                Log.d("hhinteen", "doInBackground: "+date);
                // A failure to save one date is printed and the loop goes on to the next date.
                try{
                    View view=loadChart(date);
                    bitmap=captureView(view);
                    saveBitmap(date,bitmap);

                }catch (IOException e){
                    e.printStackTrace();
                }

            }
            return null;
    }
    public View loadChart(String date) {
        long curDate = DateUtil2.parseTime(date, "yyyyMMdd");

        if (calendar == null)
            calendar = Calendar.getInstance();

        long sessionStartDate = Long.parseLong(DateUtil2.formatDate(curDate, "yyyyMMdd"));

        int year = DateUtil2.getField(calendar, curDate, Calendar.YEAR);
        int month = DateUtil2.getField(calendar, curDate, Calendar.MONTH);
        int day = DateUtil2.getField(calendar, curDate, Calendar.DATE);
        Session session = ZeronerMyApplication.getInstance().getSession();
        if (records != null)
            records.clear();
        HeartRateHourStore heartRateStore = HeartRateHourStore.getInstance();
        // Records are looked up by year, month and day for the session's uid, as a string, and
        // bound device id.
        records = heartRateStore.getHeartRateHours(year, month, day,
                session.getUid() + "", session.getBluetoothDeviceId());
        // The chart gets the values when there are at least two; otherwise it is emptied, so it
        // does not keep the previous date's values.
        if (records != null && records.size() > 1) {
            chartList.setData(records);
        } else {
            records = new ArrayList<Integer>();
            chartList.setData(records);
        }
        return chartList;
    }

    public String saveBitmap(String bitName,Bitmap bmp) throws IOException {
        // For the date 20160816 this is 20160816.png in appDir; createNewFile leaves an existing
        // file in place and the stream opened below overwrites it.
        File file =new File(ZeronerMyApplication.appDir, bitName+".png");
        String fileName = null;
        file.createNewFile();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if(null != fileOutputStream){
            // PNG is lossless, so the quality value of 100 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            try {
                fileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fileOutputStream.close();
                // The path is set only after a successful close, so null is returned when the
                // stream cannot be opened or closed.
                fileName = file.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }

    //更新Bitmap到ImageView
    protected void showChart(Bitmap result){
        super.onPostExecute(result);
        Log.d("hhinteen", "doInBackground: qqqqqqqqqqqq");
        Bitmap bitmap = ChartUtil.viewToBitmap(chartList);
        imageView.setImageBitmap(bitmap);
    }

    protected void updateProgress(Integer... values){
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // On this raw-typed task execute("20160816") passes an Object[], so the dates are copied
        // into a String[] rather than cast.
        return generateCharts(Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        showChart((Bitmap)o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created before doInBackground runs, which loadChart needs because it calls setData on
        // this chart.
        chartList = new HeartChartList(context);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[])values);
    }

}
