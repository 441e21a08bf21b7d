/*
 * Runs a task on a Handler's thread, blocking the caller until the task ends.
 */
package com.amazon.identity.auth.device;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

public final class HandlerUtils {

	public static void runOnHandlerAndWait(final Handler handler, final Runnable task) {
		final CountDownLatch latch = new CountDownLatch(1);
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					task.run();
				} finally {
					// Counted down in finally so a task that throws still releases the waiting
					// caller.
					latch.countDown();
				}
			}
		});

		try {
			latch.await();
		} catch (final InterruptedException e) {
			Logger.log("HandlerHelpers", "Latch was interrupted.", e);
			// Restores the interrupt flag; the caller then returns without waiting for the task.
			Thread.currentThread().interrupt();
		}
	}
}
