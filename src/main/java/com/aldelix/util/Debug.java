/*
 * Writes diagnostic messages to a log file that is opened on first use, can echo them to the
 * console, and passes them to registered DebugListener targets. Every out overload goes through
 * outputMessage, which calls initOutput first so the writer exists, then prints under the writer's
 * lock and flushes. importTextFile copies a whole text file into the same log between marker
 * lines. Class setup reads DebugProperties flags: Debug.show_time adds timestamps,
 * Debug.bypass_console turns console echo off, and any loaded settings are logged during class
 * initialization.
 */
package com.aldelix.util;

import com.aldelix.io.FileUtilities;
import com.aldelix.trainer.model.SystemProperties;
import com.dalvinia.util.MethodDispatcher;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Debug
{
	   // Thread local to keep track of whether we are dumping or not
	   private static ThreadLocal _dumping_state = new ThreadLocal();
	   static private final NumberFormat array_index_formatter = NumberFormat.getInstance();
	   static 
	   {
	       array_index_formatter.setMinimumIntegerDigits(6);
	   }
	   /**
	    * out(int, String) prints only when its level equals this value exactly, so with it at 0,
	    * out(0, s) prints and out(1, s) is dropped.
	    */
	   static private int _iDebugLevel = 0;
	   
	/**
	 * Debug.out - output debugging messages with a debug level; the message is only
	 *             printed when iLevel equals the current debug level.
	 * <p>
	 * @param  iLevel
	 * @param  str String object
	 *
	 */	
	
	public static void out( int iLevel, String str )
	{
        if (iLevel == _iDebugLevel)
		    outputMessage( str, true );
	}
	public static void out( String str )
	{
	    outputMessage( str, true );
	}
    
    /**
     * Synchronized on the class, unlike the other out overloads; the stack trace follows the
     * message in the log and, when echoing, goes to System.err.
     */
    public static synchronized void out( String str, Throwable e )
    {
        outputMessage( str, e, true );
    }
    
    
    /**
     * Debug.setEchoToConsole
     * <p>
     * @param  echo
     * 
     */
    public static void setEchoToConsole(boolean echo)
    {
        // Read on each outputMessage call, so the change applies from the next message;
        // importTextFile never echoes either way.
        echo_to_console = echo;
    }
    
    /**
     * Debug.addListener - the listener receives every later message
     * <p>
     * @param  listener
     * 
     */
    public static void addListener(DebugListener listener)
    {
        // Targets join the dispatcher that backs _listener, which outputMessage notifies after
        // each message.
        _listener_manger.addTarget(listener);
    }
    
    // Private objects and methods
	private static PrintWriter out_writer = null;
	private static boolean echo_to_console = true;
    
    /**
     * Time of day only, so a message gets a prefix such as "[09:15:02.047] " with no date.
     */
    private static DateFormat _time_format = new SimpleDateFormat("HH:mm:ss.SSS");

    private static void outputMessage( final String message, final boolean newline )
    { outputMessage(message, null, newline); }
    /**
     * Opens the log at most once; synchronized so two first callers can't each build a writer.
     * With no preferences location the file is errors.log in the working directory, otherwise
     * diagnostic.log inside that location.
     */
    private static synchronized void initOutput()
    {
    	if (out_writer == null) {
	        File f;
	        
	        if (SystemProperties.getPreferencesFileLocation() == null) {
	        	f = new File("errors.log");
	        }
	        else {
	        	f = new File(SystemProperties.getPreferencesFileLocation(), "diagnostic.log");
	        }
	        try {
	            // An existing file is truncated on opening, so each run starts a fresh log.
	            out_writer = new PrintWriter(f, "UTF8");
	        }catch(IOException e) {
	        	// FileNotFoundException and UnsupportedEncodingException both land here; the log
	        	// then goes to standard output, so console echo shows each line twice.
	        	out_writer = new PrintWriter(System.out);
	        	out_writer.println("Unable to open log file: " + f);
	        }
    	}
    }
	/**
	 * Log, then console, then listeners: all three get the same string s, timestamp included,
	 * while listeners get neither the newline flag nor the exception.
	 */
	private static void outputMessage( final String message, final Throwable exception,
                                       final boolean newline )
    {
    	initOutput();
        String s = message;
        synchronized(out_writer)
        {
            // Add in timestamp if requested; the one formatter is used only under this lock.
            if (_debug_show_time)
            {
                s = '[' + _time_format.format(new Date()) + "] " + s ;
            }
            out_writer.print(s);
            if (newline) { out_writer.println(); }
            if (exception != null)
            {
                exception.printStackTrace(out_writer);
            }
        }
    	// Flushing after each message means the file holds it before this call returns.
    	out_writer.flush();
        if (echo_to_console)
        {
            // Locking System.out keeps the echoes of concurrent calls from interleaving.
            synchronized(System.out)
            {
                if (newline)
                {
                    System.out.println(s);
                }
                else
                {
                    System.out.print(s);
                }
                System.out.flush();
                if (exception != null)
                {
                    exception.printStackTrace();
                    System.err.flush();
                }
            }
        }
        _listener.messageSent(s);
    }
    
    /**
     * The whole copy runs under the writer lock, so other messages wait until it ends; only the
     * header line gets a timestamp, and nothing goes to the console or listeners.
     */
    public static void importTextFile(final File f)
    {
    	initOutput();
        synchronized(out_writer)
        {
            try
            {
                if (_debug_show_time)
                {
                    out_writer.print('[');
                    out_writer.print(_time_format.format(new Date()));
                    out_writer.print("] ");
                }
                out_writer.print("#-----> Imported file: ") ;
                out_writer.println(f);
                Reader in = FileUtilities.openText(f);
                try
                {
                    // Copies in 4096-char chunks until read returns -1 at end of stream.
                    char buffer[] = new char[4096];
                    for (;;)
                    {
                        int rd = in.read(buffer);
                        if (rd <= 0) { break; }
                        out_writer.write(buffer, 0, rd);
                    }
                }
                finally
                {
                    in.close();
                }
                out_writer.println();
                out_writer.print("#-----> End of file: ");
                out_writer.println(f);
            }
            catch (IOException e)
            {
                // An open or read failure leaves any partial copy followed by this error line,
                // with no end marker.
                out_writer.println();
                out_writer.println("Error importing file: " + e);
            }
        }
    	out_writer.flush();
    }
    
    
    // Debugging controls
    
    private static MethodDispatcher _listener_manger = new MethodDispatcher(DebugListener.class);
    
    /**
     * outputMessage calls messageSent on this with every message string.
     */
    protected static DebugListener _listener = (DebugListener)MethodDispatcher.getImplementation(_listener_manger);
    
    /**
     * Public and mutable, so timestamps can be switched at runtime; false when the flag is absent.
     */
    public static boolean _debug_show_time = DebugProperties.getDebugState("Debug.show_time");
    
    /**
     * Static initializers run in textual order, so this block runs after _listener and
     * _debug_show_time are set, which the out call below needs.
     */
    static
    {
    	// Load diagnostic properties
    	String debug_settings = DebugProperties.getProperties();
    	// If diagnostic properties say to bypass console, do so.
        if (DebugProperties.getDebugState("Debug.bypass_console"))
        {
        	setEchoToConsole(false);
        }
        // Report the diagnostic settings to the output.
        if (debug_settings != null)
        {
        	// Null when no settings file was read, so nothing is logged then.
        	out(debug_settings);
        }
    }
    
    

}
