package com.aldelix.trainer.server;

import com.aldelix.util.DebugProperties;

import java.io.Serializable;

/**
 * Mac OSX implementation of iSystem.
 */
public class OSXSystem extends AbstractSystem implements Serializable, Runnable {
    
    public OSXSystem() {
        // Field initializers run before the constructor body, so thread is already set here; since
        // run is empty the thread ends right away.
        thread.setDaemon(true);
        thread.setPriority(Thread.MAX_PRIORITY); 
        thread.setName("LinuxSystem resource monitor");
        thread.start();
    }

    /** Monitoring thread, currently does nothing
     */
    public void run() {
    }

    /**
     * Always 10, because nothing in this class ever changes _iLoad.
     */
    public synchronized int getLoad() {
        return _iLoad;
    }

    public int getHostMemoryUsage() throws Exception {
        // -1 stands for unknown, the same value LinuxSystem uses when memory cannot be read.
        return -1;  //TODO: implement me!
    }

    private static int FAILURE_VALUE = 77;
    private static String SEARCH_STRING = "load averages: ";
    
    private int _iLoad = 10;
    
    private Thread thread = new Thread(this);
    
    public static String KEYTOOL_OSX="/usr/bin/keytool";
    
    private static int UPDATE_PERIOD = 5000;  //5 Seconds

    public static boolean _debug_get_load = DebugProperties.getDebugState("iSystem.getLoad");
}
