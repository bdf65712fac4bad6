/*
 * Immutable snapshot of a clicked danmaku, handed to IDanmuClickListener.
 */
package com.yy.mobile.ui.basicgunview.danmuopengl.gunpower;

/**
 * 被点击的弹幕
 */
public class DanMuItemStub {
    public final long gunId;
    public final long senderUid;
    public final String content;

    public DanMuItemStub(long gunId, long senderUid, String content) {
        this.gunId = gunId;
        this.senderUid = senderUid;
        this.content = content;
    }
}
