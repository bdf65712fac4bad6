/*
 * Detects channel ticket links anywhere in a message; the pattern is not anchored.
 */
package com.yy.mobile.richtext;

import java.util.regex.Pattern;

/**
 * 频道飞机票：聊天消息中带频道 sid 的链接，如 channel://123456
 */
public class ChannelTicketFilter {

    public static final Pattern CHANNEL_TICKET = Pattern.compile("channel://(\\d{1,18})");

    public static boolean isChannelTicketMessage(String message) {
        return message != null && CHANNEL_TICKET.matcher(message).find();
    }
}
