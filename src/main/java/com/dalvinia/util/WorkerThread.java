package com.dalvinia.util;

/*
** A worker that calls doWork while haveWorkToDo reports
** work and otherwise waits until shutdown.
*/

public abstract class WorkerThread
    implements Runnable
{
    /***
     * get the top level group
     */
    static public ThreadGroup getTopGroup()
    {
        ThreadGroup top = Thread.currentThread().getThreadGroup();
        try
        {
            ThreadGroup parent;
            // If walking the parents is refused, the highest group reached so far is returned.
            while ((parent = top.getParent()) != null)
                top = parent;
        }
        catch (SecurityException se)
        {   // nothing to do
        }
        return top;
    }

    public WorkerThread()
    {
        this(true);
    }

    public WorkerThread(boolean daemon)
    {
        // The flag must be set before the thread starts. The no-argument constructor makes a
        // daemon that does not keep the JVM alive.
        _thread.setDaemon(daemon);
    }

    /* Return true if doWork needs to be called.
     */
    public abstract boolean haveWorkToDo ();

    /* do the work that is needed
     */
    public abstract void doWork ();

    protected boolean shutdownReady ()
    {
        return _dispose;
    }

    /* Tell the thread that new work may be there, so that it checks
     * haveWorkToDo again.
     */
    public synchronized void wakeUp ()
    {
        _have_work = true;
        notify();
    }

    /* End the thread, once any doWork that is running returns.
     */
    public void dispose ()
    {
        _dispose = true;
        wakeUp();
    }

    /*
     * Waits in steps of up to 100 seconds while there is no work,
     * until shutdown is ready.
     */
    public void run ()
    {
        while(!shutdownReady())
        {
            synchronized(this)
            {
                // haveWorkToDo is checked while holding this object's lock, but doWork runs
                // outside it.
                if (!haveWorkToDo())
                {
                    _have_work = false;
                    do
                    {
                        try
                        {
                            // The wait wakes at least every 100 seconds. Interrupts are ignored,
                            // and only _have_work or shutdown ends the wait.
                            wait(100000L);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                    while(!_have_work && !shutdownReady());
                    // This goes back to the shutdown check and then tests haveWorkToDo again.
                    continue;
                }
            }
            _working = true;
            try
            {
                doWork();
            }
            finally
            {
                _working = false;
            }
        }
    }

    private volatile boolean _dispose = false;
    private volatile boolean _working = false;
    private boolean _have_work = false;
    protected final Thread _thread = new Thread(this);
}
