/*
 * Shows one fixed day's hourly heart-rate chart. onCreate inflates personal_info_item, starts a
 * ChartSaveTask on the chart image for 20160816, fills the HeartChartList for the same date
 * through loadChartForDate, and posts a ChartRefreshRunnable for one second later.
 * loadChartForDate splits the yyyyMMdd date into year, month and day and reads HeartRateHourStore
 * for the session's uid and Bluetooth device.
 */
package com.alvanor.heart.activity.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.alvanor.heart.R;
import com.alvanor.heart.sport.HeartRateHourStore;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.task.ChartSaveTask;
import com.alvanor.heart.ui.HeartChartList;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TestAct extends Activity {


	Context context=null;
	HeartChartList chartList=null;
	Calendar calendar=null;
	
	ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_item);
		
		chartList=(HeartChartList) findViewById(R.id.show_heart_list);
		
		imageView = (ImageView) findViewById(R.id.h10_chartImage);
		new ChartSaveTask(this, imageView).execute(new String[]{"20160816"});
		
		
		loadChartForDate("20160816");
		
		// The Handler is created on the main thread in onCreate, so the runnable runs there after
		// 1000 ms.
		new Handler().postDelayed(new ChartRefreshRunnable(this), 1000);
		
	}
	
	
	List<Integer> heartValues=null;
	
	
	public View loadChartForDate(String date){

		long time=DateUtil2.parseTime(date,"yyyyMMdd");
	
		if(calendar==null){
			calendar=Calendar.getInstance();
		}
		Long.parseLong( DateUtil2.formatDate(time, "yyyyMMdd"));
		int year = DateUtil2.getField(calendar, time, Calendar.YEAR); 
		// getField gives MONTH 1-based, so August comes out as 8, as the store's month column
		// holds it.
		int month = DateUtil2.getField(calendar, time, Calendar.MONTH);
		int day = DateUtil2.getField(calendar, time, Calendar.DAY_OF_MONTH);
		Session session = ZeronerMyApplication.getInstance().getSession();

		
		
		if(heartValues!=null){
			heartValues.clear();
		}
		
		heartValues = HeartRateHourStore.getInstance().getHeartRateHours(year, month, day,
				session.getUid() + "", session.getBluetoothDeviceId());
		// With no stored data the chart keeps whatever it showed, and heartValues becomes an empty
		// list, so it is not left null after a call.
		if (heartValues != null) {
			chartList.setData(heartValues);
		} else {
			heartValues = new ArrayList<Integer>();
		}
		
		return chartList;
	}
}
