/*
 * Runs the review-mode screens with AppConfig.status forced to 1. Each test first waits for the
 * start config, so the real reply cannot overwrite the forced value later, and the saved status is
 * put back after the test. homeAt builds the home screen, posts the tab-selecting MessageEvent and
 * idles the main looper; open takes the next intent an activity started, checks its target class
 * and builds it. The like stores keep their contents between tests, so each like check is made
 * against the state found at the start, and toggles come in pairs to end where they began.
 */
package com.belvalix.answer.home.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.answer.Looping;
import com.belvalix.answer.home.HomeActivity;
import com.belvalix.answer.home.me.PersonFragment2;
import com.belvalix.answer.home.review.entry.Data2Entry;
import com.belvalix.answer.utils.ConfigHelper;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ad.waterfall.AppConfig;
import ad.waterfall.LikeDataTab1Store;
import ad.waterfall.LikeDataTab2Store;
import ad.waterfall.PrefsHelper;

/** Review mode's tabs, the article list and detail, stepping through and liking questions, the liked lists. */
@RunWith(RobolectricTestRunner.class)
public class ReviewModeTest {
    /**
     * Holds the status found before the test, for restore().
     */
    private int status;

    @Before
    public void reviewMode() throws Exception {
        // The start work's config reply comes first, then the app keeps its review-mode default.
        Looping.until(() -> ConfigHelper.config != null);
        status = AppConfig.status;
        // Status 1 is the review mode that makes the home tabs show the review fragments checked
        // below.
        AppConfig.status = 1;
    }

    @After
    public void restore() {
        // Puts the config status back so later tests in the same sandbox see the value the app
        // set.
        AppConfig.status = status;
    }

    private static Fragment visible(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early on a wrong target, before an activity of the wrong type is built from the
        // intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static HomeActivity homeAt(String key) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        EventBus.getDefault().post(new MessageEvent(2, key));
        // The tab switch runs on the main looper; idling here means callers can read the visible
        // tab at once.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void articleListOpensDetailWhoseLikeToggles() {
        HomeActivity home = homeAt("key_answer_page");
        Fragment tab = visible(home);
        assertTrue(tab instanceof ReviewTab2Fragment);
        RecyclerView list = tab.getView().findViewById(R.id.recycler);
        // The article list has three entries, and the title at index 1 is read straight from its
        // laid-out child.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("彩虹是怎样形成的", text(list.getChildAt(1), R.id.tv_title));
        // The third row opens the detail of article 3, whose like key is the id followed by the
        // title, "3长江".
        list.getChildAt(2).performClick();

        ReviewDetail2Activity detail = open(home, ReviewDetail2Activity.class);
        View root = detail.getWindow().getDecorView();
        assertEquals("长江", text(root, R.id.tv_review_detail_title));
        assertTrue(text(root, R.id.tv_review_detail).startsWith("长江全长"));
        boolean liked = LikeDataTab2Store.getInstance().getIds().contains("3长江");
        root.findViewById(R.id.btn_review_detail_like).performClick();
        // One click flips the stored like, and a second click flips it back.
        assertEquals(!liked, LikeDataTab2Store.getInstance().getIds().contains("3长江"));
        root.findViewById(R.id.btn_review_detail_like).performClick();
        assertEquals(liked, LikeDataTab2Store.getInstance().getIds().contains("3长江"));
    }

    @Test
    public void typeListStepsThroughQuestionsAndLikesThem() {
        HomeActivity home = homeAt("key_task_page");
        Fragment tab = visible(home);
        assertTrue(tab instanceof ReviewAnswerFragment);
        RecyclerView types = tab.getView().findViewById(R.id.recycler_review_types);
        // Row 1 of the type list is the type "zj", which also names its stored position key
        // "tab1_zj".
        assertEquals("zj", text(types.getChildAt(1), R.id.tv_title));
        types.getChildAt(1).performClick();
        // Sets the saved position for zj to 0 before open builds the activity, so the screen
        // starts on the first question whatever earlier runs stored.
        PrefsHelper.putInt("file_review_data", "tab1_zj", 0);

        ReviewTab1Activity step = open(home, ReviewTab1Activity.class);
        View root = step.getWindow().getDecorView();
        assertEquals("中国最长的河流是哪一条？", text(root, R.id.tv_title));
        assertEquals("长江", text(root, R.id.tv_detail));
        // Position 0 of the type's 2 questions is shown as "1/2".
        assertEquals("1/2", text(root, R.id.tv_num));
        String key = "1中国最长的河流是哪一条？";
        boolean liked = LikeDataTab1Store.getInstance().getIds().contains(key);
        root.findViewById(R.id.btn_like).performClick();
        assertEquals(!liked, LikeDataTab1Store.getInstance().getIds().contains(key));
        root.findViewById(R.id.btn_like).performClick();
        assertEquals(liked, LikeDataTab1Store.getInstance().getIds().contains(key));
        // The store keeps its id list and entry list the same length through a like and an unlike.
        assertEquals(LikeDataTab1Store.getInstance().getIds().size(), LikeDataTab1Store.getInstance().getEntries().size());

        root.findViewById(R.id.tv_next).performClick();
        assertEquals("水在标准大气压下的沸点是多少摄氏度？", text(root, R.id.tv_title));
        root.findViewById(R.id.tv_next).performClick();
        // A next past the last question only toasts and leaves the second question on screen.
        assertEquals("已经学完了，去学习下一个难度的内容吧", ShadowToast.getTextOfLatestToast());
        // Past the last question, a like acts on the question still on screen.
        String last = "2水在标准大气压下的沸点是多少摄氏度？";
        boolean lastLiked = LikeDataTab1Store.getInstance().getIds().contains(last);
        root.findViewById(R.id.btn_like).performClick();
        assertEquals(!lastLiked, LikeDataTab1Store.getInstance().getIds().contains(last));
        // The position is kept for the type: the next visit goes on from there.
        PrefsHelper.putInt("file_review_data", "tab1_zj", 1);
        step = Robolectric.buildActivity(ReviewTab1Activity.class, new Intent().putExtra("type", "zj")).setup().get();
        assertEquals("2/2", text(step.getWindow().getDecorView(), R.id.tv_num));
    }

