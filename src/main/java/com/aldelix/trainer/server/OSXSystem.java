package com.aldelix.trainer.server;

import com.aldelix.util.Debug;
import com.aldelix.util.DebugProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Mac OSX implementation of iSystem.
 */
public class OSXSystem extends AbstractSystem implements Serializable, Runnable {
    
    public OSXSystem() {
        // Field initializers run before the constructor body, so thread is already set here.
        thread.setDaemon(true);
        thread.setPriority(Thread.MAX_PRIORITY); 
        thread.setName("LinuxSystem resource monitor");
        thread.start();
    }

    /** Monitoring thread, runs uptime every UPDATE_PERIOD and parses its output
     */
    public void run() {
        while (true) {
            String line = null;
            try {
                Process process = Runtime.getRuntime().exec("uptime");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                line = reader.readLine();
                reader.close();
            } catch (IOException ie) {
                // uptime could not be run: the null line gives FAILURE_VALUE.
            }
            parseCpuUsage(line);
            try {
                Thread.sleep(UPDATE_PERIOD);
            } catch (InterruptedException ie) {
                return;
            }
        }
    }

    /** Parse the 1-minute load average from the output of uptime
      * @param uptime_line uptime output, for example: "10:39  up 5 days, 20:13, 2 users, load averages: 1.00 0.50 0.25"
      * @return The load as a percent of the processors, or FAILURE_VALUE where it can't be read
      */
    public synchronized int parseCpuUsage(String uptime_line) {
        _iLoad = FAILURE_VALUE;
        int index = (uptime_line == null) ? -1 : uptime_line.indexOf(SEARCH_STRING);
        if (index > -1) {
            try {
                StringTokenizer st = new StringTokenizer(uptime_line.substring(index + SEARCH_STRING.length()));
                double load = Double.parseDouble(st.nextToken());
                _iLoad = (int)Math.round(100 * load / Runtime.getRuntime().availableProcessors());
            } catch (NumberFormatException | NoSuchElementException e) {
                // No number after SEARCH_STRING: the load stays FAILURE_VALUE.
            }
        }
        if (_debug_get_load) {
            Debug.out("OSXSystem:parseCpuUsage() Load is: "+_iLoad);
        }
        return _iLoad;
    }

    /**
     * 10 until the monitoring thread has parsed the first uptime output.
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
