/*
 * Runs the Canvas frame loop on its own HandlerThread. Callers on any thread add danmaku, set the
 * callback and call prepare, resume and pause. Messages then run on the draw thread: each FRAME
 * moves every danmaku by the context's per-frame offset, drops those past the left edge, reports
 * time and track checks to the Callback, asks the view to redraw, and schedules the next FRAME.
 * prepare must come before resume, because frame handling reads the context that prepare stores.
 */
package com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.controller;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.bean.BaseDanmaku;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.model.android.DanmakuContext;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.utils.DanmakuTimer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 在自己的线程上逐帧移动弹幕并刷新控件
 */
public class DrawHandler extends Handler {

    /**
     * All Callback methods are invoked on the draw thread, not the UI thread.
     */
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void drawingFinished();

        void checkAvaiableLine();
    }

    private static final int PREPARE = 1;
    private static final int FRAME = 2;
    private static final int RESUME = 3;

    private final View mView;
    /**
     * Copy-on-write, so the UI thread's onDraw and the draw thread's removals each iterate their
     * own snapshot without interfering.
     */
    private final List<BaseDanmaku> mDanmakus = new CopyOnWriteArrayList<>();
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private volatile DanmakuContext mContext;
    private volatile Callback mCallback;
    private volatile boolean mPrepared;
    /**
     * Starts paused, so no frame advances until resume is called.
     */
    private volatile boolean mPaused = true;
    private volatile long mFrameInterval;

    public DrawHandler(View view, long frameInterval) {
        // Each instance starts its own thread, and all of this handler's messages run there.
        super(startThread());
        mView = view;
        mFrameInterval = frameInterval;
    }

    private static Looper startThread() {
        HandlerThread thread = new HandlerThread("DanmakuDrawThread");
        thread.start();
        return thread.getLooper();
    }

    public void prepare(DanmakuContext context) {
        mContext = context;
        sendEmptyMessage(PREPARE);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setFrameInterval(long frameInterval) {
        mFrameInterval = frameInterval;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public List<BaseDanmaku> getDanmakus() {
        return mDanmakus;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        mDanmakus.add(danmaku);
    }

    public void removeAllDanmakus() {
        mDanmakus.clear();
    }

    /** 在绘制线程上重排帧，以免两个线程同时恢复时各起一串帧 */
    public void resume() {
        mPaused = false;
        sendEmptyMessage(RESUME);
    }

    public void pause() {
        mPaused = true;
        // Removing queued frames ends the chain. A frame already running may post one more, but
        // that frame sees mPaused and stops without rescheduling.
        removeMessages(FRAME);
    }

    public void release() {
        pause();
        mPrepared = false;
        mDanmakus.clear();
        // quitSafely lets messages that are already due run, then ends the thread; this handler
        // cannot be reused afterwards.
        getLooper().quitSafely();
    }

    @Override
    public void handleMessage(Message msg) {
        // Read once, so a concurrent setCallback cannot swap it partway through one message.
        Callback callback = mCallback;
        if (msg.what == PREPARE) {
            mPrepared = true;
            if (callback != null) {
                callback.prepared();
            }
        } else if (msg.what == RESUME) {
            // Clearing any pending frame first keeps a single chain of frames even if RESUME
            // arrives twice.
            removeMessages(FRAME);
            sendEmptyMessage(FRAME);
        } else if (msg.what == FRAME && !mPaused) {
            // Captured before moving, so drawingFinished fires only on the frame that empties a
            // list that had items.
            boolean hadDanmaku = !mDanmakus.isEmpty();
            int width = mView.getWidth();
            for (BaseDanmaku danmaku : mDanmakus) {
                danmaku.offset += mContext.detalOffset;
                // The danmaku is gone once its right edge reaches 0, that is once offset reaches
                // view width plus bitmap width: 1080 + 300 = 1380, which is 276 frames at 5 px per
                // frame.
                if (danmaku.getLeft(width) + danmaku.cache.getWidth() <= 0) {
                    mDanmakus.remove(danmaku);
                }
            }
            if (callback != null) {
                mTimer.currMillisecond = android.os.SystemClock.uptimeMillis();
                callback.updateTimer(mTimer);
                callback.checkAvaiableLine();
                if (hadDanmaku && mDanmakus.isEmpty()) {
                    callback.drawingFinished();
                }
            }
            mView.postInvalidate();
            // The real frame period is this interval plus the time spent handling the frame.
            sendEmptyMessageDelayed(FRAME, mFrameInterval);
        }
    }
}
