/*
 * One danmaku as the host hands it over: its pre-rendered bitmap, the ids reported on click, and
 * its pool slot.
 */
package com.yy.mobile.ui.basicgunview.newgunpower;

import android.graphics.Bitmap;

/**
 * 宿主填写的一条弹幕
 */
public class GunNewPower {
    public Bitmap bitmap;
    public long gunId;
    public long senderUid;
    public String content;
    public String pureText;
    public int poolPos;
    /** 绘制宽度，负数时取位图宽度 */
    public int width = -1;
}
