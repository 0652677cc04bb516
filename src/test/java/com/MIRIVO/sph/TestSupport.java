package com.MIRIVO.sph;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.os.Looper;

/**
 * Waits for what the app gets from the network: NetController's answers arrive on AsyncTask
 * threads and are handed on through the main looper.
 */
public class TestSupport {

	public static void await(BooleanSupplier condition) {
		await(condition, true);
	}

	/** With idle false the main looper is left alone, for what a test must catch while it is still queued. */
	public static void await(BooleanSupplier condition, boolean idle) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			if (idle) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
