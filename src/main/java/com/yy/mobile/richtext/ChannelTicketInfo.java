/*
 * Holds the sid parsed from one channel ticket link.
 */
package com.yy.mobile.richtext;

public class ChannelTicketInfo {
    public long sid;
}
