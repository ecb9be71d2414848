/*
 * Lets the user pick a sport type from a list and returns it to the caller. setupContent builds
 * the list from SportNewType.values() and drops three entries when the stored bracelet for the
 * session user and device is one of three model strings. A tap returns the chosen value under
 * "key" with RESULT_OK. The possibly filtered array is saved on recreation, so a restored screen
 * reuses it without filtering again.
 */
package com.alvanor.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.adapter.SportTypeAdapter;
import com.alvanor.heart.sport.BraceletDeviceStore;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3BraceletDeviceModel;
import com.alvanor.heart.util.SportNewType;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_sport_type)
public class SportTypeActivity extends PELMENEXBaseAct implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	@EWidget(id = R.id.goBack)
	private ImageView goBackButton;
	@EWidget(id = R.id.title)
	private TextView titleText;
	@EWidget(id = R.id.listView)
	private ListView listView;
	private BaseAdapter adapter;

	private SportNewType[] sportTypes = null;

	@Override
	public void handNotification(INotification note) {

	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			sportTypes = (SportNewType[]) savedInstanceState
					.getSerializable("key");
		}
		setupContent();
	}

	private void setupContent() {
		Session	session = ZeronerMyApplication.getInstance().getSession();
		String deviceId = session.getBluetoothDeviceId();
		// The device lookup runs even when sportTypes was restored, but its result is used only
		// when the list is built fresh.
		TbV3BraceletDeviceModel model = BraceletDeviceStore.getInstance(
				).findDevice(String.valueOf(session.getUid()), deviceId);
		if (sportTypes == null) {
			sportTypes = SportNewType.values();
			// A null model keeps the full list, because the null check comes before the
			// model-string comparisons.
			if(model!=null&&(model.getBluetoothDeviceModel().equals("I6HR")||model.getBluetoothDeviceModel().equals("I6H9")||model.getBluetoothDeviceModel().equals("I6NH"))){
				List<SportNewType> types = new ArrayList<SportNewType>();
				for(int i = 0 ; i<sportTypes.length;i++){
					// Indexes 1, 2 and 4 of the declaration order are removed, so N enum values
					// leave N − 3 entries and the rest keep their order.
					if(i!=4&&i!=1&&i!=2){
						types.add(sportTypes[i]);
					}
				}
				sportTypes= types.toArray(new SportNewType[types.size()]);
			}
			
		}
		titleText.setText(R.string.tv_sport_type);
		adapter = new SportTypeAdapter(this, sportTypes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		goBackButton.setOnClickListener(this);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] {};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (sportTypes != null) {
			// The bounds check drops positions outside the array, such as header or footer rows,
			// without returning a result.
			if (position >= 0 && position < sportTypes.length) {
				Intent intent = new Intent();
				intent.putExtra("key", sportTypes[position]);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (sportTypes != null) {
			// Saving the filtered array keeps list positions matching what the user saw after
			// recreation.
			outState.putSerializable("key", sportTypes);
		}
	}

}
