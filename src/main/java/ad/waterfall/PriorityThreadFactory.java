package ad.waterfall;

import android.os.Process;

public class PriorityThreadFactory {

    /**
     * A background-priority thread with the given name, not yet started.
     */
    public static Thread createThread(String name, Runnable runnable) {
        // Background priority ranks below default foreground work.
        return new NamedThreadFactory(name, Process.THREAD_PRIORITY_BACKGROUND).newThread(runnable);
    }
}
