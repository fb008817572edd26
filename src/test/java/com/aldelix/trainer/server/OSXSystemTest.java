/*
 * Tests OSXSystem's uptime parsing on a macOS-form line and on a line in another form.
 */
package com.aldelix.trainer.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The Mac OS X monitor's parsing of uptime.
 */
public class OSXSystemTest
{
    @Test
    public void parsesTheMacLoadAverageAndFailsOnAnyOtherForm()
    {
        OSXSystem system = new OSXSystem();
        // On four processors, 100 / 4 rounds to 25.
        assertEquals(Math.round(100.0 / Runtime.getRuntime().availableProcessors()),
            system.parseCpuUsage("10:39  up 5 days, 20:13, 2 users, load averages: 1.00 0.50 0.25"));
        assertEquals(77, system.parseCpuUsage(" 10:39:01 up 5 days, 20:13,  2 users,  load average: 0.12, 0.09, 0.03"));
    }
}
