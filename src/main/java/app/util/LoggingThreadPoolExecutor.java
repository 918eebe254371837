/*
 * A ThreadPoolExecutor built straight from its constructor arguments whose execute, after the
 * standard hand-off, reads the active count, pool size and queue length.
 */
package app.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoggingThreadPoolExecutor extends ThreadPoolExecutor {
    public LoggingThreadPoolExecutor(TaskExecutor owner, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    public void execute(Runnable command) {
        // A rejected command goes to the handler passed in, so with TaskExecutor's DiscardPolicy
        // it is dropped silently.
        super.execute(command);
        getActiveCount();
        getPoolSize();
        getQueue().size();
    }
}
