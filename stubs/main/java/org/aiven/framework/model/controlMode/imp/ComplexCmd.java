package org.aiven.framework.model.controlMode.imp;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Stands in for the aiven framework's command: Facede runs a fresh instance per request; the
 * command answers with addComplexResult.
 */
public abstract class ComplexCmd {
	private INotification request;

	/** Handles one request. */
	public abstract void excute(INotification n);

	/** Receives the result of doRunNewThread (or of an HttpRequest); does nothing by default. */
	public void handleCompleted(Object result) {
	}

	/** Runs this command for a request (Facede calls it); a failure reaches the requesting mediator. */
	public final void start(INotification n) {
		request = n;
		try {
			excute(n);
		} catch (RuntimeException e) {
			fail(e);
		}
	}

	/** Runs the runner off the main thread, then handleCompleted with its result. */
	protected void doRunNewThread(final Object param, final OnRunInNewThread<?> runner) {
		new Thread(() -> {
			try {
				handleCompleted(runner.run(param));
			} catch (RuntimeException e) {
				fail(e);
			}
		}).start();
	}

	/** Publishes a result to the mediators that listen for its name. */
	public void addComplexResult(INotification result) {
		Facede.getInstance().sendNotification(result);
	}

	private void fail(RuntimeException e) {
		Facede.getInstance().sendException(request.getMediatorName(), new SoftException(e));
	}

	/** Work that doRunNewThread runs off the main thread. */
	public interface OnRunInNewThread<T> {
		T run(Object o);
	}
}
