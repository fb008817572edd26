/*
 * Tests that WindowsSystem reads CPU and memory percentages through the native library. It also
 * checks that WindowsServices.winInit returns normally when its library is absent or is an empty
 * file.
 */
package com.aldelix.trainer.server;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import com.aldelix.win32.WindowsServices;
import org.junit.Test;

/**
 * The Windows monitor, through WindowsMonitorPool, on the Win32API stand-in.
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

    @Test
    public void winInitReturnsWhenTheLibraryIsMissingOrCannotBeLoaded() throws Exception
    {
        // This is where the compiled classes are, so a fresh loader can define WindowsServices on
        // its own.
        URL classes = WindowsServices.class.getProtectionDomain().getCodeSource().getLocation();
        winInitWith(classes);
        File folder = Files.createTempDirectory("lib").toFile();
        // An empty file with the library's name is present but cannot be loaded.
        new File(folder, "Win32API.dll").createNewFile();
        winInitWith(classes, folder.toURI().toURL());
    }

    /** Runs winInit in a class loader that sees only the given folders. */
    private static void winInitWith(URL... path) throws Exception
    {
        // A null parent keeps the class from being shared with the test's loader, so its static
        // state is new on each call and winInit runs afresh.
        new URLClassLoader(path, null).loadClass(WindowsServices.class.getName()).getMethod("winInit").invoke(null);
    }
}
