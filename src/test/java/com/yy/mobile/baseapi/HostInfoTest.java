/*
 * Robolectric tests for the host info helpers. They cover the percent-encoded JSON from
 * HostExtendInfo with no callback, a working callback and a failing one; the rule that HostId and
 * HostName throw only when unset and BasicConfig is debuggable; and the by-name lookup of activity
 * classes. The callback and the debug flag are static, process-wide state, so each test's changes
 * are undone afterwards.
 */
package com.yy.mobile.baseapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.proxy.plugin.ProxyActUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HostInfoTest {

    /**
     * Resets the static callback and the debug flag, so no test sees another test's settings.
     */
    @After
    public void tearDown() {
        HostExtendInfo.setHostExtendInfoCallBak(null);
        BasicConfig.getInstance().setDebuggable(false);
    }

    /**
     * Builds a callback whose getHostCUid throws when cuid is null, to exercise the failure path.
     */
    private static HostExtendInfo.HostExtendInfoCallBak callBack(String cuid, String openId) {
        return new HostExtendInfo.HostExtendInfoCallBak() {
            @Override
            public String getHostCUid() {
                if (cuid == null) {
                    throw new IllegalStateException("not logged in");
                }
                return cuid;
            }

            @Override
            public String getHostOpenId() {
                return openId;
            }
        };
    }

    @Test
    public void hostExtendInfoIsTheEncodedJson() {
        // With no callback, both cuid and bd_uid are empty strings. With a callback, the open id
        // fills bd_uid and non-ASCII text is UTF-8 percent-encoded.
        assertEquals("%7B%22cuid%22%3A%22%22%2C%22bd_uid%22%3A%22%22%7D", HostExtendInfo.getHostExtendInfo());
        HostExtendInfo.setHostExtendInfoCallBak(callBack("u1", "宿"));
        assertEquals("%7B%22cuid%22%3A%22u1%22%2C%22bd_uid%22%3A%22%E5%AE%BF%22%7D", HostExtendInfo.getHostExtendInfo());
        HostExtendInfo.setHostExtendInfoCallBak(callBack(null, "b"));
        // A callback that throws yields an empty string and an error-level log line under the
        // HostExtendInfo tag.
        assertEquals("", HostExtendInfo.getHostExtendInfo());
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag("HostExtendInfo").get(0).type);
    }

    @Test
    public void hostIdThrowsOnlyWhenUnsetAndDebuggable() {
        HostId.setHostId("1001");
        assertEquals("1001", HostId.getHostId());
        // When not debuggable, an unset id comes back as null; once the debug flag is on, reading
        // it throws.
        HostId.setHostId(null);
        assertNull(HostId.getHostId());
        BasicConfig.getInstance().setDebuggable(true);
        assertThrows(RuntimeException.class, HostId::getHostId);
    }

    @Test
    public void appNameThrowsOnlyWhenUnsetAndDebuggable() {
        HostName.setAppName("host");
        assertEquals("host", HostName.getAppName());
        // An empty name is returned as-is when not debuggable, but counts as unset in debug mode
        // and throws.
        HostName.setAppName("");
        assertEquals("", HostName.getAppName());
        BasicConfig.getInstance().setDebuggable(true);
        assertThrows(RuntimeException.class, HostName::getAppName);
    }

    @Test
    public void activityClassIsFoundByName() {
        assertEquals(Activity.class, ProxyActUtils.getDefaultActClassByName("android.app.Activity"));
        // An unknown class name gives null rather than an exception.
        assertNull(ProxyActUtils.getDefaultActClassByName("com.yy.mobile.ui.NoSuchActivity"));
    }
}
