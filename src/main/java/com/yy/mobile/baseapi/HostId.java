/*
 * Holds the host's department ID in a static field; setHostId writes it and getHostId reads it, so
 * the setter must run first.
 */
package com.yy.mobile.baseapi;

import android.text.TextUtils;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

public class HostId {
    private static final String TAG = "HostId";
    private static String mHostId;

    /**
     * 获取宿主账号系统下事业部ID
     * @return 未设置时返回null，调试模式下未设置则抛出异常
     */
    public static String getHostId() {
        // TextUtils.isEmpty treats null and "" alike, so in a debuggable build both throw here; in
        // release the unset value is returned unchanged.
        if (TextUtils.isEmpty(mHostId) && BasicConfig.getInstance().isDebuggable()) {
            throw new RuntimeException("未设置正确参数");
        }
        return mHostId;
    }

    /**
     * 设置宿主HostId
     * @param hostId 必须不能为空，否则部分功能将受损。
     */
    public static void setHostId(String hostId) {
        MLog.info(TAG,"setHostId hostId : " + hostId);
        mHostId = hostId;
    }

}
