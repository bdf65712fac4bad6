/*
 * Process-wide map from a danmaku's poolPos to the bitmap it was added with. CanvasView fills it
 * on every add; reset drops the references, and recycle frees the bitmaps.
 */
package com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.utils;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 加入控件的弹幕位图，按 poolPos 保存
 */
public class BitMapPool {

    private static final BitMapPool INSTANCE = new BitMapPool();
    private final Map<Integer, Bitmap> mBitmaps = new ConcurrentHashMap<>();

    public static BitMapPool getInstance() {
        return INSTANCE;
    }

    /**
     * A later bitmap under the same poolPos replaces the earlier entry.
     */
    public void put(int poolPos, Bitmap bitmap) {
        mBitmaps.put(poolPos, bitmap);
    }

    /** 关闭时忘掉位图，以便复用 */
    public void reset() {
        mBitmaps.clear();
    }

    /** 销毁时回收位图 */
    public void recycle() {
        // Recycled bitmaps can no longer be drawn, so call this only after nothing will draw them
        // again.
        for (Bitmap bitmap : mBitmaps.values()) {
            bitmap.recycle();
        }
        mBitmaps.clear();
    }
}
