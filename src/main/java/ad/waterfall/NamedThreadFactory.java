/*
 * Creates threads named prefix-N, with N counting from 0 for each factory, and sets each thread's
 * Android priority when the thread starts running.
 */
package ad.waterfall;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCount = new AtomicInteger();

    private final String namePrefix;
    private final int priority;

    public NamedThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable r) {
        final String name = namePrefix + "-" + threadCount.getAndIncrement();
        return new Thread(r, name) {
            @Override
            public void run() {
                // Process.setThreadPriority(int) changes the calling thread, so it must run inside
                // run() on the new thread and not in newThread.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        };

    }
}
