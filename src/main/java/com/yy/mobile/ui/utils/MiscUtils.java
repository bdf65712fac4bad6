/*
 * Percent-encodes text as UTF-8 for request parameters; for example, "a b" becomes "a+b".
 */
package com.yy.mobile.ui.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MiscUtils {

    /**
     * 以 UTF-8 百分号编码，用作请求参数
     */
    public static String encodeContent(String content) throws UnsupportedEncodingException {
        // UTF-8 is always supported by Java, so the checked exception does not occur here in
        // practice.
        return URLEncoder.encode(content, "UTF-8");
    }
}
