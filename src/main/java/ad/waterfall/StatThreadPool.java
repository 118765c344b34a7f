/*
 * Singleton thread pool for background stat work. It is created on the first getInstance call
 * through the holder class, which the JVM initializes once in a thread-safe way.
 */
package ad.waterfall;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class StatThreadPool {
    private final Executor executor;

    private StatThreadPool() {
        NamedThreadFactory factory = new NamedThreadFactory("box-stat-thread-pool", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        final BlockingQueue<Runnable> queue = new LinkedBlockingDeque<Runnable>();
        // ThreadPoolExecutor adds threads beyond the 4 core threads only when the queue rejects a
        // task. This unbounded queue never does, so at most 4 threads run and further tasks wait
        // in order.
        executor = new ThreadPoolExecutor(4, 6, 4, TimeUnit.SECONDS, queue, factory);
    }

    public static final StatThreadPool getInstance() {
        return Holder.INSTANCE;
    }

    public Executor getExecutor() {
        return executor;
    }

    static final class Holder {
        private static final StatThreadPool INSTANCE = new StatThreadPool();
    }
}
