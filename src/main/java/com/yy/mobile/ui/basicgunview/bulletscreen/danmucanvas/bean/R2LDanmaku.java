/*
 * Places the danmaku by measuring its offset back from the view's right edge: at a view width of
 * 1080, offset 0 gives left 1080 (just off screen) and offset 1080 gives left 0.
 */
package com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.bean;

/**
 * 从右边缘进入、向左移动的弹幕
 */
public class R2LDanmaku extends BaseDanmaku {

    @Override
    public float getLeft(int viewWidth) {
        return viewWidth - offset;
    }
}
