/*
 * Maps a bottom-tab position or tab key to the fully qualified class name of the fragment to show.
 * When AppConfig.status is 1, each tab gets its review fragment; any other status gets the regular
 * one.
 */
package ad.waterfall;

import android.os.Bundle;

import com.belvalix.answer.home.answer.HomeAnswerFragment;
import com.belvalix.answer.home.me.PersonFragment;
import com.belvalix.answer.home.me.PersonFragment2;
import com.belvalix.answer.home.review.ReviewAnswerFragment;
import com.belvalix.answer.home.review.ReviewTab2Fragment;
import com.belvalix.answer.home.task.TaskFragment;

import java.util.List;

public class TabHelper {

    /**
     * Positions 0 to 2 are mapped; any other position falls back to the home answer fragment.
     */
    public static String getTabClassName(int tabPosition, Bundle bundle) {
        String tab = HomeAnswerFragment.class.getName();
        switch (tabPosition) {
            case 0:
                tab = AppConfig.status == 1 ? ReviewTab2Fragment.class.getName() : HomeAnswerFragment.class.getName();
                break;

            case 1:
                tab = AppConfig.status == 1 ? ReviewAnswerFragment.class.getName() : TaskFragment.class.getName();
                break;

            case 2:
                tab = AppConfig.status == 1 ? PersonFragment2.class.getName() : PersonFragment.class.getName();
                break;

        }
        return tab;
    }

    /**
     * Only a null or empty list is guarded; tabPosition must be a valid index. An unknown key
     * falls back to the home answer fragment.
     */
    public static String getTabClassNameFromList(List<AppInitializer2.TabItem> tabItems, final int tabPosition, Bundle bundle) {
        String tab = HomeAnswerFragment.class.getName();
        if (tabItems == null || tabItems.size() == 0) {
            return tab;
        }
        Logger.debug("TabIndexHelperTag", "position--" + tabPosition + "--getTabName " + tabItems.get(tabPosition).title);
        String keyT = tabItems.get(tabPosition).key;
        switch (keyT) {
            case "key_answer_page":
                tab = AppConfig.status == 1 ? ReviewTab2Fragment.class.getName() : HomeAnswerFragment.class.getName();
                break;

            case "key_task_page":
                tab = AppConfig.status == 1 ? ReviewAnswerFragment.class.getName() : TaskFragment.class.getName();
                break;

            case "key_my_page":
                tab = AppConfig.status == 1 ? PersonFragment2.class.getName() : PersonFragment.class.getName();
                break;
        }

        return tab;
    }
}
