/*
 * Shared drawing parameters for the Canvas path. DanmuViewController reads the track count,
 * CanvasView the line space, and DrawHandler the per-frame step. With the default 5 px step and
 * CanvasView's 34 ms frames, a danmaku moves about 147 px per second.
 */
package com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.model.android;

/**
 * 绘制参数
 */
public class DanmakuContext {
    /**
     * Track count; DanmuViewController's maps cover indices 0 to lines - 1.
     */
    public int lines = 3;
    /** 行距，像素 */
    public int lineSpace;
    /** 每帧移动的像素 */
    public float detalOffset = 5f;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void setDetalOffset(float detalOffset) {
        this.detalOffset = detalOffset;
    }
}
