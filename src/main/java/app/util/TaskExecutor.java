/*
 * Keeps a single process-wide thread pool, created by the first getInstance call, that runs tasks
 * on numbered background threads and silently drops any it cannot take. Its sizes come from the
 * CPU count, and the queue holding waiting tasks is static and shared.
 */
package app.util;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    public static ExecutorService executor = null;
    public static TaskExecutor instance = null;
    public static String TAG = "e";
    public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(8);
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is the CPU count minus one, held between 2 and 4: 8 CPUs give 4 and a single CPU
     * gives 2, which a maxPoolSize of 2 still allows.
     */
    public static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    public static int maxPoolSize = (cpuCount * 2);
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            StringBuilder builder = new StringBuilder("MangoTask #");
            builder.append(this.threadCounter.getAndIncrement());
            return new Thread(r, builder.toString());
        }
    };

    public class DiscardPolicy implements RejectedExecutionHandler {
        public DiscardPolicy() {
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
        }
    }

    public TaskExecutor(Context applicationContext) {
        new WeakReference<>(applicationContext);
        // Threads beyond core start only once the 8-slot queue is full; with 8 CPUs up to 16 run
        // and 8 wait, and the next task is dropped.
        ThreadPoolExecutor executor = new LoggingThreadPoolExecutor(this, corePoolSize, maxPoolSize, 60, TimeUnit.SECONDS, workQueue, threadFactory, new DiscardPolicy());
        executor.allowCoreThreadTimeOut(true);
        TaskExecutor.executor = executor;
    }

    public static TaskExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new TaskExecutor(context);
        }
        return instance;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }
}
