package com.pelmenex.android_pelmenex_ble.gatt.task;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

/**
 * Serial writer: one piece at a time on the main thread, the next after the band's write callback
 * (next()). A piece with no callback within WRITE_TIMEOUT (not connected, write refused) counts
 * as done, so the queue never stalls.
 */
public class BleTaskQueue {
	/**
	 * Milliseconds; a piece with no callback by then counts as written.
	 */
	private static final long WRITE_TIMEOUT = 1000;
	private static BleTaskQueue instance;

	private final LinkedList<BleTask> tasks = new LinkedList<BleTask>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean busy = false;
	/**
	 * There is one Runnable instance, so removeCallbacks(step) cancels both a pending timeout and
	 * a posted next step.
	 */
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public static synchronized BleTaskQueue getInstance() {
		if (instance == null) {
			instance = new BleTaskQueue();
		}
		return instance;
	}

	public synchronized void addTask(BleTask task) {
		tasks.add(task);
		start();
	}

	public synchronized void addTasks(List<BleTask> list) {
		tasks.addAll(list);
		start();
	}

	/** The piece in flight is written (BleGattManager.onCharacteristicWrite); the next one goes. */
	public synchronized void next() {
		if (busy) {
			// Cancels the timeout of the piece just written before posting the next one, so one
			// piece never leads to two steps.
			handler.removeCallbacks(step);
			handler.post(step);
		}
	}

	/** Drops every waiting task. */
	public synchronized void clear() {
		tasks.clear();
		handler.removeCallbacks(step);
		// With the posts removed, a task in flight gets no further pieces, and the next addTask
		// starts again.
		busy = false;
	}

	/**
	 * Called only from addTask and addTasks, which hold the lock.
	 */
	private void start() {
		if (!busy) {
			busy = true;
			handler.post(step);
		}
	}

	private synchronized void step() {
		BleTask task = tasks.peek();
		if (task == null) {
			// Queue drained: busy is turned off so the next addTask posts a step again.
			busy = false;
			return;
		}
		// The timeout is armed before execute, so a write that never calls back still moves the
		// queue on.
		handler.postDelayed(step, WRITE_TIMEOUT);
		if (task.execute()) {
			// A task with pieces left stays at the head and goes on at the next step.
			tasks.remove(task);
		}
	}
}
