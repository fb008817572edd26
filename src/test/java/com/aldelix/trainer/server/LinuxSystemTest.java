/*
 * Tests LinuxSystem's parsing by calling its parse methods directly on crafted input. The
 * background sampling is first allowed to run once and is then stopped, so it does not interfere.
 */
package com.aldelix.trainer.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * The Linux monitor's CPU and memory parsing.
 */
public class LinuxSystemTest
{
    @Test
    public void parsesCpuPerProcessorAndMemoryInUse() throws Exception
    {
        LinuxSystem system = new LinuxSystem();
        // Let the monitoring thread take its first sample, then stop it so it parses nothing more.
        long deadline = System.currentTimeMillis() + 5000L;
        // Memory usage stays at -1 until the first sample; the five-second deadline keeps the test
        // from hanging if that sample never arrives.
        while (system.getHostMemoryUsage() == -1 && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(10L);
        }
        system.setRunning(false);

        // Idle for half of all the CPUs' time over 100 seconds.
        int processors = Runtime.getRuntime().availableProcessors();
        // The first call only sets the baseline that the second call is measured against.
        system.parseCpuUsage("1000.00 0");
        assertEquals(50, system.parseCpuUsage("1100.00 " + (50 * processors)));

        File meminfo = File.createTempFile("meminfo", null);
        meminfo.deleteOnExit();
        write(meminfo, "MemTotal:        8000000 kB\nMemFree:         2000000 kB\nBuffers:  100 kB\n");
        // 6000000 of 8000000 kB in use gives 75.
        assertEquals(75, system.parseHostMemoryUsage(meminfo));
        write(meminfo, "MemTotal:        8000000 kB\nBuffers:  100 kB\n");
        // Without a MemFree line the result is -1.
        assertEquals(-1, system.parseHostMemoryUsage(meminfo));
    }

    private static void write(File file, String text) throws Exception
    {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }
}
