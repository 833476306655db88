/*
 * Builds the shared background executor and a thread-local holder once, in the constructor behind
 * INSTANCE. On Android it uses a ThreadPoolExecutor sized by ExecutorConfig, and elsewhere a
 * cached thread pool.
 */
package app.tasks2;

import executors.ThreadState;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutors {
    public static final TaskExecutors INSTANCE = new TaskExecutors();
    public final ExecutorService backgroundExecutor;
    public final ThreadState localState;

    public TaskExecutors() {
        String javaRuntimeName = System.getProperty("java.runtime.name");
        // Detects Android by java.runtime.name containing "android" in any case; a missing
        // property counts as not Android.
        final boolean isAndroid =
                javaRuntimeName != null && javaRuntimeName.toLowerCase(Locale.US).contains("android");
        ExecutorService backgroundExecutor;
        if (!isAndroid) {
            backgroundExecutor = Executors.newCachedThreadPool();
        } else {
            ExecutorConfig config = ExecutorConfig.INSTANCE;
            ThreadPoolExecutor executor = new ThreadPoolExecutor(ExecutorConfig.CORE_POOL_SIZE, ExecutorConfig.MAX_POOL_SIZE, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
            // Lets even core threads exit after one idle second, so an idle pool holds no threads.
            executor.allowCoreThreadTimeOut(true);
            backgroundExecutor = executor;
        }
        this.backgroundExecutor = backgroundExecutor;

        Executors.newSingleThreadScheduledExecutor();

        ThreadState state = new ThreadState(3);
        // The ThreadLocal gives each thread its own slot in the shared state.
        state.threadLocal = new ThreadLocal<>();
        this.localState = state;
    }
}
