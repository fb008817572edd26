package com.aldelix.trainer.server;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J3: the Windows monitor, through WindowsMonitorPool, on the Win32API stand-in.
 */
public class WindowsSystemTest
{
    @Test
    public void readsCpuAndMemoryThroughTheNativeLibrary() throws Exception
    {
        WindowsSystem system = new WindowsSystem();
        int load = system.getLoad();
        int memory = system.getHostMemoryUsage();
        assertTrue("CPU% " + load, load >= 0 && load <= 100);
        assertTrue("memory% " + memory, memory >= 0 && memory <= 100);
    }
}
