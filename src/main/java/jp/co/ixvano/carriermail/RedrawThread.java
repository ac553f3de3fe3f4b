/*
 * Background loop that asks a RichEditText to redraw through postInvalidate each time it wakes
 * from waiting on a private lock. Callers collect the smallest requested delay with resetInterval
 * and requestInterval, and applyPendingInterval then makes it current and wakes the loop. While
 * paused, or while the interval equals DEFAULT_INTERVAL, the loop waits with no timeout until
 * notified.
 */
package jp.co.ixvano.carriermail;

public class RedrawThread extends Thread {

  private static final boolean DEBUG = false;

  /**
   * 100000 ms, treated as meaning no periodic redraw.
   */
  private static final int DEFAULT_INTERVAL = 1000 * 100;

  private static final int MIN_INTERVAL = 100;

  private RichEditText view;

  private long currentInterval = DEFAULT_INTERVAL;

  private long pendingInterval = DEFAULT_INTERVAL;

  private Object lock = new Object();

  private volatile boolean stopped;

  private volatile boolean suspended;

  public RedrawThread(final RichEditText view) {
    this.view = view;
  }

  @Override
  public void run() {
    try {
      while (!stopped) {
        synchronized (lock) {
          if (!stopped && (suspended || currentInterval == DEFAULT_INTERVAL)) {
            lock.wait();
          } else if (!stopped) {
            lock.wait(currentInterval);
          }
        }
        // Runs after every wake, including the last one caused by shutdown.
        view.postInvalidate();
      }
    } catch (final InterruptedException e) {
    }

    view = null;
  }

  public void resetInterval() {
    try {
      pendingInterval = DEFAULT_INTERVAL;
    } catch (final ThreadGuardException e) {
    }
  }

  public void requestInterval(final long interval) {
    // Sets a floor of 100 ms and keeps only the smallest request since the last reset: requests of
    // 50 and then 300 leave 100.
    final long l = interval < MIN_INTERVAL ? MIN_INTERVAL : interval;
    if (l < pendingInterval)
      pendingInterval = l;
  }

  public void applyPendingInterval() {
    if (pendingInterval != currentInterval) {
      synchronized (lock) {
        currentInterval = pendingInterval;
        lock.notify();
      }
    }
  }

  public void pauseRedraw() {
    try {
      suspended = true;
    } catch (final ThreadGuardException e) {
    }
  }

  public void resumeRedraw() {
    suspended = false;
    // With the default interval the loop would simply wait again, so no notify is needed.
    if (currentInterval != DEFAULT_INTERVAL)
      synchronized (lock) {
        lock.notify();
      }
  }

  public boolean isPaused() {
    return suspended;
  }

  public void shutdown() {
    synchronized (lock) {
      stopped = true;
      suspended = false;
      currentInterval = 0;
      lock.notify();
    }
  }
}
