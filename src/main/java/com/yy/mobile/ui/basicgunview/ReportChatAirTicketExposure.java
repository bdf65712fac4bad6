/*
 * Writes one info log line per exposed channel ticket danmaku, carrying its channel sid.
 */
package com.yy.mobile.ui.basicgunview;

import com.yy.mobile.util.log.MLog;

/**
 * 飞机票弹幕曝光上报。统计服务不属于本项目，这里只记录日志。
 */
public class ReportChatAirTicketExposure {

    private static final String TAG = "ReportChatAirTicketExposure";

    public static void reportChatAirTicketExposure(long sid) {
        MLog.info(TAG, "reportChatAirTicketExposure sid: " + sid);
    }
}
