/*
 * Runs submitted Runnables one at a time, in submission order, on a single worker thread. The
 * thread is started on demand and ends once the queue has stayed empty for keepAliveMillis.
 * execute, cancel and getNext share the queue and the thread field under the instance lock.
 * getNext clears thread before it returns null, so a later execute starts a new worker.
 */
package jp.co.sydatra.base.ebook.util;

import java.util.LinkedList;

public class AdaptiveThreadExecutor implements SimpleAsyncTask.AsyncExecutor
{

  public static final String staticDefaultName = "AdaptiveThreadExecutor";
  public static final int staticDefaultKeepAliveMillis = 1000;
  public static final int staticDefaultPriority = android.os.Process.THREAD_PRIORITY_DEFAULT;

  private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
  private final String name;
  private final int keepAliveMillis;
  private final int priority;
  private Thread thread;

  public AdaptiveThreadExecutor(String name, int keepAliveMillis)
  {
    this(name, keepAliveMillis, staticDefaultPriority);
  }

  public AdaptiveThreadExecutor(String name, int keepAliveMillis, int priority)
  {
    this.name = name;
    this.keepAliveMillis = keepAliveMillis;
    this.priority = priority;
  }

  public AdaptiveThreadExecutor(String name)
  {
    this(name, staticDefaultKeepAliveMillis);
  }

  public AdaptiveThreadExecutor()
  {
    this (staticDefaultName);
  }

  @Override
  public void execute(Runnable command)
  {
    synchronized (this)
    {
      // A thread is created only when none is alive; commands that arrive while the worker runs
      // only join the queue.
      if (thread == null)
      {
        final int p = priority;

        thread = new Thread(name)
        {
          @Override
          public void run()
          {
            android.os.Process.setThreadPriority(p);
            AdaptiveThreadExecutor.this.run();
          }
        };

        thread.start();
      }

      this.queue.offer(command);
      // Wakes a worker that is waiting in getNext, so it takes the new command before its
      // keep-alive runs out.
      notifyAll();
    }
  }

  @Override
  public boolean cancel(Runnable command)
  {
    synchronized (this)
    {
      // Only removes a command that is still queued; a command that is already running keeps
      // running.
      return this.queue.remove(command);
    }
  }

  private void run()
  {
    for (;;)
    {
      Runnable r = getNext();

      if (r == null)
        break;

      r.run();
      Thread.yield();
    }
  }

  private Runnable getNext()
  {
    synchronized (this)
    {
      try
      {
        if (!queue.isEmpty())
          return queue.poll();

        // wait releases the lock, so execute can add work during the wait. With the default of
        // 1000 ms, the worker waits up to one second for new work before it ends.
        wait(this.keepAliveMillis);

        if (!queue.isEmpty())
          return queue.poll();
      }
      catch (InterruptedException ex)
      {
      }

      // Cleared while the lock is still held, so an execute that comes next sees null and starts a
      // new thread. An interrupt also ends the worker here.
      thread = null;
      return null;
    }
  }
}
