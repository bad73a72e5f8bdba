package com.lorbeza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, for work that finishes on other threads. */
public final class MainLooper
{
    public static void idle()
    {
        // Runs every task already queued on the main looper, such as those posted by
        // runInUiThread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives up after 2000 rounds with 5 ms sleeps, at least 10 seconds.
     */
    public static void idleUntil(BooleanSupplier condition)
    {
        // Counted in real sleeps: the sandbox's clocks stand still.
        for (int i = 0; i < 2000; ++i) {
            idle();
            if (condition.getAsBoolean()) return;
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("condition not reached in time");
    }
}
