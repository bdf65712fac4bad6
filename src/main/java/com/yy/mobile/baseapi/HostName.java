/*
 * Keeps the host product name in a static field; setAppName must run before getAppName, or a
 * debuggable build throws.
 */
package com.yy.mobile.baseapi;

import android.text.TextUtils;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

/**
 * 宿主的产品名称
 */
public class HostName {

    private static final String TAG = "HostName";
    private static String mAppName;

    /**
     * 获取宿主的产品名称，调试模式下未设置则抛出异常
     * @return 返回宿主的产品名称必须和宿主的包名对应
     */
    public static String getAppName() {
        // Null and empty names are both rejected, but only when debuggable; a release build
        // returns whatever was stored, null included.
        if (TextUtils.isEmpty(mAppName) && BasicConfig.getInstance().isDebuggable()) {
            throw new RuntimeException("未设置正确参数 AppName");
        }
        return mAppName;
    }

    /**
     * 设置宿主产品名称
     * @param appName 必须传递，否则部分功能将受损。
     */
    public static void setAppName(String appName) {
        MLog.info(TAG,"setAppName appName : " + appName);
        mAppName = appName;
    }

}
