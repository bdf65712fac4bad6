package com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.utils;

/**
 * 帧时钟
 */
public class DanmakuTimer {
    /** 本帧的 uptime，毫秒 */
    public long currMillisecond;
}
