/*
 * Timer task that disarms the activity's pending back-press exit when the timer fires.
 */
package com.mj.alexarank.activity;

import java.util.TimerTask;

final class ExitResetTask extends TimerTask {
	final MainActivity activity;
	ExitResetTask(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	public final void run() {
		activity.exitPending = false;
	}
}
