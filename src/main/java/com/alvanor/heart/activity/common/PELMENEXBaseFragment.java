package com.alvanor.heart.activity.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.UUID;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.view.IMediator;

/**
 * Base of the app's fragments: inflates the @ELayout layout, binds the @EWidget fields, and is a
 * mediator (its commands registered) before initView runs, until its view is destroyed.
 */
public abstract class PELMENEXBaseFragment extends Fragment implements IMediator {
	/** This fragment's name as a mediator, unique per instance. */
	public String mediatorName = getClass().getSimpleName() + "-" + UUID.randomUUID();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false, because the fragment manager adds the view to container itself.
		View root = inflater.inflate(getClass().getAnnotation(ELayout.class).Layout(), container, false);
		// Binds the fields of the subclasses only, against this inflated view.
		PELMENEXBaseAct.bindWidgets(this, PELMENEXBaseFragment.class, root);
		// A recreated view registers again under the same mediatorName, after onDestroyView
		// removed it.
		Facede.getInstance().registerMediator(this);
		registNotifications();
		initView(root, savedInstanceState);
		return root;
	}

	@Override
	public void onDestroyView() {
		// Pairs with onCreateView: registration lasts as long as the view, not the fragment.
		removeNotifications();
		Facede.getInstance().removeMediator(this);
		super.onDestroyView();
	}

	/** Sets up the views once the layout is inflated and the widgets are bound. */
	public abstract void initView(View root, Bundle savedInstanceState);

	@Override
	public String getMediatorName() {
		return mediatorName;
	}

	/** Registers this fragment's commands; called before initView. Nothing by default. */
	public void registNotifications() {
	}

	/** Removes this fragment's commands; called in onDestroyView. Nothing by default. */
	public void removeNotifications() {
	}

	/** Receives a failed command's exception. Nothing by default. */
	@Override
	public void handleException(SoftException e) {
	}

	/** Called by the host when this fragment's tab is shown. Nothing by default. */
	public void onTabSelected() {
	}

	/** Registers cmd under name for requests this fragment sends. */
	public void registNotification(String name, ComplexCmd cmd) {
		Facede.getInstance().registerCommand(mediatorName, name, cmd);
	}

	public void removeNotification(String name) {
		Facede.getInstance().removeCommand(mediatorName, name);
	}

	public void sendNotification(INotification n) {
		Facede.getInstance().sendNotification(n);
	}

	/** Opens the screen c with no extras. */
	public void changeView(Class<?> c) {
		startActivity(new Intent(getActivity(), c));
	}

	public void showToast(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	/** Whether the band is connected. */
	public boolean isDeviceConnected() {
		return ZeronerMyApplication.getInstance().getConnectState().isConnect();
	}

	public void showDialog(Dialog dialog) {
		dialog.show();
	}

	/** Dismisses dialog when it is showing. */
	public void dismissDialog(Dialog dialog) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
