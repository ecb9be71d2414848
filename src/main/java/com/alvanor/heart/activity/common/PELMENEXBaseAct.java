package com.alvanor.heart.activity.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alvanor.heart.util.ActivityStack;

import java.lang.reflect.Field;
import java.util.UUID;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.view.IMediator;

/**
 * Base of the app's screens: shows the @ELayout layout, binds the @EWidget fields, and is a
 * mediator (its commands registered) before initView runs, until onDestroy.
 */
public abstract class PELMENEXBaseAct extends FragmentActivity implements IMediator {
	/** This screen's name as a mediator, unique per instance. */
	public String mediatorName = getClass().getSimpleName() + "-" + UUID.randomUUID();
	/** Set before super.onCreate: no title bar and a full-screen window. */
	protected boolean isFullScreen;
	/** Set before super.onCreate by the launch screen, which stays out of the ActivityStack. */
	protected boolean isLaunchScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which follows.
		if (isFullScreen) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (!isLaunchScreen) {
			ActivityStack.getInstance().pushActivity(this);
		}
		// Every subclass must carry @ELayout. Without it getAnnotation returns null and this line
		// throws.
		setContentView(getClass().getAnnotation(ELayout.class).Layout());
		// The layout's top view is the first child of the content frame.
		View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		// Binds the fields of the subclasses only. This class's own fields are never bound.
		bindWidgets(this, PELMENEXBaseAct.class, root);
		// Registers before registNotifications and initView, so commands set up or sent from
		// initView have their mediator.
		Facede.getInstance().registerMediator(this);
		registNotifications();
		initView(root, savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Teardown runs in the reverse order of onCreate.
		removeNotifications();
		Facede.getInstance().removeMediator(this);
		// This also runs for the launch screen, which was never pushed.
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** Sets each @EWidget field of owner's class, up to base, to the view with its id under root. */
	static void bindWidgets(Object owner, Class<?> base, View root) {
		// owner must be a subclass of base. Otherwise the walk reaches null and throws.
		for (Class<?> c = owner.getClass(); c != base; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				EWidget widget = field.getAnnotation(EWidget.class);
				if (widget != null) {
					field.setAccessible(true);
					try {
						// An id not found under root sets the field to null.
						field.set(owner, root.findViewById(widget.id()));
					} catch (IllegalAccessException e) {
						// setAccessible precedes the set, so this is not expected. It is rethrown
						// unchecked.
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	/** Sets up the views once the layout is shown and the widgets are bound. */
	public abstract void initView(View root, Bundle savedInstanceState);

	@Override
	public String getMediatorName() {
		return mediatorName;
	}

	/** Registers this screen's commands; called before initView. Nothing by default. */
	public void registNotifications() {
	}

	/** Removes this screen's commands; called in onDestroy. Nothing by default. */
	public void removeNotifications() {
	}

	/** Receives a failed command's exception. Nothing by default. */
	@Override
	public void handleException(SoftException e) {
	}

	/** Registers cmd under name for requests this screen sends. */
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
		startActivity(new Intent(this, c));
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Dismisses dialog when it is showing. */
	public void closeDialog(Dialog dialog) {
		// A dialog that is not showing is left alone.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
