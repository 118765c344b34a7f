package ad.waterfall;

import com.liquid.box.message.TaskRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;

public class AccountStateHelper {
    /**
     * Created when the class loads; every caller shares this one instance.
     */
    private static final AccountStateHelper instance = new AccountStateHelper();

    public static AccountStateHelper getInstance() {
        return instance;
    }

    /**
     * After a login or logout the task list belongs to another user, so the task tab reloads it.
     */
    public void handleStateChange() {
        // Only subscribers on the default bus receive this event.
        EventBus.getDefault().post(new TaskRefreshMessageEvent(0));
    }
}
