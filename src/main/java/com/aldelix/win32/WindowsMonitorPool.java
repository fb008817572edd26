/*
 * Shares one native performance query among WindowsMonitor handles. getPool builds the singleton
 * on first call, and its constructor loads the native library, opens the query and registers a
 * shutdown hook. Registering the first monitor creates its counters and starts a daemon updater
 * thread that refreshes the counters and then waits on the pool; each reading through performQuery
 * wakes it, so the counters are refreshed after every reading. The shutdown hook marks the pool
 * closed, removes the counters, closes the query, stops the updater and clears INSTANCE.
 */
package com.aldelix.win32;

import com.aldelix.util.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of watcher objects that all nicely use one query to get
 * data.
 */
public final class WindowsMonitorPool
{
    private static native void openQuery()
    throws MonitoringException;
    
    public int getCpuUtilization(final WindowsMonitor monitor)
    throws MonitoringException
    { return performQuery(monitor, QUERY_TYPE_CPU); }
    
    public int getMemoryUtilization(final WindowsMonitor monitor)
    throws MonitoringException
    { return performQuery(monitor, QUERY_TYPE_MEM); }
    
    /**
     * Holds the pool lock during the native call; the notify in finally runs even when the query
     * throws, and the woken updater can only proceed once this method releases the lock.
     */
    private synchronized int performQuery(final WindowsMonitor monitor,
                                          final int type)
    throws MonitoringException
    {
        if (_closed)
            throw new IllegalStateException("Pool has been closed");
        
        try
        {
            // The query id combines monitor index and type: index 1 with memory (1) gives 1*2+1 =
            // 3, and index 0 with CPU gives 0.
            return performQuery(lookupMonitorId(monitor)*QUERY_TYPES+type);
        }
        finally
        {
            notify();
        }
    }
    
    private int lookupMonitorId(final WindowsMonitor monitor)
    {
        // indexOf relies on equals, which WindowsMonitor doesn't override, so only the exact
        // handle this pool returned will match.
        final int idx = _monitors.indexOf(monitor);
        
        if (idx < 0)
            throw new IllegalArgumentException("Monitor not active");
        
        return idx;
    }
    
    private static native int performQuery(final int queryId)
    throws MonitoringException;
    
    /**
     * The first call registers a monitor for the local host (null host); later calls return that
     * same handle and raise its user count.
     */
    public synchronized WindowsMonitor getLocalMonitor()
    throws MonitoringException
    {
        if (_local_monitor == null)
            _local_monitor = registerNewMonitor(null);
        else
            _local_monitor.incUsers();
        
        return _local_monitor;
    }
    
    static native void updateCounters()
    throws MonitoringException;
    
    /**
     * Counters are created before the monitor joins _monitors, so if createCounters fails the list
     * stays unchanged and no updater starts.
     */
    private WindowsMonitor registerNewMonitor(final String host)
    throws MonitoringException
    {
        final WindowsMonitor monitor = new WindowsMonitor(this, host);
        createCounters(monitor._host);
        _monitors.add(monitor);
        
        // Only the first registration starts an updater; later monitors share it.
        if (_monitors.size() == 1)
        {
            _active_query_updater = new Runnable()
            {
                public void run()
                {
                    Object[] sublocks = new Object[0];
                    
                    for (;;)
                    {
                        int sublock_size;
                        
                        synchronized (WindowsMonitorPool.this)
                        {
                            // Exits once _active_query_updater no longer refers to this runnable,
                            // for example after the shutdown hook sets it to null.
                            if (_active_query_updater != this)
                                break;
                            
                            // Perform the update, but don't mask too much.
                            try { updateCounters(); }
                            catch (MonitoringException me)
                            {
                                Debug.out("WindowsMonitorPool._query_updator - failed to update query counters:",
                                          me);
                            }
                            
                            // Wait for someone to ask for readings.
                            try { WindowsMonitorPool.this.wait(); }
                            catch (InterruptedException ie)
                            {
                                Debug.out("WindowsMonitorPool._query_updator - interrupted while waiting for next query");
                            }
                            
                            // Get copies of locks, before we lose control yet again.
                            sublock_size = _sublocks.size();
                            // toArray reuses the array when it is large enough and otherwise
                            // returns a new one.
                            sublocks = _sublocks.toArray(sublocks);
                        }
                        
                        // Outside the pool lock, takes each copied object's lock for a moment, so
                        // the updater waits for any thread holding one; the slots are set to null
                        // to drop the references.
                        while (sublock_size > 0)
                        {
                            --sublock_size;
                            synchronized (sublocks[sublock_size])
                            { sublocks[sublock_size] = null; }
                        }
                    }
                }
            };
            
            // A daemon thread, so it never keeps the JVM running.
            final Thread querier = new Thread(MONITOR_GROUP, _active_query_updater);
            querier.setDaemon(true);
            querier.start();
        }
        
        return monitor;
    }
    
    
    private static native void createCounters(
        final String host)
    throws MonitoringException;
    
