/*
 * Turns every channel ticket link in a chat message into a ChannelTicketInfo, using the same
 * pattern that ChannelTicketFilter checks with.
 */
package com.yy.mobile.richtext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ChannelAirTicketParser {

    /**
     * 按出现顺序解析消息中的每张飞机票
     */
    public static List<ChannelTicketInfo> parseChannelTicket(String message) {
        List<ChannelTicketInfo> tickets = new ArrayList<>();
        // A null message yields an empty list, never null.
        if (message == null) {
            return tickets;
        }
        Matcher matcher = ChannelTicketFilter.CHANNEL_TICKET.matcher(message);
        while (matcher.find()) {
            ChannelTicketInfo info = new ChannelTicketInfo();
            info.sid = Long.parseLong(matcher.group(1));
            tickets.add(info);
        }
        return tickets;
    }
}
