/*
 * Checks that channel tickets are recognised only with a numeric id, that null input yields no
 * ticket, and that parsed tickets keep their order of appearance.
 */
package com.yy.mobile.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChannelTicketTest {

    @Test
    public void ticketsAreParsedInOrderAndPlainTextHasNone() {
        assertTrue(ChannelTicketFilter.isChannelTicketMessage("go channel://12"));
        assertFalse(ChannelTicketFilter.isChannelTicketMessage(null));
        // A scheme followed by letters is not a ticket; only digits count.
        assertFalse(ChannelTicketFilter.isChannelTicketMessage("channel://abc"));
        assertTrue(ChannelAirTicketParser.parseChannelTicket(null).isEmpty());
        assertEquals(2, ChannelAirTicketParser.parseChannelTicket("channel://5 and channel://3").size());
        // Index 1 holds sid 3, the second ticket in the text, so order is kept rather than sorted.
        assertEquals(3, ChannelAirTicketParser.parseChannelTicket("channel://5 and channel://3").get(1).sid);
    }
}