    static native void removeCounters(final int runtime_id)
    throws MonitoringException;
    
    
    static native void closeQuery()
    throws MonitoringException;
    
    public static synchronized WindowsMonitorPool getPool()
    throws MonitoringException
    {
        if (INSTANCE == null)
            INSTANCE = new WindowsMonitorPool();
        
        return INSTANCE;
    }
    
    private WindowsMonitorPool()
    throws MonitoringException
    {
        // winInit must run first so the natives below are loaded; instance fields such as
        // _shutdown_hook are already set by the time this body runs.
        WindowsServices.winInit();
        openQuery();
        Runtime.getRuntime().addShutdownHook(_shutdown_hook);
    }
    
    boolean _closed = false;
    
    List<Object> _sublocks = new ArrayList<Object>(2);
    
    private final Thread _shutdown_hook =
        new Thread(MONITOR_GROUP,
            new Runnable()
            {
                public void run()
                {
                    // In case we've just been replaced.
                    synchronized (WindowsMonitorPool.class)
                    {
                        synchronized (WindowsMonitorPool.this)
                        {
                            // Ensure that the updator won't do anything weird.
                            _closed = true;
                            
                            // Trash the locks, and the updator should soon
                            // swallow a bitter pill.
                            try
                            {
                                // Counter ids are positions in _monitors, the same numbering
                                // lookupMonitorId uses.
                                for (int m=_monitors.size()-1; m >= 0; --m)
                                    removeCounters(m);
                                
                                _monitors.clear();
                                
                                closeQuery();
                            }
                            catch (MonitoringException me)
                            {
                                Debug.out("WindowsMonitorPool._shutdown_hook - failed to close query:",
                                          me);
                            }
                            
                            // Clearing the updater and notifying all waiters wakes the updater
                            // thread, which then fails its identity check and exits; this happens
                            // even if closing the query failed.
                            _active_query_updater = null;
                            
                            WindowsMonitorPool.this.notifyAll();
                        }
                        
                        // Cleared under the class lock that getPool also holds, so a later getPool
                        // call builds a fresh pool.
                        INSTANCE = null;
                    }
                }
            } );
    
    Runnable _active_query_updater = null;
    
    final List<WindowsMonitor> _monitors = new ArrayList<WindowsMonitor>(4);
    
    private WindowsMonitor _local_monitor = null;
    
    static WindowsMonitorPool INSTANCE = null;
    
    private final static ThreadGroup MONITOR_GROUP =
        new ThreadGroup(com.dalvinia.util.WorkerThread.getTopGroup(),
            "Windows Performance Monitoring");
    
    private static int QUERY_TYPE_CPU = 0;
    private static int QUERY_TYPE_MEM = 1;
    /**
     * With 2 types, monitor i uses ids 2i and 2i+1; adding a type means raising this so ids don't
     * overlap.
     */
    private static int QUERY_TYPES = 2; // Must allow all of the above.
}
