package com.aldelix.trainer.server;

import com.aldelix.util.Debug;
import com.aldelix.util.DebugProperties;
import com.aldelix.win32.MonitoringException;
import com.aldelix.win32.WindowsMonitor;
import com.aldelix.win32.WindowsMonitorPool;

import java.io.Serializable;

/** Resource monitor for Windows
 */
public class WindowsSystem extends AbstractSystem implements Serializable {

    /** Sole constructor that initalizes monitoring
     * of the local host memory and CPU utilization.
     */
    public WindowsSystem() {
        WindowsMonitor wm = null;
        // A failure is only logged, so the object is still built, with a null monitor.
        try {
            wm = WindowsMonitorPool.getPool().getLocalMonitor();
        } catch (MonitoringException me) {
            Debug.out("Error initializing local monitor: ", me);
        }
        _local_monitor = wm;
    }

    /**
     * Get the last value for CPU usage since last call
     * @return CPU load
     * @throws MonitoringException Windows exception
     */
    public int getLoad() throws MonitoringException {
        // With no monitor, -1 is returned; otherwise the monitor may still throw
        // MonitoringException.
        if (_local_monitor == null) {
            return -1;
        }
        return _local_monitor.getCpuUtilization();
    }

    public int getHostMemoryUsage() throws MonitoringException {
        if (_local_monitor == null) {
            return -1;
        }
        return _local_monitor.getMemoryUtilization();
    }
    /**
     * Assigned once in the constructor and may be null.
     */
    private final WindowsMonitor _local_monitor;
    public static boolean _debug_get_load = DebugProperties.getDebugState("iSystem.getLoad");
}
