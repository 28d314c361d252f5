/*
 * Buffers AttributeBase items in memory and writes them to storage in one batch, either from a
 * scheduled FlushTask or on demand. create schedules that task every two seconds, after an initial
 * two-second delay, and stop cancels it. Most methods first run the guard's thread check, and the
 * synchronized ones share the pending list under the batcher's lock.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Collects pending items and writes them out every two seconds.
 */
public class EventBatcher
{
    private final StoreInitializer transport;
    private final List<AttributeBase> pending = new LinkedList<AttributeBase>();
    private ScheduledFuture<?> flushTask;
    private AppAgent guard;

    private EventBatcher(StoreInitializer transport, AppAgent guard)
    {
        this.transport = transport;
        this.guard = guard;
    }

    public static EventBatcher create(
        StoreInitializer transport,
        AppAgent   guard,
        ScheduledExecutorService executor)
    {
        final EventBatcher batcher = new EventBatcher(transport, guard);

        // With a fixed delay, each run starts 2000 ms after the previous one finishes, so slow
        // flushes never overlap.
        batcher.flushTask = executor.scheduleWithFixedDelay(
            new FlushTask(guard, batcher),
            2000,
            2000,
            TimeUnit.MILLISECONDS);

        return batcher;
    }

    public synchronized void stop()
    {
        // Passing false lets a flush that is already running finish.
        flushTask.cancel(false);
    }

    public synchronized void add(AttributeBase item)
    {
        guard.getThreadGuard().check();
        pending.add(item);
    }

    /**
     * Return the number of items currently pending.
     */
    public synchronized int size()
    {
        guard.getThreadGuard().check();
        return pending.size();
    }

    /**
     * Flush currently batched items.
     */
    public synchronized void flush()
    {
        guard.getThreadGuard().check();
        if (!pending.isEmpty())
        {
            // Disk writes are allowed on this thread only during the write, and the previous
            // policy is restored even if writing throws.
            final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
            try
            {
                final AttributeVisitor visitor = transport.getStorage().openVisitor();
                try
                {
                    visitor.writeAll(pending);
                    visitor.commit();
                }
                finally
                {
                     // The visitor is closed whether or not writeAll or commit succeeds.
                     visitor.close();
                }
            }
            finally
            {
                StrictMode.setThreadPolicy(policy);
            }

            // Reached only if the write returns normally; if writeAll or commit throws, the items
            // stay pending for the next flush.
            pending.clear();
        }
    }

    /**
     * Writes into a visitor owned by the caller, without committing, closing or clearing the
     * pending items.
     */
    public void flushTo(AttributeVisitor visitor)
    {
        guard.getThreadGuard().check();
        if (!pending.isEmpty())
        {
            visitor.writeAll(pending);
        }
    }

    // force a clear without writing anything
    public void clear()
    {
        guard.getThreadGuard().check();
        pending.clear();
    }
}
