/*
 * Shows one day's sleep summary: total, deep and light sleep, fall-asleep and wake-up times, a
 * score with a star rating, and a segmented sleep bar with a marker placed by updateMarkPosition.
 * The fragment requests data by sending CMD_GET_SLEEP_STATUS with the current dateValue, and the
 * result arrives as RES_GET_SLEEP_STATUS, which handleSleepStatus unpacks into the views and the
 * sleepSegments list. updateSleepBar then turns that list into the parallel sleepTypes and
 * sleepOffsets arrays that both the bar and updateMarkPosition read. Requests are re-sent on
 * resume, when the fragment is unhidden, and on RES_PROJECT_PUBLIC events that change the date or
 * report newly synced sleep for today, while lastUpdateTime drops results arriving within 500 ms
 * of the last one applied.
 */
package com.alvanor.heart.fragment.main.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseFragment;
import com.alvanor.heart.command.SleepStatusCmd;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.ui.CustomSleepBar;
import com.alvanor.heart.ui.CustomTextView;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.DensityUtil;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.SportType;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * The ELayout and EWidget annotations name the layout and view ids the base framework binds to
 * this class and its widget fields.
 */
@ELayout(Layout = R.layout.fragment_daily_sleep)
public class DailySleepStatusFragment extends PELMENEXBaseFragment implements View.OnClickListener{

	@EWidget(id = R.id.sleepPoint)
	private CustomTextView sleepPointView;
	@EWidget(id = R.id.info_to_you)
	private LinearLayout infoLayout;
	@EWidget(id = R.id.info)
	private ImageView infoButton;
	@EWidget(id = R.id.home_sleep_chart)
	private CustomSleepBar sleepBar;
	@EWidget(id = R.id.tvAvgSleepTime)
	private TextView avgSleepTimeView;
	@EWidget(id = R.id.tvAvgDeepTime)
	private TextView avgDeepTimeView;
	@EWidget(id = R.id.tvAvgLightTime)
	private TextView avgLightTimeView;
	@EWidget(id = R.id.tvAvgGoingOnSleepTime)
	private TextView avgFallAsleepView;
	@EWidget(id = R.id.tvAvgGoingUpSleepTime)
	private TextView avgWakeUpView;
	@EWidget(id = R.id.frameLayout_chart)
	RelativeLayout chartFrame;
    /**
     * Shown when there are no segments; updateSleepBar toggles it against infoLayout.
     */
    @EWidget(id = R.id.sleep_null_data)
    RelativeLayout nullDataLayout;

	/**
	 * Five star images set by updateStarRating; each shows a whole, half or empty star.
	 */
	@EWidget(id = R.id.stare1)
	private ImageView star1;
	@EWidget(id = R.id.stare2)
	private ImageView star2;
	@EWidget(id = R.id.stare3)
	private ImageView star3;
	@EWidget(id = R.id.stare4)
	private ImageView star4;
	@EWidget(id = R.id.stare5)
	private ImageView star5;
	
	/**
	 * Each entry holds "type" (sleep level) and "offset" (cumulative minutes from startMinute).
	 * The list stays empty until a result carries "y_point".
	 */
	private List<HashMap<String, Integer>> sleepSegments = new ArrayList<HashMap<String, Integer>>();
	/**
	 * Parallel arrays rebuilt by updateSleepBar: index i holds a segment's sleep level and its
	 * cumulative end offset in minutes, so the last offset is the total span used to scale the bar
	 * width.
	 */
	private int[] sleepTypes;
	private int[] sleepOffsets;
	/**
	 * Floating marker showing a segment's start and end times; it is moved by changing the top and
	 * left margins in markLayoutParams.
	 */
	LinearLayout markLayout;
	private TextView markStartView;
	private TextView markEndView;
	RelativeLayout.LayoutParams markLayoutParams;
	/**
	 * Sleep start as minutes since midnight from START_TIME; segment offsets are added to it to
	 * get clock times, and it keeps the previous value when a result lacks START_TIME.
	 */
	private int startMinute;
	/**
	 * Read from preferences on every result; when true, hours are shown without the 12-hour
	 * reduction.
	 */
	private boolean use24Hour;
	
