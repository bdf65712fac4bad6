/*
 * Singleton wrapper that converts dp to pixels without a Context argument, using the application
 * context stored in BasicConfig.
 */
package com.yy.mobile.util;

import com.yy.mobile.config.BasicConfig;

public class ScreenUtil {

    private static final ScreenUtil INSTANCE = new ScreenUtil();

    public static ScreenUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 按 BasicConfig 的应用上下文换算
     */
    public int dip2px(float dipValue) {
        // BasicConfig's app context must be set first; DimenConverter dereferences it.
        return DimenConverter.dip2px(BasicConfig.getInstance().getAppContext(), dipValue);
    }
}
