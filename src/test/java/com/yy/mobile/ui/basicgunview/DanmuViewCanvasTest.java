/*
 * Tests the canvas danmaku view by rendering it with native graphics and reading back pixels.
 * Bullet bitmaps are filled pure red, so leftEdge finds where an item sits on a given row.
 * frames() idles the looper behind CanvasView's private handler, which runs both the drawing
 * frames and the lane-status reports collected in reports. Positions therefore advance only when a
 * test calls frames, and every check on movement or lane state follows such a call.
 */
package com.yy.mobile.ui.basicgunview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.view.CanvasView;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.view.DanmuViewCanvas;
import com.yy.mobile.ui.basicgunview.danmuopengl.gunpower.DanMuItemStub;
import com.yy.mobile.ui.basicgunview.newgunpower.GunNewPower;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanmuViewCanvasTest {

    /**
     * This matches the layout width given to the view and the width of the bitmap leftEdge draws
     * into.
     */
    private static final int WIDTH = 300;
    private RelativeLayout container;
    private DanmuViewCanvas view;
    private final List<Map<Integer, Boolean>> reports = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BasicConfig.getInstance().setAppContext(activity.getApplicationContext());
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        view = new DanmuViewCanvas(activity);
        view.showView(container, new RelativeLayout.LayoutParams(WIDTH, 300));
        // Runs the pending main-thread work from attaching the view before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
        view.queryDanmuOpenStatus(lines -> {
            synchronized (reports) {
                reports.add(new HashMap<>(lines));
            }
        });
    }

    /** Runs the draw thread's frames for the given time, 34 ms a frame by default. */
    private void frames(long ms) throws Exception {
        // The field is looked up on CanvasView because it is declared there rather than on
        // DanmuViewCanvas.
        Field field = CanvasView.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        shadowOf(((Handler) field.get(view)).getLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Map<Integer, Boolean> lastReport() {
        synchronized (reports) {
            return reports.get(reports.size() - 1);
        }
    }

    private GunNewPower bean(long gunId, String pureText) {
        GunNewPower bean = new GunNewPower();
        bean.bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bean.bitmap.eraseColor(Color.RED);
        bean.gunId = gunId;
        bean.senderUid = gunId * 10;
        bean.content = "content " + gunId;
        bean.pureText = pureText;
        return bean;
    }

    /** The left edge of what is drawn on row y, or -1. */
    private int leftEdge(int y) {
        Bitmap screen = Bitmap.createBitmap(WIDTH, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        for (int x = 0; x < WIDTH; x++) {
            // Only exact red matches, so partly blended pixels are not counted.
            if (screen.getPixel(x, y) == Color.RED) {
                return x;
            }
        }
        return -1;
    }

    @Test
    public void showsScrollsAndFreesLanes() throws Exception {
        view.setOpenView();
        frames(0);
        assertEquals(Map.of(0, true, 1, true, 2, true), lastReport());

        view.sendGunPower(bean(1, "hi"), 1);
        frames(34);
        // One frame moves the item 5 px, so its left edge is at 300 − 5. Row 30 lies in lane 1,
        // and row 10, in lane 0, stays empty.
        assertEquals(WIDTH - 5, leftEdge(30));
        assertEquals(-1, leftEdge(10));
        assertFalse(lastReport().get(1));
        frames(34 * 10);
        // Eleven frames in all move the item 55 px.
        assertEquals(WIDTH - 55, leftEdge(30));
        assertFalse(lastReport().get(1));
        // Free once it has moved its own width (40) plus 30dp.
        frames(34 * 4);
        // Four more frames bring it to 75 px, past the 40 + 30 = 70 needed to free the lane.
        assertTrue(lastReport().get(1));

        GunNewPower noBitmap = bean(2, "no bitmap");
        noBitmap.bitmap = null;
        // An item without a bitmap is not drawn, and lane 3 lies outside the three lanes, so row
        // 10 stays empty.
        view.sendGunPower(noBitmap, 0);
        view.sendGunPower(bean(3, "outside"), 3);
        frames(34);
        assertEquals(-1, leftEdge(10));

        view.onPause();
        int paused = leftEdge(30);
        // While paused, frames do not move the item.
        frames(34 * 5);
        assertEquals(paused, leftEdge(30));
        view.onResume();
        frames(0);
        // After resuming, the single frame already due moves the item another 5 px.
        assertEquals(paused - 5, leftEdge(30));

        view.setCloseView();
        frames(34);
        int reportCount = reports.size();
        // Once closed, no further lane reports arrive and nothing is drawn.
        frames(34 * 3);
        assertEquals(reportCount, reports.size());
        assertEquals(-1, leftEdge(30));
        // Items sent while closed are dropped, so reopening does not show them.
        view.sendGunPower(bean(4, "closed"), 0);
        view.setOpenView();
        frames(0);
        assertEquals(-1, leftEdge(10));

        view.hideView(container);
        assertNull(view.getParent());
        view.onDestory();
        assertFalse(view.isPrepared());
        assertFalse(view.onDanmuSwitch());
    }

    @Test
    public void tapReportsTheDanmakuUnderTheFinger() throws Exception {
        List<DanMuItemStub> taps = new ArrayList<>();
        view.setOnClickListener((IDanmuClickListener) taps::add);
        view.setOpenView();
        frames(0);
        view.sendGunPower(bean(7, "tap me"), 2);
        frames(34 * 3);
        long now = SystemClock.uptimeMillis();
        // At x 100 nothing is drawn yet (after three frames the item starts near x 285), so the
        // tap finds no item. Row 50 lies in lane 2, and a down event alone reports the tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        assertTrue(taps.isEmpty());
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, WIDTH - 10, 50, 0));
        assertEquals(1, taps.size());
        assertEquals(7, taps.get(0).gunId);
        assertEquals(70, taps.get(0).senderUid);
        assertEquals("content 7", taps.get(0).content);
    }

    @Test
    public void placedTicketLogsItsExposure() throws Exception {
        view.setOpenView();
        frames(0);
        view.sendGunPower(bean(1, "plain text"), 0);
        assertTrue(ShadowLog.getLogsForTag("ReportChatAirTicketExposure").isEmpty());
        view.sendGunPower(bean(2, "come channel://2468 or channel://1357"), 1);
        assertEquals(1, ShadowLog.getLogsForTag("ReportChatAirTicketExposure").size());
        // Only the first ticket in the text is logged.
        assertTrue(ShadowLog.getLogsForTag("ReportChatAirTicketExposure").get(0).msg.endsWith(" 2468"));
    }

    @Test
    public void settingsChangeWhatIsDrawn() throws Exception {
        view.setDanMuAlpha(40);
        // The alpha percentage is clamped to 0–100 and divided by 100; for example, 40 gives 0.4,
        // 150 gives 1 and −5 gives 0.
        assertEquals(0.4f, view.getAlpha(), 0.001f);
        view.setDanMuAlpha(150);
        assertEquals(1f, view.getAlpha(), 0.001f);
        view.setDanMuAlpha(-5);
        assertEquals(0f, view.getAlpha(), 0.001f);

        view.setLines(5);
        view.setLineSpace(10);
        view.setSpeed(1000);
        view.setFps(10);
        view.setOpenView();
        frames(0);
        assertEquals(5, lastReport().size());
        view.sendGunPower(bean(1, "fast"), 4);
        frames(100);
        // Lane 4's row starts at 4 × (20 + 10) = 120; 1000dp/s × 34 ms = 34px a frame.
        assertEquals(WIDTH - 34, leftEdge(125));
        assertEquals(-1, leftEdge(115));
        // Ninety-nine more milliseconds bring no new frame, and the next millisecond brings
        // exactly one. So at 10 fps frames are 100 ms apart, while each still moves the item 34
        // px.
        frames(99);
        assertEquals(WIDTH - 34, leftEdge(125));
        frames(1);
        assertEquals(WIDTH - 68, leftEdge(125));
    }
}
