/*
 * Lists the sport groups stored for the session's uid and Bluetooth device, under a header that
 * shows this week's date text and the weekly goal calorie. initView builds the list, header and
 * adapter, and refreshView, run on each resume, refills groupList in place and notifies the
 * adapter. Adding (right title button), editing (row click) and deleting (swiped right view) each
 * need a connected device; otherwise a not-connected toast shows. A delete also republishes the
 * remaining groups of each affected weekday and reloads clock reminders.
 */
package com.alvanor.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.adapter.OnItemClickListener;
import com.alvanor.heart.adapter.SportGroupAdapter;
import com.alvanor.heart.sport.SportGroupManager;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3SportGroupModel;
import com.alvanor.heart.reminder.ClockReminderManager;
import com.alvanor.heart.ui.SwipeListView;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_target_setting)
public class TargetSetting extends PELMENEXBaseAct implements View.OnClickListener,AdapterView.OnItemClickListener,OnItemClickListener{

	@EWidget(id = R.id.title)
	private TextView titleView;
	@EWidget(id = R.id.tvRight)
	private TextView rightView;
	@EWidget(id = R.id.listView)
	private SwipeListView sportList;
	@EWidget(id = R.id.goBack)
	private ImageView backView;
	
	private TextView calorieText;
	private TextView dateText;
	
	/**
	 * sport list data
	 */
	private View headerView=null;
	/**
	 * refreshView clears and refills this same list, so the adapter built on it in initView sees
	 * new rows without being replaced.
	 */
	private List<TbV3SportGroupModel> groupList = null;
	private SportGroupAdapter sportAdapter = null;

	/**
	 * Deletes the group and refreshes the screen. It then maps each weekday in the group's
	 * weekRepeat, as a string key, to that day's groups read after the delete, and sends the map
	 * as a CMD_PROJECT_PUBLIC notification of type 1048629. An exception is only printed, and the
	 * steps already done stay in place.
	 */
	private void deleteSportGroup(TbV3SportGroupModel model){
		try {
			SportGroupManager.getInstance().deleteGroup(model.getId());
			refreshView();
			Session session = ZeronerMyApplication.getInstance().getSession();
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			List<Integer> weekRepeats=NumberUtil.getWeekDays(model.getWeekRepeat());
			for (int i = 0; weekRepeats!=null&&i < weekRepeats.size(); i++) {
				int weekDay=weekRepeats.get(i);
				List<TbV3SportGroupModel> list = SportGroupManager.getInstance().getGroupsByWeekDay(String.valueOf(session.getUid()),
						session.getBluetoothDeviceId(),weekDay);
				paramMap.put(String.valueOf(weekDay), list);
			}
			sendNotification(new Notification("CMD_PROJECT_PUBLIC",
					mediatorName, 1048629, paramMap));
			ClockReminderManager.getInstance().loadReminders(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Depends on initView having created the header views, groupList and sportAdapter.
	 */
	private void refreshView(){
		Session session = ZeronerMyApplication.getInstance().getSession();

		int dayOfWeek = DateUtil2.getDayOfWeek();

		long sameDayOfWeekInMillis = DateUtil2.getWeekDayTime(System.currentTimeMillis(), 1);
		String thisWeekText = DateUtil2.getWeekText(sameDayOfWeekInMillis, dayOfWeek);
		// A null week text leaves the previous date text shown.
		if (thisWeekText != null) {
			dateText.setText(thisWeekText);
		}

		List<TbV3SportGroupModel> groups = SportGroupManager.getInstance().getAllGroups(
				String.valueOf(session.getUid()), session.getBluetoothDeviceId());
		// A null result keeps the old rows and skips the reminder reload, while the calorie text
		// and the adapter still refresh.
		if (groups != null) {
			groupList.clear();
			groupList.addAll(groups);
			ClockReminderManager.getInstance().loadReminders(this);
		}
		double calorie = SportGroupManager.getInstance().getWeeklyGoalCalorie(String.valueOf(session.getUid()),
				session.getBluetoothDeviceId());
		
		
		// String.valueOf on the double shows 350 as 350.0 inside the calerie string.
		calorieText.setText(getString(R.string.calerie, String.valueOf(calorie)));

		sportAdapter.notifyDataSetChanged();
	}
	
	public void openAddActivity(){
		if(ZeronerMyApplication.getInstance().getConnectState().isConnect()){
			changeView(AddActivity.class);
		}else{
			showToast(R.string.pelmenex_not_connect);
		}
	}

	/**
	 * Called for the swiped row's right view. Here position indexes groupList directly, with no
	 * header offset as in onItemClick.
	 */
	@Override
	public void onRightViewClick(View view, int position) {
		if (position < 0 || position >= groupList.size()){
			return;
		}

		sportList.hideRightView();

		TbV3SportGroupModel model = groupList.get(position);
		// A first group of sport type 1 is never deleted here; only a toast shows.
		if(position==0&&model.getSportType()==1){
			showToast(R.string.activity_last_step_not_delete);
		}else{
			if(ZeronerMyApplication.getInstance().getConnectState().isConnect()){
				deleteSportGroup(model);
			}else{
				showToast(R.string.pelmenex_not_connect);
			}
		}

	}
	
	@Override
	public void handNotification(INotification note) {
		
	}

	@Override
	public void handleException(SoftException e) {
		
	}

	@Override
	public void initView(View root, Bundle savedInstanceState) {
		titleView.setText(R.string.target_setting);
		rightView.setOnClickListener(this);
		backView.setOnClickListener(this);
		// Only the visibility changes; the click listener set above stays attached.
		if (NumberUtil.isAddDisabled()) {
			rightView.setVisibility(View.GONE);
		} else {
			rightView.setVisibility(View.VISIBLE);
		}
		rightView.setBackgroundResource(R.drawable.nav_add);
		
		
		
		groupList = new ArrayList<TbV3SportGroupModel>();
		sportAdapter = new SportGroupAdapter(groupList, this, sportList.getRightViewWidth(), this);
		
		headerView=LayoutInflater.from(this).inflate(R.layout.ui_target_setting_header, null);;

		calorieText = (TextView) headerView.findViewById(R.id.tvSportEntroy);
		dateText = (TextView) headerView.findViewById(R.id.tvSportDate);

		// The header becomes list row 0, which is the offset that onItemClick removes.
		sportList.addHeaderView(headerView);
		sportList.setAdapter(sportAdapter);
		sportList.setOnItemClickListener(this);

	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.goBack:
			finish();
			break;
		case R.id.tvRight:
			openAddActivity();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count the header as row 0, so subtracting 1 maps them to groupList;
		// a click on the header (-1) is ignored.
		position = position - 1;
		if (position < 0 || position >= groupList.size()){
			return;
		}
		if(ZeronerMyApplication.getInstance().getConnectState().isConnect()){
			TbV3SportGroupModel model = groupList.get(position);
			Intent intent=new Intent(this,AddActivity.class);
			intent.putExtra("mGroupModel", model);
			intent.putExtra("flag", 1);
			// The model and flag 1 go as extras; openAddActivity starts AddActivity with neither.
			startActivity(intent);
		}else{
			showToast(R.string.pelmenex_not_connect);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume shows groups that were changed in AddActivity.
		refreshView();
	}
	
	@Override
	public void registNotifications() {
	}

	@Override
	public void removeNotifications() {
	}

}
