/*
 * Runs tasks on one process-wide cached thread pool that submit creates on first use. Tasks are
 * dropped without notice once the pool is shut down or the calling thread is interrupted.
 * shutdownPool waits up to three seconds for running tasks, forces the rest down and clears the
 * field, so the next submit builds a fresh pool.
 */
package com.talderex.isometricviewer.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {
  private static volatile ExecutorService executor;

  /**
   * This uses isInterrupted, which leaves the flag set, so every later submit from an interrupted
   * thread keeps returning early.
   */
  public static boolean isStopped() {
    return (executor != null && executor.isShutdown()) || Thread.currentThread().isInterrupted();
  }

  public static void shutdownPool() {
    if (executor != null) {
      executor.shutdown();
      long time = System.currentTimeMillis();
      try {
        // The result of awaitTermination is ignored; shutdownNow below then interrupts whatever is
        // still running.
        executor.awaitTermination(3, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        System.out.println("tester Error shutting down threadpool, " + e.getMessage());
      }
      System.out.println("tester shutting down threadpool took " + (System.currentTimeMillis() - time));
      executor.shutdownNow();
      // Taken with submit's lock, so a submit never sees the pool vanish between its check and use.
      synchronized (BackgroundExecutor.class) {
        executor = null;
      }
    }
  }

  public static synchronized void submit(Runnable runnable) {
    // Between shutdown and the field being cleared, isStopped is true, so tasks submitted in that
    // window are discarded.
    if (isStopped()) {
      return;
    }
    if (executor == null) {
      // infinite, cuz idle threads are killed after 60 seconds of inactivity
      executor = Executors.newCachedThreadPool();
    }
    try {
      executor.submit(runnable);
    } catch (RejectedExecutionException e) {
      System.out.println("tester Error submitting new thread, " + e.getMessage());
    }
  }
}
