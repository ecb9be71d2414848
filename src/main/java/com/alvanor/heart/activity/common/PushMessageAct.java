/*
 * Each switch is a TextView tagged with its preference key, so one click handler reads and writes
 * every switch through its tag. Values are kept per band, under the session's band id. A switch's
 * state is shown only by its background drawable. Each click flips the stored value, writes it
 * back and redraws that switch.
 */
package com.alvanor.heart.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Which phone notifications go to the bound band: a switch to forward nothing (CLOSE_ALL, off
 * until set) and one per app (on until set), stored per band where MyNotificationListenerService
 * reads them.
 */
@ELayout(Layout = R.layout.activity_push_message)
public class PushMessageAct extends PELMENEXBaseAct implements View.OnClickListener {

	@EWidget(id = R.id.goBack)
	private ImageView backIcon;
	@EWidget(id = R.id.title)
	private TextView titleText;
	@EWidget(id = R.id.closeAllCheckBox)
	private TextView closeAllCheckBox;
	@EWidget(id = R.id.facebookCheckBox)
	private TextView facebookCheckBox;
	@EWidget(id = R.id.twitterCheckBox)
	private TextView twitterCheckBox;
	@EWidget(id = R.id.whatsappCheckBox)
	private TextView whatsappCheckBox;
	@EWidget(id = R.id.skypeCheckBox)
	private TextView skypeCheckBox;
	@EWidget(id = R.id.gmailCheckBox)
	private TextView gmailCheckBox;

	@Override
	public void initView(View root, Bundle savedInstanceState) {
		backIcon.setOnClickListener(this);
		titleText.setText(R.string.h9_push);
		// The tags are the stored keys and must stay spelled as they are (WHATAPP included), since
		// other code reads the same keys.
		closeAllCheckBox.setTag("CLOSE_ALL");
		facebookCheckBox.setTag("FACEBOOK");
		twitterCheckBox.setTag("TWITTER");
		whatsappCheckBox.setTag("WHATAPP");
		skypeCheckBox.setTag("SKYPE");
		gmailCheckBox.setTag("GMAIL");
		for (TextView box : new TextView[]{closeAllCheckBox, facebookCheckBox, twitterCheckBox, whatsappCheckBox,
				skypeCheckBox, gmailCheckBox}) {
			box.setOnClickListener(this);
			// Each switch is drawn from its stored value, or from its default when nothing is
			// stored yet.
			showSwitch(box, isOn((String) box.getTag()));
		}
	}

	private boolean isOn(String key) {
		// The default is true for every key except CLOSE_ALL, so an app never set counts as on
		// while close-all starts off.
		return PreferenceUtil.getDeviceBoolean(this, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(),
				key, !"CLOSE_ALL".equals(key));
	}

	private static void showSwitch(TextView box, boolean on) {
		box.setBackgroundResource(on ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
	}

	@Override
	public void onClick(View v) {
		if (v == backIcon) {
			finish();
			return;
		}
		String key = (String) v.getTag();
		// The new value is the flip of the stored one, not of the drawable, so what is shown
		// always follows the store.
		boolean on = !isOn(key);
		PreferenceUtil.putBoolean(this, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), key, on);
		showSwitch((TextView) v, on);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}

	@Override
	public void handNotification(INotification notification) {
	}
}
