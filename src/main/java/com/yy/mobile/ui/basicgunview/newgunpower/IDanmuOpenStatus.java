/*
 * Host callback that receives the track free map after each check while danmaku are on.
 */
package com.yy.mobile.ui.basicgunview.newgunpower;

import java.util.HashMap;

public interface IDanmuOpenStatus {
    /**
     * @param lines 跑道 → 是否空闲；宿主对空闲跑道调用 sendGunPower
     */
    void getGunPower(HashMap<Integer, Boolean> lines);
}
