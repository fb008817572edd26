package com.aldelix.trainer.server;

import com.aldelix.util.Debug;
import com.aldelix.util.DebugProperties;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Resource monitor for Linux
  */
public class LinuxSystem extends AbstractSystem implements Serializable, Runnable {

    /** Default constructor which initalizes monitoring
      * of the local host memory and CPU utilization
      */
    public LinuxSystem() {
        // Monitoring starts as soon as the object is built; as a daemon the thread never keeps the
        // JVM alive by itself.
        _thread = new Thread(this);
        _thread.setDaemon(true);
        _thread.setPriority(Thread.MAX_PRIORITY); 
        _thread.setName("LinuxSystem resource monitor");
        _thread.start();
    }

    /** Get the last value for CPU usage
      * @return CPU usage
      * @throws IOException shouldn't be thrown.
      */
    public int getLoad() throws IOException {
        return _load;
    }

    public int getHostMemoryUsage() throws IOException {
        return _host_memory_usage;
    }

    /** Monitoring thread, updates the values every 5 seconds
      */
    public void run() {
        try {
            // Ends when setRunning(false) is seen or on interrupt; any exception from updateValue
            // reaches the outer catch and stops monitoring for good.
            while (getRunning()) {
                updateValue();
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException ie) {
                    // Interrupt ends the thread at once, without the exit message below.
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Debug.out("LinuxSystem:run() Daemon thread exiting.");
    }
    
    /** Read /proc/uptime and /proc/meminfo and calculate new values
      */
    public void updateValue() {
        try {
            // An IOException from this file or from MEM_FILE lands in the catch below, and the old
            // load and memory values stay in place.
            RandomAccessFile file = new RandomAccessFile("/proc/uptime", "r");
            String cpu_line = file.readLine();
            file.close();
            
            parseCpuUsage(cpu_line);            
            parseHostMemoryUsage(MEM_FILE);                
            
            if (_debug_parse) {
                Debug.out("LinuxSystem, load set to: cpu="+getLoad()+", mem="+getHostMemoryUsage());
            }
        } catch (IOException ie) {
            Debug.out("Unable to read /proc/uptime: ", ie);
        }
    }

    /* Parse cpu utilization data from /proc/uptime
     * @param cpu_line CPU utilization line to parse, for example: "12386203.75 12264073.27"
     */
    public int parseCpuUsage(String cpu_line) {
        // Needs two whitespace-separated numbers; fewer tokens or a non-number throws, and that
        // exception ends the loop in run.
        StringTokenizer st = new StringTokenizer(cpu_line);
        String uptime_string = st.nextToken();
        String idletime_string = st.nextToken();
        double uptime = Double.parseDouble(uptime_string);
        double idletime = Double.parseDouble(idletime_string);
        // divide time spent in idle state per CPU (idle time is summed over all CPUs) by total time
        double duration = uptime - _last_uptime;
        double idle = (idletime - _last_idletime) / Runtime.getRuntime().availableProcessors();
        _load = 100 - (int)(100 * idle / duration);
        if (_debug_get_load) {
            Debug.out("CPU load = " + _load);
        }
        // save the raw data to work with the next value
        _last_uptime = uptime;
        _last_idletime = idletime;
        return _load;        
    }
    
    /* Parse memory utilization data from /proc/meminfo
     * @param mem_file Memory utilization file to parse
     */
    public int parseHostMemoryUsage(File mem_file) throws IOException {
        // The file length only sizes the first buffer; if it reports 0 the builder simply grows
        // while reading.
        StringBuilder builder = new StringBuilder((int)mem_file.length());
        char[] buffer = new char[1024];
        int rd;
        Reader r = new FileReader(mem_file);
        while ((rd = r.read(buffer)) > 0) {
            builder.append(buffer, 0, rd);
        }
        r.close();
        
        if (_debug_parse) {
            Debug.out("LinuxSystem.parseHostMemoryUsage, parsing:\n"+builder);
        }

        try {
            // MULTILINE lets ^ match at each line start, and UNIX_LINES treats only \n as a line
            // end. Both lines are needed, or the result is -1.
            Matcher m = _total_mem_pattern.matcher(builder);
            if (!m.find()) { throw new NumberFormatException(); }
            float total = Float.parseFloat(m.group(1));
            m = _free_mem_pattern.matcher(builder);
            if (!m.find()) { throw new NumberFormatException(); }
            // The percent of memory in use, e.g. MemTotal 8000000 and MemFree 2000000 give
            // round(100 * 6000000 / 8000000) = 75.
            _host_memory_usage = Math.round(100.0f * (total - Float.parseFloat(m.group(1)))/total);
        } catch (NumberFormatException nfe) {
            // -1 means the value could not be parsed, the same as the value before the first read.
            _host_memory_usage = -1;
        }
        return _host_memory_usage;        
    }
    
	public static boolean _debug_get_load = DebugProperties.getDebugState("iSystem.getLoad");
	public static boolean _debug_parse = DebugProperties.getDebugState("LinuxSystem.parseLoad");

    public final File MEM_FILE = new File("/proc/meminfo");

    /**
     * The number must be followed by whitespace, which the unit after it provides.
     */
    private final Pattern _total_mem_pattern = Pattern.compile("^MemTotal:\\s*(\\d+)\\s",Pattern.MULTILINE | Pattern.UNIX_LINES);
    private final Pattern _free_mem_pattern = Pattern.compile("^MemFree:\\s*(\\d+)\\s",Pattern.MULTILINE | Pattern.UNIX_LINES);

    private double _last_uptime = 0;
    private double _last_idletime = 0;
    /**
     * Reported as 100 until the first sample is parsed.
     */
    private volatile int _load = 100;
    private Thread _thread;
    private boolean _bRunning = true;
    
    private volatile int _host_memory_usage = -1;

    @Override
    public void finalize() {
    	try {
            // Only clears the flag; the thread stops at its next loop check, after the current
            // sleep.
            setRunning(false);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }

    /** Get the running state.
      * @return The running state.
      */
    public synchronized boolean getRunning() {
        return _bRunning;
    }
	
    /** Set the running state.  This is set to FALSE
      * to exit the daemon thread.
      * @param b New state
      */
    public synchronized void setRunning(boolean b) {
        _bRunning = b;
    }
	
}
