/*
 * Contract the host uses to drive a danmaku overlay whatever its renderer: switching it on and
 * off, track count and spacing, speed, frame rate and alpha, sending items, attaching to a
 * container, and pause, resume and destroy from the host's lifecycle.
 */
package com.yy.mobile.ui.basicgunview;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yy.mobile.ui.basicgunview.newgunpower.GunNewPower;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuClickListener;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuOpenStatus;

import java.util.HashMap;

/**
 * 弹幕控件接口，Canvas 与 OpenGL 两种实现
 */
public interface IDanmukuView {

    void setOpenView();

    void setCloseView();

    boolean onDanmuSwitch();

    int getLines();

    void setLines(int lines);

    void setLineSpace(int lineSpace);

    void showView(ViewGroup container, RelativeLayout.LayoutParams layoutParams);

    void hideView(ViewGroup container);

    /** 单位 dp/秒 */
    void setSpeed(float speed);

    void setDrawTime(int time);

    void setFps(int fps);

    void setScreenWidth(float width);

    void sendGunPower(GunNewPower bean, int gapLine);

    /**
     * Free-track information reaches the caller through the given callback, which receives the map
     * of track index to free flag.
     */
    void queryDanmuOpenStatus(IDanmuOpenStatus danmuOpenStatus);

    void setOnClickListener(IDanmuClickListener listener);

    void onPause();

    void onResume();

    void onDestory();

    HashMap<Integer, Integer> getLevelMap();

    void setLevelMap(int index, int level);

    /** 0~100 */
    void setDanMuAlpha(int alpha);
}
