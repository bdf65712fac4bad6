/*
 * Builds the encoded host-extension string that carries the host's cuid and bd_uid. Both values
 * are pulled from a statically registered callback each time getHostExtendInfo runs, so the
 * callback must be set before reading, and a later change shows up on the next call.
 */
package com.yy.mobile.baseapi;

import com.yy.mobile.ui.utils.MiscUtils;
import com.yy.mobile.util.log.MLog;

/**
 * 宿主扩展信息，封装宿主登录态的 cuid 和 bd_uid
 */
public class HostExtendInfo {

    private static final String TAG = "HostExtendInfo";
    /* 封装登录态 cuid 和 bd_uid */
    private static String mHostExtendInfo = "{\"cuid\":\"%s\",\"bd_uid\":\"%s\"}";
    private static HostExtendInfoCallBak mHostExtendInfoCallBak;

    /**
     * 设置宿主信息回调
     */
    public static void setHostExtendInfoCallBak(HostExtendInfoCallBak hostExtendInfoCallBak){
        mHostExtendInfoCallBak = hostExtendInfoCallBak;
    }

    public static String getHostExtendInfo() {

        try {
            String rawInfo;

            /* 回调为空时各字段填空值 */
            if (mHostExtendInfoCallBak != null) {
                // Example: cuid "abc" and open id "42" fill the template to
                // {"cuid":"abc","bd_uid":"42"} before it is encoded.
                rawInfo = String.format(mHostExtendInfo, mHostExtendInfoCallBak.getHostCUid(), mHostExtendInfoCallBak.getHostOpenId());
            } else {
                rawInfo = String.format(mHostExtendInfo, "", "");
            }
            return MiscUtils.encodeContent(rawInfo);

        } catch (Throwable th) {
            // A failure in the callback, the formatting or the encoding is logged here and returns
            // an empty string; it is not thrown to the caller.
            MLog.error(TAG, th);
        }
        return "";
    }


    public interface HostExtendInfoCallBak{
        String getHostCUid();
        /**
         * bd_uid
         */
        String getHostOpenId();
    }

}
