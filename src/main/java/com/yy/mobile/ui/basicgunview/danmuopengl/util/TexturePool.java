/*
 * Keeps one GL texture per bitmap, keyed by the Bitmap object. getTexture uploads a bitmap on its
 * first request and returns the cached id afterwards, release deletes the texture once the
 * renderer drops the item, and uninit forgets all ids. Every GL call here needs the thread that
 * holds the current context.
 */
package com.yy.mobile.ui.basicgunview.danmuopengl.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 弹幕位图的纹理，首次使用时上传
 */
public class TexturePool {

    private static final Map<Bitmap, Integer> sTextures = new ConcurrentHashMap<>();

    /** 在 GL 线程调用 */
    public static int getTexture(Bitmap bitmap) {
        Integer texture = sTextures.get(bitmap);
        if (texture == null) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            // Linear filtering with clamped edges, so sampling at a quad's border doesn't wrap
            // around to the opposite edge.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Uploads the whole bitmap as mip level 0, with the format taken from the bitmap
            // itself.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            texture = ids[0];
            // Items sharing one Bitmap instance share one texture, and a release for either of
            // them deletes it for both.
            sTextures.put(bitmap, texture);
        }
        return texture;
    }

    /** 在 GL 线程调用：弹幕移出屏幕后删除其纹理 */
    public static void release(Bitmap bitmap) {
        Integer texture = sTextures.remove(bitmap);
        if (texture != null) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    /** 新的 surface 有新的 GL 上下文，旧纹理全部作废 */
    public static void uninit() {
        sTextures.clear();
    }
}
