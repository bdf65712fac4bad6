/*
 * Turns a press on a CanvasView into a click report. It hit-tests the press point with the view's
 * findDanmaku and, when both a danmaku and the view's listener are present, passes the listener a
 * stub carrying that danmaku's id, sender and content.
 */
package com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.view;

import android.view.MotionEvent;

import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.bean.BaseDanmaku;
import com.yy.mobile.ui.basicgunview.danmuopengl.gunpower.DanMuItemStub;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuClickListener;

/**
 * 按下时把所点的弹幕交给控件的点击监听
 */
public class DanmakuTouchHelper {

    private final CanvasView mView;

    private DanmakuTouchHelper(CanvasView view) {
        mView = view;
    }

    public static DanmakuTouchHelper instance(CanvasView view) {
        return new DanmakuTouchHelper(view);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press counts; every other action returns false and is left unconsumed.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        BaseDanmaku danmaku = mView.findDanmaku(event.getX(), event.getY());
        IDanmuClickListener listener = mView.getClickListener();
        if (danmaku == null || listener == null) {
            return false;
        }
        // The listener gets an immutable copy of the ids and content, not the live danmaku the
        // draw thread keeps moving.
        listener.setOnClickListener(new DanMuItemStub(danmaku.gunId, danmaku.senderUid, danmaku.content));
        return true;
    }
}
