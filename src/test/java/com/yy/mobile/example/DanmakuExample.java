/*
 * Renders a short danmaku demo under Robolectric with native graphics and saves the result as a
 * PNG. It first sets the app context and host identity. Then it attaches a canvas danmaku view to
 * a container. A lane-status callback is registered: each time lanes are reported, it takes the
 * next text from a queue and sends it as a coloured bitmap into any free lane. The main looper is
 * advanced in 34 ms steps while real time also passes, so the view's frames run. Finally the view
 * is drawn onto a black bitmap and written to disk, and then the view is destroyed.
 */
package com.yy.mobile.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.yy.mobile.baseapi.HostExtendInfo;
import com.yy.mobile.baseapi.HostId;
import com.yy.mobile.baseapi.HostName;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.ui.basicgunview.bulletscreen.danmucanvas.view.DanmuViewCanvas;
import com.yy.mobile.ui.basicgunview.newgunpower.GunNewPower;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

/** A host's part: run with mvn -B test -Dtest=DanmakuExample. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanmakuExample {

    /**
     * Builds the bitmap a bullet shows: the width is the measured text width plus 16 px, leaving 8
     * px on each side, and the height is 28 px with the baseline at 21. It is filled with the lane
     * colour and the text is drawn in white.
     */
    private static Bitmap textBitmap(String text, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(20);
        Bitmap bitmap = Bitmap.createBitmap((int) paint.measureText(text) + 16, 28, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        paint.setColor(Color.WHITE);
        new Canvas(bitmap).drawText(text, 8, 21, paint);
        return bitmap;
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BasicConfig.getInstance().setAppContext(activity.getApplicationContext());
        HostId.setHostId("1001");
        HostName.setAppName("example-host");
        HostExtendInfo.setHostExtendInfoCallBak(new HostExtendInfo.HostExtendInfoCallBak() {
            @Override
            public String getHostCUid() {
                return "cuid-42";
            }

            @Override
            public String getHostOpenId() {
                return "bd-7";
            }
        });
        System.out.println("host " + HostId.getHostId() + " " + HostName.getAppName() + " " + HostExtendInfo.getHostExtendInfo());

        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        DanmuViewCanvas danmu = new DanmuViewCanvas(activity);
        danmu.showView(container, new RelativeLayout.LayoutParams(320, 200));
        danmu.setSpeed(200);
        // Each send removes one text, so once all five are used, free lanes get nothing more.
        Queue<String> texts = new ArrayDeque<>(List.of("Hello!", "Nice stream", "channel://2468 join us", "Bullet four", "Last one"));
        int[] colors = {Color.rgb(200, 40, 40), Color.rgb(30, 110, 200), Color.rgb(30, 150, 60)};
        // Every lane reported free gets at most one bullet per report, coloured by lane modulo
        // three; for example, lane 4 uses colors[1].
        danmu.queryDanmuOpenStatus(lines -> lines.forEach((lane, free) -> {
            if (free && !texts.isEmpty()) {
                GunNewPower bean = new GunNewPower();
                bean.pureText = bean.content = texts.poll();
                bean.bitmap = textBitmap(bean.content, colors[lane % colors.length]);
                danmu.sendGunPower(bean, lane);
                System.out.println("lane " + lane + " <- " + bean.content);
            }
        }));
        danmu.setOpenView();
        // Thirty steps of 34 ms each give roughly one second of looper time for the bullets to
        // scroll.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(34));
            Thread.sleep(30);
        }
        Bitmap screen = Bitmap.createBitmap(danmu.getWidth(), danmu.getHeight(), Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLACK);
        danmu.draw(new Canvas(screen));
        // The path is relative to the working directory, which is the module root under Maven.
        try (FileOutputStream out = new FileOutputStream("target/danmaku-example.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        danmu.onDestory();
    }
}
