/*
 * Derives thread pool sizes from the processor count once at class load; TaskExecutors uses them
 * for its Android pool.
 */
package app.tasks2;

import executors.Dispatcher;

public final class ExecutorConfig {
    public static final ExecutorConfig INSTANCE;
    public static final int CORE_POOL_SIZE;
    public static final int MAX_POOL_SIZE;

    static {
        ExecutorConfig config = new ExecutorConfig();
        INSTANCE = config;
        int availableProcessors = Runtime.getRuntime().availableProcessors();

        // E.g. 4 processors give a core size of 5 and a maximum of 9.
        CORE_POOL_SIZE = availableProcessors + 1;
        MAX_POOL_SIZE = (availableProcessors * 2) + 1;
    }

    public final Dispatcher cache = new Dispatcher(7);
}
