/*
 * Helpers for the tests. logged searches Robolectric's captured log of a tag for a message
 * containing some text. await polls a condition while idling the main looper, so results that
 * AsyncTasks post back to the main thread get delivered.
 */
package jp.co.dalrenex.blockslice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

public final class TestSupport {

    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A substring match, so callers may pass part of a message.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static boolean await(BooleanSupplier condition) {
        // 10_000_000_000 ns is ten seconds; nanoTime is used only to measure the time that has
        // passed.
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Yielding gives background tasks time to finish between polls.
            Thread.yield();
        }
        return false;
    }
}
