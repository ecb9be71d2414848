package org.aiven.framework.controller.control.imp;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.view.IMediator;

/**
 * Stands in for the aiven framework's facade: runs the command registered under a notification's
 * name and delivers results to the mediators that listen for them, on the main thread.
 */
public class Facede {
	private static final Facede INSTANCE = new Facede();
	/** Key of commands registered without a mediator. */
	private static final String GLOBAL = "";

	private final List<IMediator> mediators = new CopyOnWriteArrayList<IMediator>();
	/** Command name to (mediator name or GLOBAL to command). */
	private final Map<String, Map<String, ComplexCmd>> commands = new HashMap<String, Map<String, ComplexCmd>>();

	public static Facede getInstance() {
		return INSTANCE;
	}

	/**
	 * Runs the command for n, taking the sender's own registration first, then a global one, then
	 * any; a RES_ notification with no command is delivered. May be called from any thread.
	 */
	public void sendNotification(INotification n) {
		ComplexCmd cmd = findCommand(n);
		if (cmd != null) {
			fresh(cmd).start(n);
		} else if (n.getName().startsWith("RES_")) {
			deliver(n);
		}
	}

	public void registerMediator(IMediator m) {
		mediators.add(m);
	}

	public void removeMediator(IMediator m) {
		mediators.remove(m);
	}

	/** Registers cmd under name for one mediator; a null mediatorName registers it for every sender. */
	public synchronized void registerCommand(String mediatorName, String name, ComplexCmd cmd) {
		Map<String, ComplexCmd> byMediator = commands.get(name);
		if (byMediator == null) {
			byMediator = new LinkedHashMap<String, ComplexCmd>();
			commands.put(name, byMediator);
		}
		byMediator.put(mediatorName == null ? GLOBAL : mediatorName, cmd);
	}

	public synchronized void removeCommand(String mediatorName, String name) {
		Map<String, ComplexCmd> byMediator = commands.get(name);
		if (byMediator != null) {
			byMediator.remove(mediatorName == null ? GLOBAL : mediatorName);
		}
	}

	/** Hands a command's failure to the mediator that requested it, on the main thread. */
	public void sendException(final String mediatorName, final SoftException e) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (IMediator m : mediators) {
				if (m.getMediatorName().equals(mediatorName)) {
					m.handleException(e);
				}
			}
		});
	}

	private synchronized ComplexCmd findCommand(INotification n) {
		Map<String, ComplexCmd> byMediator = commands.get(n.getName());
		if (byMediator == null || byMediator.isEmpty()) {
			return null;
		}
		ComplexCmd cmd = byMediator.get(n.getMediatorName());
		if (cmd == null) {
			cmd = byMediator.get(GLOBAL);
		}
		return cmd != null ? cmd : byMediator.values().iterator().next();
	}

	/** A new instance of the command's class, since commands keep the request in fields. */
	private static ComplexCmd fresh(ComplexCmd cmd) {
		try {
			Constructor<? extends ComplexCmd> constructor = cmd.getClass().getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			// A class with no no-arg constructor (an inner or anonymous command) runs as registered.
			return cmd;
		}
	}

	/**
	 * Delivers a result on the main thread to every mediator listing its name: only to the named
	 * mediator, unless the name is blank or the result is RES_PROJECT_PUBLIC.
	 */
	private void deliver(final INotification n) {
		new Handler(Looper.getMainLooper()).post(() -> {
			String target = n.getMediatorName();
			boolean toAll = "RES_PROJECT_PUBLIC".equals(n.getName()) || target == null || target.trim().isEmpty();
			for (IMediator m : mediators) {
				if ((toAll || target.equals(m.getMediatorName()))
						&& Arrays.asList(m.listNotificationInterests()).contains(n.getName())) {
					m.handNotification(n);
				}
			}
		});
	}
}
