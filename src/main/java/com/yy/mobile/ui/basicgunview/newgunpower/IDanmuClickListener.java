/*
 * Receives the danmaku the user tapped, as an immutable stub.
 */
package com.yy.mobile.ui.basicgunview.newgunpower;

import com.yy.mobile.ui.basicgunview.danmuopengl.gunpower.DanMuItemStub;

public interface IDanmuClickListener {
    void setOnClickListener(DanMuItemStub item);
}
