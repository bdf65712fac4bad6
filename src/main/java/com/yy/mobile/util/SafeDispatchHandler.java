/*
 * A Handler whose dispatch logs any Throwable instead of letting it propagate, so one failing
 * message doesn't end the looper's thread and later messages still run.
 */
package com.yy.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.mobile.util.log.MLog;

/**
 * 分发时捕获消息抛出的异常并记录，一个任务出错不会结束它的线程
 */
public class SafeDispatchHandler extends Handler {

    private static final String TAG = "SafeDispatchHandler";

    public SafeDispatchHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Throwable t) {
            // Errors are caught too, not just exceptions; the message is dropped after logging.
            MLog.error(TAG, t);
        }
    }
}
