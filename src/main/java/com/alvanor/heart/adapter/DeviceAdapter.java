/*
 * Lists bracelet devices as two-part rows: a full-width left view with the device details, and a
 * right view of fixed width itemWidth whose click goes, with the row position, through
 * DeviceClickListener to the OnItemClickListener. Device images load from each model's path
 * through a FinalBitmap loader set up once in the constructor, and rows without a path show a
 * built-in circle drawable. Name, model and add time go through NumberUtil.textOrDefault, with
 * localized placeholder strings as fallbacks. The state label and the settings button appear only
 * when the enable value converts to 1.
 */
package com.alvanor.heart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.model.TbV3BraceletDeviceModel;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.List;

import org.aiven.framework.controller.net.bitmap.FinalBitmap;
import org.aiven.framework.controller.net.bitmap.tsz.bitmap.core.BitmapDisplayConfig;

public class DeviceAdapter extends BaseAdapter {

	private Context context;

	private List<TbV3BraceletDeviceModel> devices;

	/**
	 * Width in pixels given to every row's right view.
	 */
	private int itemWidth = 0;

	/**
	 * Package-private so that DeviceClickListener can read it; it may be null.
	 */
	OnItemClickListener listener = null;

	private BitmapDisplayConfig displayConfig = null;

	private FinalBitmap bitmapLoader;

	public DeviceAdapter(List<TbV3BraceletDeviceModel> devices,
			Context context, int itemWidth, OnItemClickListener listener) {
		super();
		this.context = context;
		this.devices = devices;
		this.itemWidth = itemWidth;
		this.listener = listener;
		// The loader is built from the application context, not the adapter's context.
		bitmapLoader = FinalBitmap.create(ZeronerMyApplication.getInstance()
				.getApplicationContext());
		// All rows share this one config object, so a change to it affects every image.
		displayConfig = bitmapLoader.loadDefautConfig();
		displayConfig.setBitmapHeight(200);
		displayConfig.setBitmapWidth(200);
		displayConfig.setCornerPx(200);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ui_device_list_item, null);
			holder = new DeviceViewHolder(DeviceAdapter.this);
			holder.leftView = convertView.findViewById(R.id.item_left);
			holder.rightView = convertView.findViewById(R.id.item_right);
			holder.ovalImage = (ImageView) convertView
					.findViewById(R.id.ivOval);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tvDeviceName);
			holder.modelText = (TextView) convertView
					.findViewById(R.id.tvDeviceXingHao);
			holder.addTimeText = (TextView) convertView
					.findViewById(R.id.tvDeviceTime);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.tvDeviceSate);
			holder.setButton = (TextView) convertView.findViewById(R.id.tvSet);
			convertView.setTag(holder);
		} else {
			holder = (DeviceViewHolder) convertView.getTag();
		}
		// Layout params are set again on every bind, so recycled rows get the current itemWidth.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.leftView.setLayoutParams(lp);
		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(itemWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		holder.rightView.setLayoutParams(rp);
		// The position goes in the tag so that one listener class can report which row was
		// clicked; it is set on every bind because a recycled view changes position.
		holder.rightView.setTag(position);
		holder.rightView.setOnClickListener(new DeviceClickListener(
				DeviceAdapter.this));
		TbV3BraceletDeviceModel tbV3BraceletDeviceModel = devices.get(position);
		holder.nameText.setText(NumberUtil.textOrDefault(tbV3BraceletDeviceModel.getBluetoothDeviceName(),context.getResources().getString(R.string.unbind_device)));

		holder.modelText.setText(NumberUtil.textOrDefault(tbV3BraceletDeviceModel.getBluetoothDeviceVersion(),context.getResources().getString(R.string.unknow_model)));
		
		// The else branch also replaces any image a recycled row still shows.
		if (!NumberUtil.isEmpty(tbV3BraceletDeviceModel.getPath())) {
			bitmapLoader.display(holder.ovalImage,
					NumberUtil.textOrDefault(tbV3BraceletDeviceModel.getPath(), ""),
					displayConfig);
		} else {
			holder.ovalImage.setImageResource(R.drawable.device_big_circle);
		}
		holder.addTimeText.setText(NumberUtil.textOrDefault(tbV3BraceletDeviceModel.getAddTime(),context.getResources().getString(R.string.unknow_time)));
		// The enable value goes through NumberUtil.toInt with 0 as the fallback, and only 1 counts
		// as in use.
		if (NumberUtil.toInt(tbV3BraceletDeviceModel.getEnable(), 0)==1){
			holder.stateText.setText(R.string.using);
			holder.setButton.setVisibility(View.VISIBLE);
		} else {
			// Cleared explicitly so that a recycled row does not keep the in-use label.
			holder.stateText.setText("");
			holder.setButton.setVisibility(View.GONE);
		}
		return convertView;
	}

}
