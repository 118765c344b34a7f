/*
 * Handler that passes each non-null message to a MessageListener held only through a
 * WeakReference, so the handler does not keep the listener reachable; once the listener is
 * collected, messages are dropped.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakMessageHandler extends Handler {

    private WeakReference<MessageListener> listenerRef;

    public interface MessageListener {
        void handleMsg(Message msg);
    }

    public WeakMessageHandler(MessageListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        MessageListener listener = listenerRef.get();
        if (listener != null && msg != null)
            listener.handleMsg(msg);
    }
}
