/*
 * Process-wide settings the host fills in at startup: the application Context and a debug flag.
 * Fields are plain and unsynchronized, so set them before other threads read them;
 * ScreenUtil.dip2px needs the context to be set first.
 */
package com.yy.mobile.config;

import android.content.Context;

/**
 * 宿主启动时设置的基础配置
 */
public class BasicConfig {

    private static final BasicConfig INSTANCE = new BasicConfig();
    private Context mAppContext;
    private boolean mDebuggable;

    public static BasicConfig getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public void setAppContext(Context context) {
        mAppContext = context;
    }

    public boolean isDebuggable() {
        return mDebuggable;
    }

    public void setDebuggable(boolean debuggable) {
        mDebuggable = debuggable;
    }
}
