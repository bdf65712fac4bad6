/*
 * Sleeps the current thread; on interruption it restores the interrupt flag and returns early
 * instead of throwing.
 */
package com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.utils;

public class SystemClock {

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
