/*
 * Tests WorkerThread with a subclass that works through a queue of strings. Items queued both
 * before and after the thread goes idle are done in order, and dispose ends the thread. The queue
 * is guarded by the worker's own lock. The done list has a separate lock, which also serves as the
 * monitor the test waits on.
 */
package com.dalvinia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/**
 * A worker works its items, is woken for new ones after going idle, and ends on dispose.
 */
public class WorkerThreadTest
{
    private static class QueueWorker extends WorkerThread
    {
        final LinkedList<String> _queue = new LinkedList<String>();
        final List<String> _done = new ArrayList<String>();

        /**
         * Synchronized on the worker, like add and the removal in doWork, so the check and queue
         * changes do not interleave.
         */
        public synchronized boolean haveWorkToDo()
        {
            return !_queue.isEmpty();
        }

        public void doWork()
        {
            String item;
            synchronized (this)
            {
                item = _queue.removeFirst();
            }
            // Waking waiters on the done list lets awaitDone return as soon as its count is
            // reached.
            synchronized (_done)
            {
                _done.add(item);
                _done.notifyAll();
            }
        }

        void add(String item)
        {
            synchronized (this)
            {
                _queue.add(item);
            }
            // Called outside the queue lock, after the item is queued, so the thread it wakes
            // finds work.
            wakeUp();
        }

        void awaitDone(int count) throws InterruptedException
        {
            long deadline = System.currentTimeMillis() + 5000L;
            synchronized (_done)
            {
                // Gives up after five seconds instead of hanging; the assertions that follow then
                // report the shortfall.
                while (_done.size() < count && System.currentTimeMillis() < deadline)
                    _done.wait(100L);
            }
        }
    }

    @Test
    public void worksNewItemsAfterGoingIdleAndEndsOnDispose() throws Exception
    {
        QueueWorker worker = new QueueWorker();
        worker.add("first");
        // The item is queued before start, so the first pass has work without needing a wake-up.
        worker._thread.start();
        worker.awaitDone(1);
        // Let the thread go idle and wait before the next item comes.
        Thread.sleep(200L);
        worker.add("second");
        worker.awaitDone(2);
        assertEquals("[first, second]", worker._done.toString());

        worker.dispose();
        // A bounded join, so a thread that never ends fails the assertion rather than hanging the
        // test.
        worker._thread.join(5000L);
        assertFalse(worker._thread.isAlive());
    }
}
