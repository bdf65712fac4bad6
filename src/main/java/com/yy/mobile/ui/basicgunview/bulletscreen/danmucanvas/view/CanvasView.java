/*
 * Draws Canvas danmaku. prepare creates a DrawHandler on first use and gives it the context; start
 * or resume then begins its frame loop, which moves the danmaku and posts invalidations, and
 * onDraw paints each one at the box computed from its offset and track. Every call that needs the
 * handler does nothing while none exists, so the order is prepare, then setCallback, then start.
 * release ends the handler's thread, and the next prepare creates a new one.
 */
package com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.bean.BaseDanmaku;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.controller.DrawHandler;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.model.android.DanmakuContext;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.utils.BitMapPool;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuClickListener;

/**
 * 以 Canvas 绘制弹幕的控件，由 DrawHandler 逐帧驱动
 */
public class CanvasView extends View {

    private DrawHandler mHandler;
    private DanmakuContext mContext;
    /** 帧间隔（毫秒） */
    private long mFrameInterval = 34;

    public CanvasView(Context context) {
        super(context);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The context is kept here too, because boxOf reads its line space on the UI thread.
     */
    public void prepare(DanmakuContext context) {
        mContext = context;
        // Reuses the existing handler and its thread; only after release does prepare start a new
        // thread.
        if (mHandler == null) {
            mHandler = new DrawHandler(this, mFrameInterval);
        }
        mHandler.prepare(context);
    }

    public void setCallback(DrawHandler.Callback callback) {
        if (mHandler != null) {
            mHandler.setCallback(callback);
        }
    }

    public void start() {
        resume();
    }

    public void resume() {
        if (mHandler != null) {
            mHandler.resume();
        }
    }

    public void pause() {
        if (mHandler != null) {
            mHandler.pause();
        }
    }

    /**
     * Drops the handler so later calls do nothing until the next prepare, then redraws so nothing
     * from the old handler stays on screen.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.release();
            mHandler = null;
        }
        postInvalidate();
    }

    public boolean isPrepared() {
        return mHandler != null && mHandler.isPrepared();
    }

    public boolean isPaused() {
        // With no handler the view counts as paused.
        return mHandler == null || mHandler.isPaused();
    }

    /**
     * Without a handler the danmaku is dropped, and its bitmap is not pooled either.
     */
    public void addDanmaku(BaseDanmaku danmaku) {
        if (mHandler != null) {
            // The bitmap is pooled before the danmaku becomes visible to the draw thread.
            BitMapPool.getInstance().put(danmaku.poolPos, danmaku.cache);
            mHandler.addDanmaku(danmaku);
        }
    }

    /**
     * @param isClearDanmakusOnScreen 是否立即刷新屏幕
     */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        if (mHandler != null) {
            mHandler.removeAllDanmakus();
        }
        if (isClearDanmakusOnScreen) {
            postInvalidate();
        }
    }

    /**
     * fps must be positive: 0 makes the integer division throw ArithmeticException. Integer
     * division also truncates, so 60 fps gives 16 ms and 30 fps gives 33 ms, against the default
     * of 34 ms.
     */
    public void setDrawFps(int fps) {
        mFrameInterval = 1000 / fps;
        if (mHandler != null) {
            mHandler.setFrameInterval(mFrameInterval);
        }
    }

    public IDanmuClickListener getClickListener() {
        return null;
    }

    /** 绘制区域（按 padding 扩展）含该点的弹幕 */
    BaseDanmaku findDanmaku(float x, float y) {
        // Kept in a local because release can clear the field from another thread during the loop.
        DrawHandler handler = mHandler;
        if (handler != null) {
            for (BaseDanmaku danmaku : handler.getDanmakus()) {
                RectF box = boxOf(danmaku);
                // A negative inset grows the box by padding on every side; the first match in list
                // order is returned.
                box.inset(-danmaku.padding, -danmaku.padding);
                if (box.contains(x, y)) {
                    return danmaku;
                }
            }
        }
        return null;
    }

    private RectF boxOf(BaseDanmaku danmaku) {
        // Left comes from the danmaku's own getLeft, top from its track and bitmap height, and the
        // box is exactly the bitmap size.
        float left = danmaku.getLeft(getWidth());
        float top = danmaku.getTop(mContext.lineSpace);
        return new RectF(left, top, left + danmaku.cache.getWidth(), top + danmaku.cache.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Kept in a local so a concurrent release cannot null the handler mid-draw.
        DrawHandler handler = mHandler;
        if (handler != null) {
            for (BaseDanmaku danmaku : handler.getDanmakus()) {
                RectF box = boxOf(danmaku);
                canvas.drawBitmap(danmaku.cache, box.left, box.top, null);
            }
        }
    }
}
