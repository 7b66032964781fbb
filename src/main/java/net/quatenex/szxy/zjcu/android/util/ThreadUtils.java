/*
 * Runs a task once, after a delay, on a Timer thread.
 */
package net.quatenex.szxy.zjcu.android.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 线程工具
 */
public abstract class ThreadUtils {

	/**
	 * 延迟delayMillis后在后台线程中执行
	 */
	public static void schedule(final Runnable runnable, long delayMillis) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					// Each call creates its own Timer, and cancelling it in finally ends that
					// thread even if the task throws.
					timer.cancel();
				}
			}
		}, delayMillis);
	}
}
