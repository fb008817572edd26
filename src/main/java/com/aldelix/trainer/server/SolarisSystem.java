package com.aldelix.trainer.server;

import com.aldelix.util.Debug;
import com.aldelix.util.DebugProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.util.Vector;

/** Implementation of iSystem for Solaris.
  */
public class SolarisSystem extends AbstractSystem implements Runnable, Serializable {
	
    private Process _process = null;
    private LineNumberReader _reader = null;
    private InputStream _stream = null;
    private InputStreamReader _readerChar = null;

    private Thread _thr = null;

    private int _iLoad = 100;

    /** Sole constructor that initalizes monitoring
      * of the local host memory and CPU utilization.
      */
    public SolarisSystem() {
        // The thread starts inside the constructor and runs updateValue in a loop.
        _thr = new Thread(this);
        _thr.setDaemon(true);
        _thr.setPriority(Thread.MAX_PRIORITY); 
        _thr.setName("SolarisSystem resource monitor");
        _thr.start();
    }

    /** Initialization method
      * @throws Exception Shouldn't happen, but if it does...
      */
    protected void init() throws Exception {
    }

    /** Updating thread
      */
    public void run() {
        try {
            init();
            // No sleep is needed, because each updateValue call blocks while mpstat takes its
            // samples. The loop ends only through an exception.
            while (true) {
                updateValue();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Debug.out(9, "SolarisSystem:run() Daemon thread exiting.");
    }

    /** Run the mpstat command and parse its output.
      * @throws IOException Probably shouldn't be thrown.
      */
    protected void updateValue() throws IOException {
        // "10 2" asks for two reports ten seconds apart; the first covers the time since boot, the
        // second the last interval.
        _process = Runtime.getRuntime().exec("/usr/bin/mpstat 10 2");
        _stream = _process.getInputStream();
        _readerChar = new InputStreamReader(_stream);
        _reader = new LineNumberReader(_readerChar);
		
        String strLine = _reader.readLine();
        // The line buffer is reused on every call, so clear the previous output first.
        lines.removeAllElements();
        while (strLine != null) {
            //Make sure to add each character encoded line to be parsed after it is returned.
            lines.addElement(strLine);
            strLine = _reader.readLine();
        }
        _reader.close();
        _readerChar.close();
        _stream.close();
        //Get the number of lines in the raw data
        int num_lines = lines.size();
        //Get the number of processors at 1 line per processor
        int processors = (num_lines-1)/2;
        //Parse from the last line of the array
        int idle = 0;
        int i = (lines.size()-1);
        for (int proc_num=0; proc_num < processors; proc_num++) {
            // Walk back from the last line, so only the rows of the second report are read.
            String line = (String)lines.elementAt(i-proc_num);
            //Find the last space
            int index = line.lastIndexOf(' ');
            //Use this index to get last argument(the idle metric)
            String idle_string = line.substring(index+1);
            //Convert it to an integer(outside chance of an exception)
            idle+=Integer.parseInt(idle_string);
        }
        //Divide by the number of processors to find the average
        if (processors>1) {
            idle/=processors;
        }
        //idle is the amount of idle time/processor. Find the inverse
        setLoad(100-idle);
    }

    public int getHostMemoryUsage() throws Exception {
        return -1;  //TODO: implement me!
    }

    /** Get the last CPU utilization value
      * @return The last CPU utilization value
      */
    public int getLoad() {
        synchronized (_sync) {
            return _iLoad;
        }
    }

    /** Set the last CPU utilization value
      * @param l The last CPU utilization value
      */
    protected void setLoad(int l) {
        // Same lock as getLoad, so readers never see the value in the middle of an update.
        synchronized (_sync) {
            _iLoad = l;
            if (_debug_get_load) {
                Debug.out("SolarisSystem:updateValue() Load is: "+l);
            }
        }
    }

	@Override
    public void finalize() {
        try {
            // Blocks until the monitor thread ends, which only happens after an exception in run.
            _thr.join();
        } catch (InterruptedException ex) {
        }
    }

    /** Purely for thread synchronization on _iLoad */
    protected final Object _sync = new Object();
	
	/**
	 * Filled and read only by the monitor thread.
	 */
	private Vector lines = new Vector(5);

    public static boolean _debug_get_load = DebugProperties.getDebugState("iSystem.getLoad");	
	
}
