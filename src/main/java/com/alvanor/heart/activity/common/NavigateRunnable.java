package com.alvanor.heart.activity.common;

import android.content.Intent;

import com.alvanor.heart.activity.setting.GuideSexSettingAct;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

/**
 * The splash's move on: opens the main screen when the session holds a profile (a birth date),
 * else the first-run guide, and closes the splash. It does nothing once the splash has moved on
 * (it can be posted twice) or while the update dialog is up, whose dismissal moves on instead.
 */
class NavigateRunnable implements Runnable {

	final SplshAct act;

	NavigateRunnable(SplshAct splshAct) {
		act = splshAct;
	}

	@Override
	public void run() {
		// && binds tighter than ||. It returns when the splash is finishing, or when a dialog
		// exists and is showing.
		if (act.isFinishing() || act.updateDialog != null && act.updateDialog.isShowing()) {
			return;
		}
		// An empty birth date means no profile, so the first-run guide opens.
		boolean profile = !NumberUtil.isEmpty(ZeronerMyApplication.getInstance().getSession().getBirth());
		act.startActivity(new Intent(act, profile ? MainAct.class : GuideSexSettingAct.class));
		act.finish();
	}
}
