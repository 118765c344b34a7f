package ad.waterfall;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base for handlers that keep a count in an AtomicInteger, so reads and writes of it need no outer
 * lock.
 */
public abstract class BaseStateHandler<T> {

    public TaskCallback listener;
    private AtomicInteger counter = new AtomicInteger();

    /**
     * Whether or not task should retry
     *
     * @return {@code true} if the task should retry {@code false} otherwise
     */
    public abstract boolean shouldRetry(T descriptor);

    public int getCount() {
        return counter.get();
    }

    /**
     * Sets the counter to the given value
     *
     * @param time The new value
     */
    public final void setCount(int time) {
        // The previous value is discarded; this acts as a plain atomic set.
        counter.getAndSet(time);
    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    public abstract void process(Object event);
    public abstract void stop();
    public abstract void onError(Object object);
    public abstract void onProgress(Object object);



}
