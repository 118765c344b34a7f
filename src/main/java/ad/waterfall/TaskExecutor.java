/*
 * Shared entry point that passes tasks to the StatThreadPool executor, which creates that pool on
 * first use.
 */
package ad.waterfall;

import java.util.concurrent.Executor;

public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable r) {
        getExecutor().execute(r);
    }

    public Executor getExecutor() {
        return StatThreadPool.getInstance().getExecutor();
    }
}