	/**
	 * Time the last result was applied; a result arriving within 500 ms of it is ignored, and 0
	 * lets the next one through.
	 */
	private long lastUpdateTime=0;
	
	
	/**
	 * Day being shown, sent as data_value in each request; set in initView and replaced by
	 * date-change notifications.
	 */
	String dateValue="";
	
	
	@Override
	public String[] listNotificationInterests() {
        return new String[]{ "RES_GET_SLEEP_STATUS","RES_PROJECT_PUBLIC"};
  }
	@Override
	public void onResume() {
		super.onResume();
		// Clearing the stamp makes sure the result of the resume request is applied even if
		// another was handled just before.
		lastUpdateTime=0;
		// Only a visible fragment requests here; a hidden one waits for onHiddenChanged(false).
		if (isVisible()) {
			requestSleepStatus(dateValue);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			requestSleepStatus(dateValue);
		}
	}
	
	/**
	 * Sends the day query, pairing the date string with the TAG_DATE_DAY key; the answer is
	 * handled when RES_GET_SLEEP_STATUS arrives.
	 */
	void requestSleepStatus(String date){
		
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("data_value", date);
		values.put("key", "TAG_DATE_DAY");
		sendNotification(new Notification("CMD_GET_SLEEP_STATUS", mediatorName, values));
	}
	
	/**
	 * Maps the score in bands of 20: 85 falls in 80 to 99 and shows four whole stars and one half,
	 * 100 shows five whole, 30 shows a single half. Scores below 0 or above 100 match no branch
	 * and leave the stars as they were.
	 */
	private void updateStarRating(int point){
		if (point==100) {
			star1.setImageResource(R.drawable.img_star_whole);
			star2.setImageResource(R.drawable.img_star_whole);
			star3.setImageResource(R.drawable.img_star_whole);
			star4.setImageResource(R.drawable.img_star_whole);
			star5.setImageResource(R.drawable.img_star_whole);
		}
		else if (point>=80&&point<100) {
			star1.setImageResource(R.drawable.img_star_whole);
			star2.setImageResource(R.drawable.img_star_whole);
			star3.setImageResource(R.drawable.img_star_whole);
			star4.setImageResource(R.drawable.img_star_whole);
			star5.setImageResource(R.drawable.img_starhalf);
		}
		else if (point>=60&&point<80) {
			star1.setImageResource(R.drawable.img_star_whole);
			star2.setImageResource(R.drawable.img_star_whole);
			star3.setImageResource(R.drawable.img_star_whole);
			star4.setImageResource(R.drawable.img_starhalf);
			star5.setImageResource(R.drawable.img_starempty);
		}else if (point>=40&&point<60) {
			star1.setImageResource(R.drawable.img_star_whole);
			star2.setImageResource(R.drawable.img_star_whole);
			star3.setImageResource(R.drawable.img_starhalf);
			star4.setImageResource(R.drawable.img_starempty);
			star5.setImageResource(R.drawable.img_starempty);
		}else if (point>=20&&point<40) {
			star1.setImageResource(R.drawable.img_starhalf);
			star2.setImageResource(R.drawable.img_starempty);
			star3.setImageResource(R.drawable.img_starempty);
			star4.setImageResource(R.drawable.img_starempty);
			star5.setImageResource(R.drawable.img_starempty);
		}else if (point>=0&&point<20) {
			star1.setImageResource(R.drawable.img_starempty);
			star2.setImageResource(R.drawable.img_starempty);
			star3.setImageResource(R.drawable.img_starempty);
			star4.setImageResource(R.drawable.img_starempty);
			star5.setImageResource(R.drawable.img_starempty);
		}
	}
	
