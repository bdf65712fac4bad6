/*
 * Renders right-to-left danmaku with OpenGL ES 2.0 on the GLSurfaceView's GL thread.
 * onSurfaceCreated builds a shader program that samples a texture and scales it by a uniform
 * alpha, and onSurfaceChanged records the surface size. Each onDrawFrame clears the surface, moves
 * every item by speed divided by fps, frees items that have left the screen along with their
 * textures, draws the rest as textured quads, and hands the listener a copy of what remains. Other
 * threads turn drawing on and off, add items, and change speed, fps and alpha through volatile
 * fields and a copy-on-write list.
 */
package com.yy.mobile.ui.basicgunview.bulletscreen.danmuopengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.yy.mobile.ui.basicgunview.danmuopengl.gunpower.DanmuItem;
import com.yy.mobile.ui.basicgunview.danmuopengl.util.TexturePool;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 以 OpenGL ES 2.0 绘制弹幕：每条弹幕一个带透明度的纹理四边形，从右向左移动
 */
public class DanmakuSurfaceViewRenderer implements GLSurfaceView.Renderer {

    public interface RenderListener {
        void onInited();

        void onOpenDanmuSwitch();

        void onInitDrawMode();

        void onListInit(CopyOnWriteArrayList<DanmuItem> copyLists);

        void onSurfaceChanged(int width, int height);
    }

    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(aPosition, 0.0, 1.0);\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uAlpha;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord) * uAlpha;\n"
            + "}\n";

    /**
     * Copy-on-write so adds from other threads don't disturb the GL loop, which iterates a
     * snapshot while it removes finished items.
     */
    private final CopyOnWriteArrayList<DanmuItem> mItems = new CopyOnWriteArrayList<>();
    /** 每个顶点 x, y, u, v */
    private final FloatBuffer mQuad = ByteBuffer.allocateDirect(16 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
    private volatile RenderListener mListener;
    private volatile boolean mOpen;
    /** 像素/秒 */
    private volatile float mSpeed;
    /**
     * Until setFps is called, the per-frame step is speed divided by 60.
     */
    private volatile int mFps = 60;
    private volatile float mAlpha = 1f;
    /**
     * Written and read only on the GL thread, so not volatile. Both are needed to map pixels to
     * clip space in draw.
     */
    private int mWidth;
    private int mHeight;
    private int mPositionHandle;
    private int mTexCoordHandle;
    private int mAlphaHandle;

    public DanmakuSurfaceViewRenderer(Context context) {
    }

    public void setListener(RenderListener listener) {
        mListener = listener;
    }

    public void openSwitch() {
        mOpen = true;
        RenderListener listener = mListener;
        if (listener != null) {
            listener.onOpenDanmuSwitch();
        }
    }

    /**
     * Closing drops every queued item so that reopening starts empty; the listener then learns of
     * it through onInitDrawMode.
     */
    public void closeSwitch() {
        mOpen = false;
        mItems.clear();
        RenderListener listener = mListener;
        if (listener != null) {
            listener.onInitDrawMode();
        }
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    public void setDanmuAlpha(float alpha) {
        mAlpha = alpha;
    }

    public void addDanmaku(DanmuItem item) {
        mItems.add(item);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The program is rebuilt for each new surface, since a new GL context has no objects from
        // the old one.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);
        mPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        mAlphaHandle = GLES20.glGetUniformLocation(program, "uAlpha");
        // Both attributes stay enabled for the surface's life, because this is the only program in
        // use.
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        // The shader multiplies all four channels by uAlpha, which keeps premultiplied colors
        // consistent with this blend mode.
        GLES20.glEnable(GLES20.GL_BLEND);
        // Bitmaps are uploaded with premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        RenderListener listener = mListener;
        if (listener != null) {
            listener.onInited();
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mWidth = width;
        mHeight = height;
        RenderListener listener = mListener;
        if (listener != null) {
            listener.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clears to transparent every frame, even while closed, so closing removes the last drawn
        // danmaku from the surface.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (!mOpen) {
            return;
        }
        GLES20.glUniform1f(mAlphaHandle, mAlpha);
        // For example, 300 px/s at 60 fps gives 5 px per frame. The step counts frames, not
        // elapsed time, so items slow down when fewer than mFps frames are drawn.
        float step = mSpeed / mFps;
        for (DanmuItem item : mItems) {
            item.offsetX += step;
            // An item leaves once its right edge passes x = 0, that is once offsetX exceeds width
            // plus bitmap width: 1080 + 200 = 1280.
            if (item.offsetX > mWidth + item.bitmapWidth) {
                mItems.remove(item);
                // The texture is deleted here because this is the GL thread that owns it.
                TexturePool.release(item.bitmap);
            } else {
                draw(item);
            }
        }
        RenderListener listener = mListener;
        if (listener != null) {
            // A fresh copy, so the listener can keep the list while later frames keep changing the
            // original.
            listener.onListInit(new CopyOnWriteArrayList<>(mItems));
        }
    }

    private void draw(DanmuItem item) {
        // Pixels map to clip space as x / width × 2 − 1. With width 1000, offsetX 0 puts the left
        // edge at 1 (the right border) and offsetX 500 puts it at 0.
        float left = (mWidth - item.offsetX) / mWidth * 2 - 1;
        float right = (mWidth - item.offsetX + item.bitmapWidth) / mWidth * 2 - 1;
        // Y is flipped: offsetY 0 maps to the top of clip space, at 1.
        float top = 1 - item.offsetY / mHeight * 2;
        float bottom = 1 - (item.offsetY + item.bitmapHeight) / mHeight * 2;
        mQuad.clear();
        // Strip order is top-left, bottom-left, top-right, bottom-right, with v = 0 at the
        // bitmap's top row.
        mQuad.put(new float[]{
                left, top, 0f, 0f,
                left, bottom, 0f, 1f,
                right, top, 1f, 0f,
                right, bottom, 1f, 1f});
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TexturePool.getTexture(item.bitmap));
        mQuad.position(0);
        // The stride is 16 bytes, the 4 floats of one vertex; position 0 reads x and y, and
        // position 2 reads u and v from the same buffer.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        mQuad.position(2);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 16, mQuad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
