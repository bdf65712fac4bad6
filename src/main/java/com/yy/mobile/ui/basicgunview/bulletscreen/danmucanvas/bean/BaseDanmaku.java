/*
 * One Canvas danmaku: its pre-rendered bitmap, the ids reported on click, and how far it has
 * moved. DrawHandler moves it, and CanvasView draws it and hit-tests it.
 */
package com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.bean;

import android.graphics.Bitmap;

/**
 * 一条弹幕：位图及其位置
 */
public abstract class BaseDanmaku {
    public long gunId;
    public long senderUid;
    public String content;
    public Bitmap cache;
    /** 点击区域向四周扩展的像素 */
    public int padding;
    public int poolPos;
    /** 跑道空出前需移过的宽度 */
    public int paintWidth;
    /** 进入后已移动的像素 */
    public float offset;
    private int line;

    public void setYPos(int line) {
        this.line = line;
    }

    /** 所在跑道的行顶：跑道 × (位图高 + 行距) */
    public float getTop(int lineSpace) {
        // For example, track 2 with a 40 px bitmap and a 10 px line space starts at y = 100.
        return line * (cache.getHeight() + lineSpace);
    }

    public abstract float getLeft(int viewWidth);
}