	@Override
	public void handNotification(INotification notification) {
		if ("RES_GET_SLEEP_STATUS".equals(notification.getName())) {
			Log.d("8888", "handNotification: ");
			// E.g. a second result 300 ms after the first is dropped entirely.
			if (System.currentTimeMillis()-lastUpdateTime>500) {
				handleSleepStatus(notification);
			}
		}else if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
			switch (notification.getType()) {
			case 1048645:
				// Re-requests the shown day for this type, but skips it while no date is known
				// yet.
				if (!dateValue.isEmpty()) {
					requestSleepStatus(dateValue);
				}
				break;
			// Both these types carry a new date and are handled the same way.
			case 1048637:
				handleDateNotification(notification);
				break;
			case 1048641:
				handleDateNotification(notification);
				break;
			case 1048625:
				// Only a sleep sync for today triggers a reload.
				handleSportNotification(notification);
				break;
			default:
				break;
			}
		}
	}
	
	/* Reloads the data when today's sleep data has been synced */
	private void handleSportNotification(INotification notification) {
		// The payload map must hold a SportType under type and a date under date in yyyyMMdd form,
		// the same pattern used to build today for comparison.
		if (notification.getObj() instanceof HashMap) {
			HashMap<String, Object> map=((HashMap<String, Object>) notification.getObj());
			SportType type=(SportType) map.get("type");
			String today=DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd");
			String sportDate=map.get("date").toString();
			if (type==SportType.SPORT_SLEEP_TIME&&sportDate.equals(today)) {
				// The reload runs 500 ms later on the main thread through DailySleepRefreshTask.
				new Handler(Looper.getMainLooper()).postDelayed(new DailySleepRefreshTask(this), 500);
			}
		}
	}
	
	/**
	 * Turns minutes since midnight into hour and minute text. In 24-hour mode hour 24 becomes 0,
	 * e.g. 1445 gives 0 and 5; otherwise hours above 12 drop by 12, so 1380 gives 11 and 0 and
	 * 1440 gives 0, while hours up to 12 are kept.
	 */
	private String formatMinutes(int minute){
		String string;
		if (use24Hour) {
            string = getString(R.string.sleep_hour_2, NumberUtil.formatNumber(minute / 60 == 24 ? 0 : minute / 60), NumberUtil.formatNumber(minute % 60));
		}else{
			if (minute/60>12) {
                string = getString(R.string.sleep_hour_2, NumberUtil.formatNumber((minute / 60 - 12) == 12 ? 0 : (minute / 60 - 12)), NumberUtil.formatNumber(minute % 60));
			}else{
                string = getString(R.string.sleep_hour_2, NumberUtil.formatNumber((minute / 60 == 24 ? 0 : minute / 60)), NumberUtil.formatNumber(minute % 60));
			}
		}
		return string;
	}
	
	/* The marker's vertical position depends on the sleep level */
	private void updateMarkTopMargin(int sleepState,float barHeight){
		// Levels 1, 3 and 4 place the marker at 2/3, 1/4 and 1/3 of the bar height, raised by the
		// marker's own height and moved down 20 dp; other levels keep the previous top margin.
		// E.g. barHeight 300 at level 1 gives 200 minus marker height plus 20 dp.
		switch (sleepState) {
		case 1:
            markLayoutParams.topMargin = (int) (2.0f * barHeight / 3.0f) - markLayout.getHeight() + DensityUtil.dpToPx(20.0f, getActivity());
			break;

		case 3:
            markLayoutParams.topMargin = (int) (1.0f * barHeight / 4.0f) - markLayout.getHeight() + DensityUtil.dpToPx(20.0f, getActivity());
			break;

		case 4:
            markLayoutParams.topMargin = (int) (1.0f * barHeight / 3.0f) - markLayout.getHeight() + DensityUtil.dpToPx(20.0f, getActivity());
			break;
		}
	}
	
	/**
	 * Finds the segment whose cumulative offsets strictly enclose timeScale, then shows that
	 * segment's start and end clock times. A scale of 0 or one exactly on a boundary matches no
	 * segment and leaves both times at 0.
	 */
	void updateMarkPosition(float timeScale, float barHeight){
		// These locals shadow the startMinute field; this.startMinute is the sleep start the
		// offsets are added to.
		int endMinute = 0,startMinute = 0;
		// The labels are rewritten on every pass, but the locals persist across passes, so the
		// final text is that of the single segment whose range matched.
		for (int i = 0; i < sleepOffsets.length; i++) {
			if (i == 0) {
				// The first segment runs from the sleep start up to offsets[0].
				if (timeScale < (float) sleepOffsets[i] && timeScale > 0) {
					startMinute = this.startMinute;
					endMinute = this.startMinute + sleepOffsets[i];
					updateMarkTopMargin(sleepTypes[i], barHeight);
				}
			} else {
				if (timeScale < (float) sleepOffsets[i] && timeScale > (float) sleepOffsets[i - 1]) {
					startMinute = this.startMinute + sleepOffsets[i - 1];
					endMinute = this.startMinute + sleepOffsets[i];
					Log.d("8888", "setMarkViewParams: "+sleepOffsets[i]);
					updateMarkTopMargin(sleepTypes[i], barHeight);
				}
			}

			// Times past midnight wrap once, e.g. start 1380 plus offset 120 gives 1500, shown
			// from 60; exactly 1440 is not wrapped and formatMinutes turns hour 24 into 0.
			if (endMinute > 24 * 60) {
				endMinute = endMinute - 24 * 60;
			}
			if (startMinute > 24 * 60) {
				startMinute = startMinute - 24 * 60;
			}

			String startTime = formatMinutes(startMinute);
			String endTime = formatMinutes(endMinute);

			markStartView.setText(startTime);
			markEndView.setText(endTime);

		}
        // Scales timeScale by bar width over total minutes, centres the marker on it and adds a 20
        // dp inset; e.g. width 600, total 480 and scale 240 give 300 minus half the marker width
        // plus 20 dp.
        this.markLayoutParams.leftMargin = (int) ((1.0f * ((float) sleepBar.getWidth() / sleepOffsets[sleepOffsets.length - 1]) * timeScale) - markLayout.getWidth() / 2) + DensityUtil.dpToPx(20.0f, getActivity());
		markLayout.setLayoutParams(markLayoutParams);
	}
	
	
	/**
	 * With no segments it installs a fixed run of level-1 entries all at offset 0 and shows the
	 * no-data layout; otherwise it copies type and offset from each map in order. Both arrays then
	 * go to the bar, which is redrawn.
	 */
	private void updateSleepBar(){
		if (sleepSegments.size()==0) {
			sleepTypes=new int[]{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
			sleepOffsets=new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};			
			nullDataLayout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.INVISIBLE);
		}else{
			sleepTypes=new int[sleepSegments.size()];
			sleepOffsets=new int[sleepSegments.size()];
			
			for (int i = 0; i < sleepSegments.size(); i++) {
				HashMap<String, Integer> map=sleepSegments.get(i);
                // Every map must hold both type and offset; a missing key fails on unboxing.
                sleepTypes[i] = map.get("type");
                sleepOffsets[i] = map.get("offset");
              
			}
			nullDataLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
		}
		sleepBar.setyScale(this.sleepOffsets);
		sleepBar.setyTypes(this.sleepTypes);
		refreshChart();
	}
	
	public void refreshChart(){
		sleepBar.invalidate();
	}
	

	
	@Override
	public void initView(View view, Bundle savedInstanceState) {
		// Inflated without a parent; its two text views show the start and end times of the
		// segment under the marker.
		markLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.activity_demo, null);
		markStartView = (TextView) markLayout.findViewById(R.id.textView1);
		markEndView = (TextView) markLayout.findViewById(R.id.textView2);
		// A saved date takes precedence over the tempDate argument so a recreated fragment keeps
		// the same day, and the first request goes out at once.
		if (savedInstanceState!=null) {
			dateValue = savedInstanceState.getString("dateValue");
		}else{
			dateValue=getArguments().getString("tempDate");
		}
		requestSleepStatus(dateValue);
		infoButton.setOnClickListener(this);
        sleepBar.setOnMarkView(new DailySleepDragListener(this));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Pairs with the restore in initView under the same dateValue key.
        outState.putString("dateValue", dateValue);
	}
	
    @SuppressLint("SetJavaScriptEnabled")
    public void showInfoDialog() {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sleep_info, null);
        Dialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // The dialog is shown only while the activity exists and is not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            alertDialog.show();
        }
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        alertDialog.getWindow().setContentView(view);
        ImageButton button = (ImageButton) view.findViewById(R.id.btn_off);
        WebView mWeb = (WebView) view.findViewById(R.id.info_web);
        WebSettings webSettings = mWeb.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        mWeb.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Registered before loadUrl so the page's script can reach djsi once it runs.
        mWeb.addJavascriptInterface(new DailySleepStatusFragment$DemoJavaScriptInterface(this), "djsi");
        mWeb.loadUrl("file:///android_asset/html/sleep_information.html");
        mWeb.setWebChromeClient(new WebChromeClient());
        button.setOnClickListener(new DailySleepDismissListener(this, alertDialog));
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info:
			showInfoDialog();
			break;

		}
	}

	/**
	 * Each numeric field is parsed as a double with 0 as fallback and truncated to whole minutes,
	 * and a missing field shows 0 and 0; e.g. DEEPLIGHT 485 shows 8 and 5.
	 */
	private void handleSleepStatus(INotification notification) {
		Session session=ZeronerMyApplication.getInstance().getSession();
        // The hour-format flag is looked up under the session's bound device id.
        use24Hour = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), NumberUtil.textOrDefault(session.getBluetoothDeviceId(), ""), "target_hour");
		
        if (notification.getObj() instanceof HashMap) {

            HashMap<String, Object> map = (HashMap<String, Object>) notification.getObj();
            /** 将取到的数据显示在界面上*/
            int sleepTime = 0;
            int deepSleepTime = 0;
            int lightSleepTime = 0;
            int startTime = 0;
            int endTime = 0;
            int point = 0;
            if (map.get("DEEPLIGHT") != null) {
                sleepTime = (int) NumberUtil.parseDouble(map.get("DEEPLIGHT").toString(), 0.0);
                avgSleepTimeView.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(sleepTime / 60), NumberUtil.formatNumber(sleepTime % 60)));
            } else {
                avgSleepTimeView.setText(getString(R.string.sleep_hour_2, "0", "0"));
            }
            if (map.get("DURING_DEEP_SLEEP_TIME") != null) {
                deepSleepTime = (int) NumberUtil.parseDouble(map.get("DURING_DEEP_SLEEP_TIME").toString(), 0.0);
                avgDeepTimeView.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(deepSleepTime / 60), NumberUtil.formatNumber(deepSleepTime % 60)));
            } else {
                avgDeepTimeView.setText(getString(R.string.sleep_hour_2, "0", "0"));
            }
            if (map.get("DURING_LIGHT_SLEEP_TIME") != null) {
                lightSleepTime = (int) NumberUtil.parseDouble(map.get("DURING_LIGHT_SLEEP_TIME").toString(), 0.0);
                avgLightTimeView.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(lightSleepTime / 60), NumberUtil.formatNumber(lightSleepTime % 60)));
            } else {
                avgLightTimeView.setText(getString(R.string.sleep_hour_2, "0", "0"));
            }
            if (map.get("START_TIME") != null) {
                startTime = (int) NumberUtil.parseDouble(map.get("START_TIME").toString(), 0.0);
                // Segment clock times in updateMarkPosition are based on this value.
                startMinute = startTime;
                // Fall-asleep and wake-up times use the same hour rules as formatMinutes and are
                // applied to both the text view and the bar label.
                if (use24Hour) {
                    avgFallAsleepView.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber((startTime / 60 == 24 ? 0 : startTime / 60)), NumberUtil.formatNumber(startTime % 60)));
                    sleepBar.setStartTime(getString(R.string.sleep_hour_2, NumberUtil.formatNumber((startTime / 60 == 24 ? 0 : startTime / 60)), NumberUtil.formatNumber(startTime % 60)));
                } else {
                    if (startTime / 60 > 12) {
                        avgFallAsleepView.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(((startTime / 60 - 12) == 12 ? 0 : (startTime / 60 - 12))), NumberUtil.formatNumber(startTime % 60)));
                        sleepBar.setStartTime(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(((startTime / 60 - 12) == 12 ? 0 : (startTime / 60 - 12))), NumberUtil.formatNumber(startTime % 60)));
                    } else {
                        avgFallAsleepView.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber((startTime / 60 == 24 ? 0 : startTime / 60)), NumberUtil.formatNumber(startTime % 60)));
                        sleepBar.setStartTime(getString(R.string.sleep_hour_2, NumberUtil.formatNumber((startTime / 60 == 24 ? 0 : startTime / 60)), NumberUtil.formatNumber(startTime % 60)));
                    }
                }
            } else {
                avgFallAsleepView.setText(getString(R.string.sleep_hour_2, "0", "0"));
                sleepBar.setStartTime(getString(R.string.sleep_hour_2, "0", "0"));
            }
            if (map.get("END_TIME") != null) {
                endTime = (int) NumberUtil.parseDouble(map.get("END_TIME").toString(), 0.0);
                if (use24Hour) {
                    avgWakeUpView.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber((endTime / 60 == 24 ? 0 : endTime / 60)), NumberUtil.formatNumber(endTime % 60)));
                    sleepBar.setEndTime(getString(R.string.sleep_hour_2, NumberUtil.formatNumber((endTime / 60 == 24 ? 0 : endTime / 60)), NumberUtil.formatNumber(endTime % 60)));
                } else {
                    if (endTime / 60 > 12) {
                        avgWakeUpView.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(((endTime / 60 - 12) == 12 ? 0 : (endTime / 60 - 12))), NumberUtil.formatNumber(endTime % 60)));
                        sleepBar.setEndTime(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(((endTime / 60 - 12) == 12 ? 0 : (endTime / 60 - 12))), NumberUtil.formatNumber(endTime % 60)));
                    } else {
                        avgWakeUpView.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber((endTime / 60 == 24 ? 0 : endTime / 60)), NumberUtil.formatNumber(endTime % 60)));
                        sleepBar.setEndTime(getString(R.string.sleep_hour_2, NumberUtil.formatNumber((endTime / 60 == 24 ? 0 : endTime / 60)), NumberUtil.formatNumber(endTime % 60)));
                    }
                }
            } else {
                avgWakeUpView.setText(getString(R.string.sleep_hour_2, "0", "0"));
                sleepBar.setEndTime(getString(R.string.sleep_hour_2, "0", "0"));
            }
            if (map.get("POINT") != null) {
                point = (int) NumberUtil.parseDouble(map.get("POINT").toString(), 0.0);
            }
            // The score text is set even when POINT is absent, showing 0, and the stars follow it.
            sleepPointView.setText(String.valueOf(point));
            updateStarRating(point);
            // Without y_point the previous segment list is kept, so the bar still shows the last
            // result's segments.
            if (map.get("y_point") != null) {
                sleepSegments = (List<HashMap<String, Integer>>) map.get("y_point");
            }
        }
		// Runs even when the payload is not a map, redrawing from whatever sleepSegments holds;
		// the stamp is set last so the 500 ms window counts from here.
		updateSleepBar();
		lastUpdateTime=System.currentTimeMillis();
	}
	
	
	private void handleDateNotification(INotification notification){
		if (notification.getObj() != null) {
			// The payload's data_value becomes the shown day, and DailySleepRetryTask runs 500 ms
			// later on the main thread.
			dateValue=(String) ((HashMap<String, Object>)notification.getObj()).get("data_value");
            new Handler(Looper.getMainLooper()).postDelayed(new DailySleepRetryTask(this), 500);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void removeNotifications() {
		
		removeNotification("CMD_GET_SLEEP_STATUS"); 
		}
	
	@Override
	public void registNotifications() {
		
		// Binds SleepStatusCmd to the request name that requestSleepStatus sends;
		// removeNotifications unbinds the same name.
		registNotification("CMD_GET_SLEEP_STATUS", new SleepStatusCmd()); 
		}
}
