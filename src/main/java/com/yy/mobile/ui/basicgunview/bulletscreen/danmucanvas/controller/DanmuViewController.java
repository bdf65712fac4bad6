/*
 * Decides which tracks of the Canvas view can take a new danmaku. The host records the last
 * danmaku placed on each track; each full check recomputes every track's free flag from that
 * danmaku's offset and, while danmaku are switched on, hands the map to the host's
 * IDanmuOpenStatus. All map access is synchronized on this controller.
 */
package com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.controller;

import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.bean.BaseDanmaku;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.model.android.DanmakuContext;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuOpenStatus;

import java.util.HashMap;

/**
 * 跑道状态：每条跑道是否空闲，及其最后一条弹幕
 */
public class DanmuViewController {

    private final DanmakuContext mContext;
    /**
     * Keys run from 0 to lines - 1; a missing key counts as busy, so every track is busy before
     * resetLineMap and after uninit.
     */
    private final HashMap<Integer, Boolean> mLineStatus = new HashMap<>();
    private final HashMap<Integer, BaseDanmaku> mLineDanmaku = new HashMap<>();
    private IDanmuOpenStatus mDanmuOpenStatus;
    /**
     * Volatile because isDanmuStart reads it without the lock.
     */
    private volatile boolean mDanmuStart;
    private int mRightPadding;

    public DanmuViewController(DanmakuContext context) {
        mContext = context;
    }

    /**
     * Opening rebuilds the maps so every track starts free with no last danmaku.
     */
    public synchronized void onBarrageSwitch(boolean open) {
        mDanmuStart = open;
        if (open) {
            resetLineMap();
        }
    }

    public boolean isDanmuStart() {
        return mDanmuStart;
    }

    public synchronized void resetLineMap() {
        mLineStatus.clear();
        mLineDanmaku.clear();
        // Reads lines at call time, so a later change to lines needs another reset to take effect.
        for (int i = 0; i < mContext.lines; i++) {
            mLineStatus.put(i, true);
        }
    }

    public synchronized boolean checkTrackIsAvaliableLine(int line) {
        return Boolean.TRUE.equals(mLineStatus.get(line));
    }

    public synchronized void setTrackAvaliableStatus(int line, boolean avaliable) {
        mLineStatus.put(line, avaliable);
    }

    public synchronized void setTrackStatus(int line, BaseDanmaku danmaku) {
        mLineDanmaku.put(line, danmaku);
    }

    /**
     * @param padding 负值：跑道在最后一条弹幕移过自身宽度再加 -padding 后空出
     */
    public void setDanmuContentAndRightPading(int padding) {
        mRightPadding = padding;
    }

    public void setDanmuOpenStatus(IDanmuOpenStatus danmuOpenStatus) {
        mDanmuOpenStatus = danmuOpenStatus;
    }

    /**
     * 重新计算每条跑道，开启时交给宿主
     */
    public synchronized void checkAllTrackIsAvaliableLine() {
        for (int i = 0; i < mContext.lines; i++) {
            BaseDanmaku danmaku = mLineDanmaku.get(i);
            // A track is free when it is empty or its last danmaku has moved past paintWidth minus
            // the padding. With paintWidth 200 and padding -20, it frees once offset exceeds 220;
            // with the default padding 0, once offset exceeds 200.
            mLineStatus.put(i, danmaku == null || danmaku.offset > danmaku.paintWidth - mRightPadding);
        }
        if (mDanmuStart && mDanmuOpenStatus != null) {
            // The live map is passed, not a copy, and the call runs while this lock is held. The
            // host may still call the synchronized setters from the same thread, because Java
            // monitors are reentrant.
            mDanmuOpenStatus.getGunPower(mLineStatus);
        }
    }

    public synchronized void uninit() {
        mDanmuOpenStatus = null;
        mLineStatus.clear();
        mLineDanmaku.clear();
    }
}
