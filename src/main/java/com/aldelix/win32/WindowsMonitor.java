/*
 * Per-host handle that passes CPU and memory readings to the WindowsMonitorPool that created it,
 * handing over itself so the pool can find its counter slot; a null host means the local machine.
 */
package com.aldelix.win32;

/**
 * WindowsMonitor: look at Windows immediate past to see what's
 * been happening.
 */
public class WindowsMonitor
{
    WindowsMonitor(final WindowsMonitorPool pool, final String host)
    { _pool = pool; _host = host; }
    
    public int getCpuUtilization()
    throws MonitoringException
    { return _pool.getCpuUtilization(this); }
    
    public int getMemoryUtilization()
    throws MonitoringException
    { return _pool.getMemoryUtilization(this); }
    
    void incUsers() { _users += 1; }
    
    public String toString()
    {
        return "WindowsMonitor for host: " + (_host == null? "Local":_host);
    }
    
    /**
     * Starts at 1 for the first caller, and incUsers adds one on each reuse.
     */
    private int _users = 1;
    
    private final WindowsMonitorPool _pool;
    final String _host;
}
