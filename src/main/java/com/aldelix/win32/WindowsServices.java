/*
 * Loads the Win32API native library once per process and can run MSInfo to copy a system report
 * into the diagnostic log. winInit tries the library path first, then the Win32API.dll resource on
 * the classpath, and sets lib_loaded only after a load succeeds, so a failed attempt is retried on
 * the next call. emitSystemSummary does its work on a low-priority background thread, so callers
 * don't wait for MSInfo.
 */
package com.aldelix.win32;

import com.aldelix.util.Debug;
import com.aldelix.util.DebugProperties;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;

public class WindowsServices
{
    public static void winInit()
    {
        synchronized (WindowsServices.class)
        {
            // After a successful load, later calls return here at once.
            if (lib_loaded) return;
            
            try
            {
                System.loadLibrary("lib/Win32API");
                Debug.out("WindowsServices.winInit() - loaded Win32API from lib path");
            }
            catch (UnsatisfiedLinkError e)
            {
                URL lib_url = WindowsServices.class.getClassLoader().getResource("Win32API.dll");
                if (lib_url == null)
                {
                    Debug.out("WindowsServices.winInit() - Win32API not found on the lib path or the classpath");
                    return;
                }
                // URL paths keep percent escapes, so a directory name with a space shows up as %20
                // and this file may not exist.
                File lib_file = new File(lib_url.getPath());
                if (!lib_file.exists())
                {
                    Debug.out("WindowsServices.winInit() - Win32API not found: "+lib_file.getAbsolutePath());
                    try
                    {
                        // Decoding turns %20 back into a space; if the decoded file is also
                        // missing, lib_file keeps the undecoded path and the load below is still
                        // tried with it.
                        File decoded_url_file = new File (new URL(URLDecoder.decode(lib_url.toString(), "UTF-8")).getPath());
                        if (decoded_url_file.exists())
                        {
                            lib_file = decoded_url_file;
                        }
                        else
                        {
                            Debug.out("WindowsServices.winInit() - Win32API not found from decoded URL, either: "+decoded_url_file.getAbsolutePath());
                        }
                    }
                    catch (Exception ex)
                    {
                        Debug.out("WindowsServices.winInit()", ex);
                        return;
                    }
                }
                
                try
                {
                    System.load(lib_file.getAbsolutePath());
                    Debug.out("WindowsServices.winInit() - loaded Win32API from:"+lib_file.getAbsolutePath());
                }
                catch (UnsatisfiedLinkError ex)
                {
                    Debug.out("WindowsServices.winInit() - unable to load Win32API from lib path or "+lib_file.getAbsolutePath());
                    // On this failure the summary runs whatever emit_summary says, and lib_loaded
                    // stays false.
                    emitSystemSummary();
                    return;
                }
            }
            
            lib_loaded = true;
        }
        // Outside the class lock; it is reached only on the call that completes the load, and only
        // when the WindowsServices.emitSystemSummary flag is set.
        if (emit_summary) { emitSystemSummary(); }
    }
    
    private static boolean lib_loaded = false;
    
    public static boolean emit_summary = DebugProperties.getDebugState("WindowsServices.emitSystemSummary");
    
    public static void emitSystemSummary()
    {
        // Runs MSInfo on a background thread and copies its report into the diagnostic log.
        Thread t = new Thread(new Runnable() { public void run() {
        
            String msinfo_exec;
            try
            {
                // 0x80000002 & 7 = 2, which selects HKEY_LOCAL_MACHINE.
                RegistryKey rk = RegistryKey.openKey(0x80000002, // HKEY_LOCAL_MACHINE
                    "SOFTWARE\\Microsoft\\Shared Tools\\MSInfo");
                // The key's Path value is used as the program to run.
                msinfo_exec = (String)rk.getValue("Path");
            }
            catch (RegistryKeyException rke)
            {
                Debug.out("System Configuration ommitted; MSInfo not installed");
                return;
            }
            
            File rpt_out;
            try
            { rpt_out = File.createTempFile("wpt", ".txt"); }
            catch (IOException e2)
            {
                Debug.out("Could not create temporary file holder for MSInfo");
                return;
            }
            rpt_out.deleteOnExit(); // Just in case files remain undeleted...
            
            final int rc;
            try
            {
                Process p = Runtime.getRuntime().exec(new String[]{
                        msinfo_exec, "/report", rpt_out.getCanonicalPath(),
                        "/categories", "+ComponentsNetAdapter+InternetSettings-IEFileVersions"});
                // waitFor blocks this background thread until MSInfo exits; the exit code decides
                // whether the report is imported.
                rc = p.waitFor();
            }
            catch (Exception e)
            {
                rpt_out.delete();
                Debug.out("Error launching MSInfo.", e);
                return;
            }
            if (rc != 0)
            {
                rpt_out.delete();
                Debug.out("Error while running MSInfo. Exit code="+rc);
                return;
            }
            // Imported only after exit code 0; each path that created the report file deletes it.
            Debug.importTextFile(rpt_out);
            rpt_out.delete();
            
        }}, "Windows System Summary Creator");
        
        // Minimum priority keeps the report run from competing with other work.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }
}
