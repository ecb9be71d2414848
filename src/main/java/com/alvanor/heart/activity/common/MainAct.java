package com.alvanor.heart.activity.common;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.alvanor.heart.R;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * The main screen: a tab bar for Home, Me and Settings. Each tab's fragment is added once, the
 * first time its tab is picked, and tabs are switched with show/hide.
 */
@ELayout(Layout = R.layout.activity_main)
public class MainAct extends PELMENEXBaseAct implements RadioGroup.OnCheckedChangeListener {

	/** The tab buttons, in tab index order: Home 0, Me 1, Settings 2. */
	private static final int[] TAB_IDS = { R.id.tabHome, R.id.tabMe, R.id.tabSetting };

	@EWidget(id = R.id.mainTabs)
	private RadioGroup tabs;

	@Override
	public void initView(View root, Bundle savedInstanceState) {
		tabs.setOnCheckedChangeListener(this);
		// Checking Home fires onCheckedChanged, which adds the Home fragment. No tab is shown any
		// other way at start.
		tabs.check(R.id.tabHome);
	}

	/**
	 * The fragment of tab index (0 Home, 1 Me, 2 Settings), made once when the tab is first shown.
	 */
	PELMENEXBaseFragment newTab(int index) {
		switch (index) {
		case 0:
			return new com.alvanor.heart.fragment.main.HomeFragment();
		case 1:
			return new com.alvanor.heart.fragment.main.MeFragment();
		case 2:
			return new com.alvanor.heart.fragment.main.SettingFragment();
		default:
			// Returns null for any index outside 0..2. showTab is only called with indexes of
			// TAB_IDS.
			return null;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id not in TAB_IDS shows nothing.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == checkedId) {
				showTab(i);
			}
		}
	}

	/** Shows tab index, adding its fragment the first time, hides the others and calls onTabSelected on it. */
	void showTab(int index) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		PELMENEXBaseFragment shown = null;
		for (int i = 0; i < TAB_IDS.length; i++) {
			// The tags tab0..tab2 find fragments added by earlier calls, so each is made only
			// once.
			PELMENEXBaseFragment fragment = (PELMENEXBaseFragment) manager.findFragmentByTag("tab" + i);
			if (i == index && fragment == null) {
				fragment = newTab(i);
				transaction.add(R.id.mainContent, fragment, "tab" + i);
			} else if (i == index) {
				transaction.show(fragment);
			} else if (fragment != null) {
				transaction.hide(fragment);
			}
			if (i == index) {
				shown = fragment;
			}
		}
		transaction.commit();
		// Runs the commit now, so the fragment's view and initView exist before onTabSelected.
		manager.executePendingTransactions();
		// shown is set on every call, because index always matches one tab.
		shown.onTabSelected();
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}

	@Override
	public void handNotification(INotification note) {
	}
}
