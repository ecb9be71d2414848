package com.alvanor.heart.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alvanor.heart.R;
import com.alvanor.heart.model.TbV3DrinkModel;
import com.alvanor.heart.service.BluetoothService;
import com.alvanor.heart.sport.DrinkStore;
import com.alvanor.heart.ui.AlertMsgView;

import java.util.Calendar;
import java.util.List;

/**
 * The reminders BluetoothService runs every 15 s (ScanTask). checkDrinkReminders shows each enabled
 * drink reminder (DrinkStore) once in its minute; show displays a reminder as a system notification.
 */
public class ReminderNotifier {
	/** Date and time of the last drink reminder shown. */
	private String lastKey = "";

	/**
	 * Runs every 15 s, so one minute is checked up to four times.
	 */
	public void checkDrinkReminders(BluetoothService service) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		// Unpadded, with month made 1-based to match TbV3DrinkModel: 5 March at 07:05 gives year +
		// "-3-5 7:5".
		String nowKey = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH)
				+ " " + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
		List<TbV3DrinkModel> drinks = DrinkStore.getInstance().findDrinks(1);
		// A null list shows nothing.
		for (int i = 0; drinks != null && i < drinks.size(); i++) {
			TbV3DrinkModel drink = drinks.get(i);
			String key = drink.getYear() + "-" + drink.getMonth() + "-" + drink.getDay() + " " + drink.getHour() + ":" + drink.getMinute();
			// lastKey lets a minute show only once. Two reminders set to the same minute show only
			// the first of them.
			if (key.equals(nowKey) && !key.equals(lastKey)) {
				show(drink.getPushContent(), service);
				lastKey = key;
			}
		}
	}

	/** Posts title as a notification of the app (one per title) and shows it in an AlertMsgView. */
	public static void show(String title, Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating the "reminder" channel on each call keeps the existing one.
			manager.createNotificationChannel(new NotificationChannel("reminder", context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("reminder");
		}
		builder.setSmallIcon(R.drawable.ic_launcher_alpha);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText(title);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		// The id is the title's hash: the same text replaces its earlier notification, and so do
		// different texts whose hashes are equal.
		manager.notify(title.hashCode(), builder.build());
		// The timer thread that runs the reminders has no looper: the view is shown on the main one.
		new Handler(Looper.getMainLooper()).post(() -> new AlertMsgView(context).show(title));
	}
}
