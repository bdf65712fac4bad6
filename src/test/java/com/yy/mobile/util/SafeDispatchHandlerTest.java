/*
 * Checks that a task which throws is caught and logged with its exception under the handler's tag,
 * and that the next posted task still runs.
 */
package com.yy.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SafeDispatchHandlerTest {

    @Test
    public void aFailingTaskIsLoggedAndTheNextStillRuns() {
        List<String> ran = new ArrayList<>();
        SafeDispatchHandler handler = new SafeDispatchHandler(Looper.getMainLooper());
        handler.post(() -> {
            throw new IllegalStateException("boom");
        });
        handler.post(() -> ran.add("next"));
        // Idling runs both posted tasks in order on the main looper, the throwing one first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("next"), ran);
        assertEquals("boom", ShadowLog.getLogsForTag("SafeDispatchHandler").get(0).throwable.getMessage());
    }
}
