/*
 * Spins until the condition holds and fails after 10 s.
 */
package com.eldevex.jdsdk;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Lets the SDK's worker threads and the main looper (delayed posts included) run until a
 * condition holds.
 */
public final class Await {

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // Advances the paused main looper's clock by 50 ms, so delayed posts such as dialog
            // time-outs fall due. It then sleeps 20 ms of real time to let worker threads run.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