    @Test
    public void likedQuestionsAndArticlesAreListedAndOpen() {
        // Question 2 of type cj must be liked before the My tab is opened.
        String question = "2彩虹一般有几种颜色？";
        // A like click toggles, so the question is liked only when it is not liked already: cj's
        // stored position is set to 1, its screen is built and like is tapped.
        if (!LikeDataTab1Store.getInstance().getIds().contains(question)) {
            PrefsHelper.putInt("file_review_data", "tab1_cj", 1);
            ReviewTab1Activity step = Robolectric.buildActivity(ReviewTab1Activity.class, new Intent().putExtra("type", "cj")).setup().get();
            step.findViewById(R.id.btn_like).performClick();
        }
        HomeActivity home = homeAt("key_my_page");
        PersonFragment2 me = (PersonFragment2) visible(home);
        // The first liked list is the child fragment tagged "like1".
        RecyclerView likes = me.getChildFragmentManager().findFragmentByTag("like1").getView().findViewById(R.id.recycler);
        // The row's index in the store's id list is used as its child index, which holds while the
        // list is unscrolled and the row is on screen.
        int row = LikeDataTab1Store.getInstance().getIds().indexOf(question);
        assertEquals("彩虹一般有几种颜色？", text(likes.getChildAt(row), R.id.tv_title));
        likes.getChildAt(row).performClick();
        ReviewDetail1Activity detail = open(home, ReviewDetail1Activity.class);
        RecyclerView answers = detail.findViewById(R.id.recycler_review_answers);
        // The question's detail lists three answers.
        assertEquals(3, answers.getAdapter().getItemCount());

        // An article liked in its detail shows on the second list at once.
        me.getView().findViewById(R.id.tv_person2_like2).performClick();
        // Lets the switch to the second liked list run before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment like2 = me.getChildFragmentManager().findFragmentByTag("like2");
        assertTrue(like2.isVisible());
        RecyclerView articles = like2.getView().findViewById(R.id.recycler);
        boolean liked = LikeDataTab2Store.getInstance().getIds().contains("1四季的由来");
        // The detail is built straight from id and title extras, giving the key "1四季的由来".
        Robolectric.buildActivity(ReviewDetail2Activity.class, new Intent().putExtra("id", "1").putExtra("title", "四季的由来")).setup().get()
                .findViewById(R.id.btn_review_detail_like).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!liked, LikeDataTab2Store.getInstance().getIds().contains("1四季的由来"));
        // The second list already matches the store's entries after the toggle, without being
        // reopened.
        assertEquals(LikeDataTab2Store.getInstance().getEntries().size(), articles.getAdapter().getItemCount());
    }

    @Test
    public void likedListPagesTenAtATime() {
        LikeDataTab2Store store = LikeDataTab2Store.getInstance();
        // The starting size is needed for the count expected after the second page.
        int before = store.getEntries().size();
        for (int i = 0; i < 12; i++) {
            // Adds twelve entries with ids p0 to p11, each keyed by its id plus the title "t".
            store.addEntry(new com.google.gson.Gson().fromJson("{id:'p" + i + "',title:'t'}", Data2Entry.class), "p" + i + "t");
        }
        try {
            HomeActivity home = homeAt("key_my_page");
            PersonFragment2 me = (PersonFragment2) visible(home);
            me.getView().findViewById(R.id.tv_person2_like2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView articles = me.getChildFragmentManager().findFragmentByTag("like2").getView().findViewById(R.id.recycler);
            // Only the first page of ten is loaded at first.
            assertEquals(10, articles.getAdapter().getItemCount());
            // Scrolling to position 9, the last of the first page, loads the next page.
            articles.smoothScrollToPosition(9);
            shadowOf(Looper.getMainLooper()).idle();
            // After a second page of up to ten, the count is capped at 20: for example, 0 entries
            // before give 12, and 9 before give 20.
            assertEquals(Math.min(before + 12, 20), articles.getAdapter().getItemCount());
        } finally {
            // Removes the twelve added entries even when an assertion fails, so other tests see
            // the store as it was.
            for (int i = 0; i < 12; i++) {
                store.removeEntry("p" + i + "t");
            }
        }
    }
}
