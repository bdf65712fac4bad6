/*
 * One danmaku for the OpenGL renderer: its bitmap, the ids reported on click, its vertical slot,
 * and how far it has moved from the right edge, which the GL thread advances each frame.
 */
package com.yy.mobile.ui.basicgunview.danmuopengl.gunpower;

import android.graphics.Bitmap;

/**
 * OpenGL 绘制的一条弹幕
 */
public class DanmuItem {
    public long gunId;
    public long senderUid;
    public String content;
    public String pureText;
    public Bitmap bitmap;
    /** 自右边缘起已移动的像素 */
    public volatile float offsetX;
    /**
     * Top of the item in pixels from the surface top; draw uses it to place the quad.
     */
    public float offsetY;
    public int bitmapWidth;
    public int bitmapHeight;

    public DanmuItem(long gunId, long senderUid, Bitmap bitmap, String content) {
        this.gunId = gunId;
        this.senderUid = senderUid;
        this.bitmap = bitmap;
        this.content = content;
        // Sizes are read once here, so the bitmap must be non-null, and later changes to the field
        // don't update them.
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
    }

    public float getCurrentOffsetX() {
        return offsetX;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    /**
     * Returns the bitmap height.
     */
    public int getmViewHeight() {
        return bitmapHeight;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
