package com.pelreza.app;

import android.app.Activity;

import java.util.concurrent.CountDownLatch;

/**
 * Runs the listener's onRunOnUIThread on the activity's UI thread and returns only when it has
 * finished, so that a call from the engine's thread can hand back what the UI thread read.
 */
public class BlockingOnUIRunnable {
	private final Activity activity;
	private final BlockingOnUIRunnableListener listener;

	public BlockingOnUIRunnable(Activity activity, BlockingOnUIRunnableListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void startOnUiAndWait()
	{
		final CountDownLatch done = new CountDownLatch(1);
		activity.runOnUiThread(new Runnable() {
			public void run()
			{
				try {
					listener.onRunOnUIThread();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
