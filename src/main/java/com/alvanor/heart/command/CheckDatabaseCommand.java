/*
 * When excute receives the request it keeps the sender's mediator name, then runs the table checks
 * on a worker thread through doRunNewThread. The table checks run one after another, one model at
 * a time. handleCompleted then answers that mediator with RES_CHECK_DATABASE and the worker's
 * result.
 */
package com.alvanor.heart.command;

import com.alvanor.heart.model.TbV3BraceletDeviceModel;
import com.alvanor.heart.model.TbV3DrinkModel;
import com.alvanor.heart.model.TbV3HeartRateHourModel;
import com.alvanor.heart.model.TbV3HeartRateModel;
import com.alvanor.heart.model.TbV3SportGroupModel;
import com.alvanor.heart.model.TbV3SportModel;
import com.alvanor.heart.model.TbV3SportTotalModel;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sleep_data;

import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Creates the missing tables of every stored model (the app's and the band's sleep segments), off
 * the main thread, and answers RES_CHECK_DATABASE.
 */
public class CheckDatabaseCommand extends ComplexCmd {

	private String mediatorName;

	@Override
	public void excute(INotification n) {
		// The name is kept in a field because the answer in handleCompleted goes back to the
		// mediator that asked.
		mediatorName = n.getMediatorName();
		doRunNewThread(null, new OnRunInNewThread<Object>() {
			@Override
			public Object run(Object o) {
				FinalDb db = ZeronerMyApplication.getInstance().getDb();
				// The checks run one after another on the same FinalDb from the application.
				db.checkTableExist(TbV3SportModel.class);
				db.checkTableExist(TbV3SportTotalModel.class);
				db.checkTableExist(TB_v3_sleep_data.class);
				db.checkTableExist(TbV3SportGroupModel.class);
				db.checkTableExist(TbV3HeartRateModel.class);
				db.checkTableExist(TbV3HeartRateHourModel.class);
				db.checkTableExist(TbV3DrinkModel.class);
				db.checkTableExist(TbV3BraceletDeviceModel.class);
				// The empty string only marks completion, and it becomes the reply's body.
				return "";
			}
		});
	}

	@Override
	public void handleCompleted(Object result) {
		// This runs after the worker's run has returned, so every table has been checked by the
		// time the reply goes out.
		addComplexResult(new Notification("RES_CHECK_DATABASE", mediatorName, result));
	}
}
