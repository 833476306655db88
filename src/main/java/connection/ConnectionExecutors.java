/*
 * Holds one shared executor backed by a pool of two threads and an unbounded queue. Idle threads,
 * core ones included, end after 60 seconds. The unconfigurable wrapper stops callers from casting
 * back to the pool to resize it.
 */
package connection;

import threads.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ConnectionExecutors {
  public static final ExecutorService executor;

  static {
    NamedThreadFactory threadFactory = new NamedThreadFactory();
    ThreadPoolExecutor poolExecutor =
        new ThreadPoolExecutor(
            2, 2, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            threadFactory);
    poolExecutor.allowCoreThreadTimeOut(true);
    executor = Executors.unconfigurableExecutorService(poolExecutor);
  }
}
