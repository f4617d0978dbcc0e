package com.lanveria.customer.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, for results that other threads post to it. */
public final class MainThread {
	private MainThread() {
	}

	public static void await(String what, BooleanSupplier done) throws InterruptedException {
		// The limit is 15 s of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives the threads that post results time to post them before the looper
			// runs again.
			Thread.sleep(10);
		}
	}
}
