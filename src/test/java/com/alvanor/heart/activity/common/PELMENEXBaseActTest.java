/*
 * Checks, on a small activity built on PELMENEXBaseAct, that @EWidget fields are bound and
 * commands from registNotifications are registered before initView runs, and that a destroyed
 * activity gets no more notifications. BoundAct sends CMD_ECHO from initView. EchoCmd answers with
 * RES_ECHO, carrying the same mediator name and object. handNotification records that answer in
 * got.
 */
package com.alvanor.heart.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PELMENEXBaseActTest {

	@Test
	public void widgetsAndCommandsAreReadyForInitViewUntilDestroy() {
		ActivityController<BoundAct> controller = Robolectric.buildActivity(BoundAct.class).setup();
		// The main looper is idled so any work the send queued there has run before got is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		BoundAct act = controller.get();
		// The view kept in initView is the very view findViewById returns, so binding had already
		// happened when initView ran.
		assertSame(act.findViewById(android.R.id.text1), act.boundAtInitView);
		assertEquals("hi", act.got.get(0).getObj());

		controller.destroy();
		// This is addressed to the destroyed activity's mediator name; got staying at one entry
		// shows the activity no longer receives it.
		Facede.getInstance().sendNotification(new Notification("RES_ECHO", act.mediatorName, "late"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, act.got.size());
	}

	@ELayout(Layout = android.R.layout.simple_list_item_1)
	public static class BoundAct extends PELMENEXBaseAct {
		@EWidget(id = android.R.id.text1)
		private TextView text;
		TextView boundAtInitView;
		final List<INotification> got = new ArrayList<INotification>();

		@Override
		public void registNotifications() {
			registNotification("CMD_ECHO", new EchoCmd());
		}

		@Override
		public void initView(View root, Bundle savedInstanceState) {
			// The field is read here rather than later, so the test sees whether binding ran
			// before initView.
			boundAtInitView = text;
			sendNotification(new Notification("CMD_ECHO", mediatorName, "hi"));
		}

		@Override
		public String[] listNotificationInterests() {
			return new String[] { "RES_ECHO" };
		}

		@Override
		public void handNotification(INotification n) {
			got.add(n);
		}
	}

	public static class EchoCmd extends ComplexCmd {
		@Override
		public void excute(INotification n) {
			// The sender's mediator name and object are kept, so the answer "hi" goes back to the
			// activity that sent it.
			addComplexResult(new Notification("RES_ECHO", n.getMediatorName(), n.getObj()));
		}
	}
}
