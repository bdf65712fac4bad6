/*
 * Resolves activity classes from another module by their fully qualified names at run time, so
 * this module needs no compile-time link to them. Every getter wraps Class.forName on one fixed
 * name, except the last, which takes the name from its caller. A missing class prints a stack
 * trace and yields null, so each caller must null-check the result before using it.
 */
package com.yy.mobile.proxy.plugin;

/**
 * 通过反射加载对应activity，需要调用gui模块的activity时在此添加一个方法即可
 */
public class ProxyActUtils {


    public static Class getRechargeActClass(){
        try {
            // Class.forName loads through this class's loader and initializes the class, so the
            // target's static initializers run on the first successful lookup.
            return Class.forName("com.yy.mobile.ui.pay.RechargeActivity");
        } catch (ClassNotFoundException e) {
            // Only ClassNotFoundException is caught; errors raised while linking or initializing
            // the class still reach the caller.
            e.printStackTrace();
        }
        // Null here means the named class is not present at run time.
        return null;
    }

    public static Class getJsWebActClass(){
        try {
            return Class.forName("com.yy.mobile.ui.common.JsSupportWebAcitivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Class getTLoveReActClass(){
        try {
            return Class.forName("com.yy.mobile.ui.shortcutRecharge.TloveAutoRenewalResultActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Class getRechargeHelperActClass(){
        try {
            return Class.forName("com.yy.mobile.ui.pay.rechargehelper.RechargeHelperActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Class getYYPayWebviewActClass(){
        try {
            return Class.forName("com.yy.mobile.ui.pay.YYPayWebviewActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Class getPictureTakerActClass(){
        try {
            return Class.forName("com.yy.mobile.ui.profile.takephoto.PictureTakerActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Class getSignDetailsActClass(){
        try {
            return Class.forName("com.yy.mobile.ui.channel.SignDetailsActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Class getYYSelectorActClass(){
        try {
            return Class.forName("com.yy.mobile.ui.widget.photoselecter.YYSelectorActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Class getPreviewImageActClass(){
        try {
            return Class.forName("com.yy.mobile.ui.widget.photoselecter.PreviewImageActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Class getAlbumSelectorActClass(){
        try {
            return Class.forName("com.yy.mobile.ui.widget.photoselecter.AlbumSelectorActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Class getPhotoUploadPreviewActClass(){
        try {
            return Class.forName("com.yy.mobile.ui.gallery.PhotoUploadPreviewActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 给定classname 寻找activity;
     */
    public static  Class getDefaultActClassByName(String className){
        // Any loadable class is returned, whether or not it is an activity; a null className makes
        // Class.forName throw NullPointerException, which is not caught.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
