/*
 * Checks how Facede routes notifications. Commands are registered under a mediator name, or under
 * a null name, and their results come back as notifications to the mediators that list them.
 * Facede is a singleton, so the three recording mediators are registered before each test and
 * removed, together with their commands, after it. Commands that use doRunNewThread finish on a
 * worker thread, so those tests poll with await.
 */
package org.aiven.framework.controller.control.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.view.IMediator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FacedeTest {
	private final Facede facede = Facede.getInstance();
	private final Recorder a = new Recorder("a", "RES_ECHO", "RES_PROJECT_PUBLIC");
	private final Recorder b = new Recorder("b", "RES_ECHO", "RES_PROJECT_PUBLIC");
	private final Recorder c = new Recorder("c", "RES_ECHO");

	@Before
	public void register() {
		facede.registerMediator(a);
		facede.registerMediator(b);
		facede.registerMediator(c);
	}

	@After
	public void unregister() {
		for (Recorder m : new Recorder[] { a, b, c }) {
			facede.removeMediator(m);
			facede.removeCommand(m.name, "CMD_ECHO");
		}
		facede.removeCommand(null, "CMD_PROJECT_PUBLIC");
	}

	@Test
	public void sendersOwnCommandAnswersOnlyTheSenderOnTheMainThread() throws InterruptedException {
		// b's FailCmd shares the command name. Because the notification names a, only a's EchoCmd
		// may run, and b.failures staying empty checks this.
		facede.registerCommand("b", "CMD_ECHO", new FailCmd());
		facede.registerCommand("a", "CMD_ECHO", new EchoCmd());
		facede.sendNotification(new Notification("CMD_ECHO", "a", "hi"));
		await(() -> !a.got.isEmpty());
		assertEquals("hi", a.got.get(0).getObj());
		assertTrue(a.onMain);
		// b and c also list RES_ECHO, yet the result addressed to a reaches only a.
		assertTrue(b.got.isEmpty() && c.got.isEmpty() && b.failures.isEmpty());
	}

	@Test
	public void publicRelayReachesEveryMediatorListingIt() {
		facede.registerCommand(null, "CMD_PROJECT_PUBLIC", new RelayCmd());
		facede.sendNotification(new Notification("CMD_PROJECT_PUBLIC", "a", 1048620, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1048620, b.got.get(0).getType());
		// The sender a also lists RES_PROJECT_PUBLIC, so it gets the relay once; c does not list
		// it.
		assertEquals(1, a.got.size());
		assertTrue(c.got.isEmpty());
	}

	@Test
	public void failingCommandReachesTheRequestersHandleException() throws InterruptedException {
		facede.registerCommand("a", "CMD_ECHO", new FailCmd());
		facede.sendNotification(new Notification("CMD_ECHO", "a", null));
		await(() -> !a.failures.isEmpty());
		assertTrue(a.failures.get(0).getCause() instanceof IllegalStateException);
		assertTrue(b.failures.isEmpty());
	}

	/**
	 * Polls up to 500 times, 10 ms apart, idling the main looper each time so that results posted
	 * from the worker thread are delivered. On timeout it returns quietly, and the assertions that
	 * follow fail.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The sender's name is kept from excute because handleCompleted gets only the result, and the
	 * reply must be addressed back to that mediator.
	 */
	static class EchoCmd extends ComplexCmd {
		private String mediatorName;

		@Override
		public void excute(INotification n) {
			mediatorName = n.getMediatorName();
			doRunNewThread(n.getObj(), o -> o);
		}

		@Override
		public void handleCompleted(Object result) {
			addComplexResult(new Notification("RES_ECHO", mediatorName, result));
		}
	}

	/**
	 * Throws on the worker thread. The test expects this to reach the sender's handleException as
	 * a SoftException whose cause is this exception.
	 */
	static class FailCmd extends ComplexCmd {
		@Override
		public void excute(INotification n) {
			doRunNewThread(null, o -> {
				throw new IllegalStateException();
			});
		}
	}

	/**
	 * Adds its result at once on the calling thread, so its test only idles the main looper
	 * instead of awaiting.
	 */
	static class RelayCmd extends ComplexCmd {
		@Override
		public void excute(INotification n) {
			addComplexResult(new Notification("RES_PROJECT_PUBLIC", n.getMediatorName(), n.getType(), n.getObj()));
		}
	}

	static class Recorder implements IMediator {
		final String name;
		final String[] interests;
		final List<INotification> got = new ArrayList<INotification>();
		final List<SoftException> failures = new ArrayList<SoftException>();
		/**
		 * Starts true and is ANDed with each delivery's check, so a single delivery off the main
		 * thread leaves it false.
		 */
		boolean onMain = true;

		Recorder(String name, String... interests) {
			this.name = name;
			this.interests = interests;
		}

		@Override
		public String getMediatorName() {
			return name;
		}

		@Override
		public String[] listNotificationInterests() {
			return interests;
		}

		@Override
		public void handNotification(INotification n) {
			onMain &= Looper.myLooper() == Looper.getMainLooper();
			got.add(n);
		}

		@Override
		public void handleException(SoftException e) {
			failures.add(e);
		}
	}
}
