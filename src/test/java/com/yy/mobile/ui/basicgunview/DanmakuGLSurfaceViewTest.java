/*
 * Tests the OpenGL danmaku view by reaching its private renderer, item list and lane-polling
 * thread through reflection and driving them by hand. Calling onDrawFrame stands in for one frame,
 * and idling the handler thread's looper runs the lane-status poll whose reports land in the
 * reports list. setUp must create the surface and size it to 300×300 before any test sends items,
 * because lane offsets and scrolling depend on that size. Touch tests dispatch real MotionEvents
 * and idle the main looper so that posted click callbacks run.
 */
package com.yy.mobile.ui.basicgunview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmuopengl.DanmakuGLSurfaceView;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmuopengl.DanmakuSurfaceViewRenderer;
import com.yy.mobile.ui.basicgunview.danmuopengl.gunpower.DanMuItemStub;
import com.yy.mobile.ui.basicgunview.danmuopengl.gunpower.DanmuItem;
import com.yy.mobile.ui.basicgunview.newgunpower.GunNewPower;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Robolectric gives a GLSurfaceView no surface, so the tests call the renderer as the GL thread would. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuGLSurfaceViewTest {

    private RelativeLayout container;
    private DanmakuGLSurfaceView view;
    private DanmakuSurfaceViewRenderer renderer;
    /**
     * The lane callback may run on the polling thread, so the list is guarded by its own lock.
     * Each report is copied so later changes to the passed map cannot alter stored entries.
     */
    private final List<Map<Integer, Boolean>> reports = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BasicConfig.getInstance().setAppContext(activity.getApplicationContext());
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        view = new DanmakuGLSurfaceView(activity);
        view.showView(container, new RelativeLayout.LayoutParams(300, 300));
        view.queryDanmuOpenStatus(lines -> {
            synchronized (reports) {
                reports.add(new HashMap<>(lines));
            }
        });
        // The private field names "mRenderer", "mItems" and "mHandlerThread" must match the view's
        // fields; renaming any of them breaks these tests.
        renderer = field(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 300, 300);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Runs the lane poll for the given time. */
    private void poll(long ms) throws Exception {
        HandlerThread thread = field(view, "mHandlerThread");
        // Advances that thread's looper clock by ms and runs the messages due in that window;
        // poll(0) runs only those already due.
        shadowOf(thread.getLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Map<Integer, Boolean> lastReport() {
        synchronized (reports) {
            // Throws if no report has arrived yet, so callers poll first.
            return reports.get(reports.size() - 1);
        }
    }

    private List<DanmuItem> items() throws Exception {
        return field(renderer, "mItems");
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(null);
        }
    }

    private static GunNewPower bean(long gunId, String pureText) {
        GunNewPower bean = new GunNewPower();
        bean.bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bean.gunId = gunId;
        bean.senderUid = gunId * 10;
        bean.content = "content " + gunId;
        bean.pureText = pureText;
        return bean;
    }

    private boolean touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Sends a single-pointer event whose down time equals its event time; the result tells
        // whether the view consumed it.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void showsScrollsAndFreesLanes() throws Exception {
        view.setOpenView();
        poll(0);
        // By default there are three lanes, all free right after opening.
        assertEquals(Map.of(0, true, 1, true, 2, true), lastReport());

        view.sendGunPower(bean(1, "first"), 1);
        assertEquals(1, items().size());
        // Lane 1 of 20px items with 4dp line space.
        assertEquals(24f, items().get(0).offsetY, 0.001f);
        // While items are on screen the view renders continuously; once the list empties, it
        // returns to rendering only when dirty.
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
        view.sendGunPower(bean(2, "taken lane"), 1);
        // The second item is dropped because lane 1 is still taken.
        assertEquals(1, items().size());

        // setSpeed(120) in the view's init: 120px/s at 60 fps is 2px a frame.
        frames(20);
        // 20 frames at 2 px each move the item 40 px.
        assertEquals(40f, items().get(0).offsetX, 0.001f);
        poll(500);
        // At 40 px, which equals the item's own width, the lane is still reported taken.
        assertFalse(lastReport().get(1));
        // One more frame brings the item to 42 px, past its width, so the next poll reports lane 1
        // free.
        frames(1);
        poll(500);
        assertTrue(lastReport().get(1));
        // After 171 frames the item has moved 342 px, so its left edge is at 300 − 342 = −42 and
        // its right edge at −2: it is fully off screen and removed.
        frames(150);
        assertTrue(items().isEmpty());
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());

        view.sendGunPower(bean(3, "before close"), 0);
        // Closing clears the item that was already on screen.
        view.setCloseView();
        assertTrue(items().isEmpty());
        // Items sent while closed are dropped.
        view.sendGunPower(bean(4, "closed"), 0);
        assertTrue(items().isEmpty());
        int reportCount = reports.size();
        // No lane reports arrive while the view is closed.
        poll(2000);
        assertEquals(reportCount, reports.size());

        HandlerThread thread = field(view, "mHandlerThread");
        // Destroying the view ends the polling thread; join waits up to two seconds for it to
        // stop.
        view.onDestory();
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void tapAndLongPressReportTheItem() throws Exception {
        List<DanMuItemStub> taps = new ArrayList<>();
        List<String> longPresses = new ArrayList<>();
        // The cast selects the danmaku click-listener overload rather than View's own
        // setOnClickListener.
        view.setOnClickListener((IDanmuClickListener) taps::add);
        view.setOnItemLongClickListener((gunId, pureText) -> longPresses.add(gunId + ":" + pureText));
        view.setOpenView();
        view.sendGunPower(bean(7, "hold me"), 0);
        // Five frames of 2px: the item spans x 290..330, y 0..20.
        frames(5);

        // A down event on an item is consumed, unlike one on an empty area further below.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 295, 10));
        touch(MotionEvent.ACTION_UP, 295, 10);
        // The tap callback is posted to the main looper, so it fires only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, taps.size());
        assertEquals(7, taps.get(0).gunId);
        assertEquals(70, taps.get(0).senderUid);
        assertEquals("content 7", taps.get(0).content);
        assertTrue(longPresses.isEmpty());

        touch(MotionEvent.ACTION_DOWN, 295, 10);
        // Holding for 300 ms passes the long-press timeout, so the later up event reports the long
        // press and no tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(MotionEvent.ACTION_UP, 295, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("7:hold me"), longPresses);
        assertEquals(1, taps.size());

        // A cancelled gesture, e.g. a parent taking it over, fires no long press.
        touch(MotionEvent.ACTION_DOWN, 295, 10);
        touch(MotionEvent.ACTION_CANCEL, 295, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, longPresses.size());

        // A touch on an empty spot is not consumed and fires nothing, even after a long hold.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 100, 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(MotionEvent.ACTION_UP, 100, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, taps.size());
        assertEquals(1, longPresses.size());
    }

    @Test
    public void onlyPlacedTicketsLogTheirExposure() {
        view.setOpenView();
        view.sendGunPower(bean(1, "plain text"), 0);
        // Lane 0 is already taken by the plain-text item, so this ticket is never placed and logs
        // no exposure.
        view.sendGunPower(bean(2, "channel://99 on a taken lane"), 0);
        assertTrue(ShadowLog.getLogsForTag("ReportChatAirTicketExposure").isEmpty());
        view.sendGunPower(bean(3, "channel://2468 then channel://1357"), 1);
        assertEquals(1, ShadowLog.getLogsForTag("ReportChatAirTicketExposure").size());
        // Only the first ticket in the text, 2468, is logged.
        assertTrue(ShadowLog.getLogsForTag("ReportChatAirTicketExposure").get(0).msg.endsWith(" 2468"));
    }

    @Test
    public void settingsReachTheRendererAndLanes() throws Exception {
        view.setLines(5);
        view.setLineSpace(10);
        view.setSpeed(600);
        view.setFps(30);
        view.setOpenView();
        poll(0);
        assertEquals(5, lastReport().size());
        view.sendGunPower(bean(1, "lane four"), 4);
        // Lane 4 with 20 px items and 10 px spacing gives an offset of 4 × (20 + 10) = 120.
        assertEquals(120f, items().get(0).offsetY, 0.001f);
        frames(1);
        // 600 px/s at 30 fps gives 20 px per frame.
        assertEquals(20f, items().get(0).offsetX, 0.001f);
    }
}
