/*
 * Plays the home screen's quiz as a new tourist account against the stub backend, through right
 * and wrong answers, the timer, failed and refused submits, the idiom grid, tabs, audio, videos,
 * the pot, the questionnaire and the coin exchange. startAsNewUser sets the screen field that
 * title, answer, next and tab read, so every test that uses them calls it first. Taps go through
 * click, which lets a second of looper time pass so the tap throttle lets them through, and tap
 * then finds the reply's dialog by comparing ShadowDialog's latest dialog before and after. answer
 * picks a row by whether its text is in RIGHT, the set loaded from the backend's question file.
 */
package com.belvalix.answer.home.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.belvalix.answer.Looping;
import com.belvalix.answer.Player;
import com.belvalix.answer.home.HomeActivity;
import com.belvalix.answer.home.answer.adapter.AnswerListAdapter;
import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.liquid.box.R;
import com.liquid.box.TestBaseApplication;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ad.waterfall.AudioPlayer;
import ad.waterfall.UpdateDialogs;
import ad.waterfall.UserInfo;

/** The quiz on the home screen, as a new user plays it against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HomeAnswerFragmentTest {
    /** The right answers of the questions, from the backend's data file (no wrong answer is right elsewhere). */
    private static final Set<String> RIGHT = new HashSet<>();
    /**
     * Null until startAsNewUser finds the visible quiz fragment; each helper that reads the screen
     * depends on it.
     */
    private View screen;

    static {
        // Questions without a "right" field add nothing; any read or parse failure is rethrown, so
        // the class fails to load.
        try {
            String json = new String(Files.readAllBytes(Paths.get("stubs/backend/questions.json")), StandardCharsets.UTF_8);
            for (JsonElement q : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("questions")) {
                if (q.getAsJsonObject().has("right")) {
                    RIGHT.add(q.getAsJsonObject().get("right").getAsString());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A new user (a new tourist account) opens the app; returns the first-run guide dialog. */
    private Dialog startAsNewUser() throws Exception {
        Player.clearTapThrottle();
        // Logging out and back in as a tourist gives each test a new account and a first question.
        UserInfo.getInstance().logout(true);
        UserInfo.getInstance().loginAsTourist();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fragment appears only after setup, so every poll scans the fragment list again until
        // the first question's title shows.
        Looping.until(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeAnswerFragment && f.isVisible()) screen = f.getView();
            }
            return screen != null && title().equals("一年有几个月？");
        });
        assertEquals("一年有几个月？", title());
        // At this point the latest dialog is the first-run guide.
        return ShadowDialog.getLatestDialog();
    }

    private String title() {
        return text(screen, R.id.tv_question_title);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        // Dialog views are looked up through the window's decor view.
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Taps a view once the tap throttle's interval has passed. */
    private static void click(View view) throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        Looping.idle(50);
    }

    /** Taps a view and returns the dialog that the replies then show. */
    private static Dialog tap(View view) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        click(view);
        // Waits for a dialog other than the one shown before, and for it to be showing.
        Looping.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the answer that is right (or, with right false, the first wrong one) and returns the result dialog. */
    private Dialog answer(boolean right) throws Exception {
        RecyclerView answers = screen.findViewById(R.id.recycler_question);
        for (int i = 0; i < answers.getChildCount(); i++) {
            View row = answers.getChildAt(i);
            // With right true this picks the first row whose text is in RIGHT; with right false,
            // the first row whose text is not.
            if (RIGHT.contains(text(row, R.id.tv_answer)) == right) {
                return tap(row.findViewById(R.id.ib_answer_btn));
            }
        }
        // Reached when no row on screen matches the asked-for kind.
        throw new AssertionError("no answer to tap");
    }

    /** Taps a button of a dialog that continues the quiz and waits for the next question. */
    private void next(Dialog dialog, int button) throws Exception {
        String before = title();
        click(dialog.findViewById(button));
        // The question has changed once its title differs from the one captured before the tap.
        assertTrue(Looping.until(() -> !title().equals(before)));
    }

    private void tab(int index) throws Exception {
        final RecyclerView tabs = screen.findViewById(R.id.tab_recycler);
        Looping.until(() -> tabs.getChildAt(index) != null); // the tabs come in their own reply
        click(tabs.getChildAt(index));
    }

    private static double cash() throws Exception {
        // Refreshes from the server and lets the reply land before reading the balance.
        UserInfo.getInstance().refreshUserInfo();
        Looping.idle(300);
        return UserInfo.getInstance().getCashBalance();
    }

    @Test
    public void answersAQuestionSeesTheResultAndGoesOn() throws Exception {
        Dialog guide = startAsNewUser();
        assertEquals("猜对3道题即可提现", text(guide, R.id.tv_task_guide));
        guide.findViewById(R.id.right).performClick();
        Dialog hint = tap(screen.findViewById(R.id.img_hit));
        assertEquals("一个季度三个月，一年四个季度", text(hint, R.id.tv_msg));
        hint.findViewById(R.id.btn_ok).performClick();

        Dialog right = answer(true);
        // The first right answer earns 0.05 yuan at level 1, with two more right answers needed to
        // level up.
        assertEquals("+0.05元", text(right, R.id.tv_reward));
        assertEquals("LV1", text(right, R.id.tv_lv));
        assertEquals("再答对2题升级", text(right, R.id.tv_next_lv));
        assertEquals("领取奖励", text(right, R.id.tv_get_reward));
        next(right, R.id.tv_get_reward);
        assertEquals("一个标准大气压下，水在多少摄氏度沸腾？", title());

        Dialog wrong = answer(false);
        // A wrong answer offers a video, shown by the watch-ad button.
        assertTrue(wrong.findViewById(R.id.ib_watch_ad).isShown());
        next(wrong, R.id.tv_next_music);
        assertEquals("地球上面积最大的海洋是？", title());
    }

    @Test
    public void aTimedQuestionLeftUnansweredIsSubmittedAsWrong() throws Exception {
        startAsNewUser().dismiss();
        next(answer(false), R.id.tv_next_music);
        // The second question is timed; idling 11 seconds runs its 10-second timer down to 0.
        assertEquals("10s", text(screen, R.id.tv_timer));
        Dialog before = ShadowDialog.getLatestDialog();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(Looping.until(() -> ShadowDialog.getLatestDialog() != before));
        assertEquals("0s", text(screen, R.id.tv_timer));
        // The dialog shown when time runs out is the wrong-answer one, recognized by its error
        // background.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iv_error_bg) != null);
    }

    @Test
    public void aFailedSubmitShowsTheErrorAndTheQuizGoesOn() throws Exception {
        startAsNewUser().dismiss();
        // Port 1 on localhost refuses the connection, so the submit fails; the old value is put
        // back in the finally block so later requests reach the backend.
        String backend = System.getProperty("app.backend");
        System.setProperty("app.backend", "http://127.0.0.1:1");
        Dialog error;
        try {
            error = answer(true);
        } finally {
            System.setProperty("app.backend", backend);
        }
        assertEquals("网络异常", text(error, R.id.tv_strTitleInfo));
        click(error.findViewById(R.id.ib_watch_ad));
        Looping.idle(300);
        // After the error the quiz stays on the same question.
        assertEquals("一年有几个月？", title());

        // the same account moves on elsewhere (another tab): the server refuses the stale answer
        RetrofitHttpManager.post("/game/get_question").params("is_select_nav", "1").params("navigation", "2")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String body) {
                    }

                    @Override
                    public void onError(ApiException e) {
                    }
                });
        Looping.idle(300);
        // Answering the question the server no longer holds brings up the expired message, and
        // dismissing it loads the next question.
        Dialog refused = answer(true);
        assertEquals("题目已过期，请重新答题", text(refused, R.id.tv_strTitleInfo));
        click(refused.findViewById(R.id.ib_watch_ad));
        assertTrue(Looping.until(() -> title().equals("听一听，这是什么声音？")));
    }

    @Test
    public void fillsTheIdiomGridAndSubmitsItWhenFull() throws Exception {
        startAsNewUser().dismiss();
        tab(3);
        assertTrue(Looping.until(() -> screen.findViewById(R.id.idiom_recycler).isShown()));
        assertFalse(screen.findViewById(R.id.tv_question_title).isShown());
        ViewGroup options = screen.findViewById(R.id.idiom_answer_list);
        RecyclerView grid = screen.findViewById(R.id.idiom_recycler);
        Dialog before = ShadowDialog.getLatestDialog();
        // "天" is tapped first as a wrong word; "心" then takes cell 1 and "风" cell 19, which fills
        // the grid.
        for (String word : new String[]{"天", "心", "风"}) {
            for (int i = 0; i < options.getChildCount(); i++) {
                // Every option with the wanted text is tapped.
                if (text(options.getChildAt(i), R.id.tv_desc).equals(word)) {
                    click(options.getChildAt(i));
                }
            }
            if (word.equals("天")) {
                // a wrong word stays in its cell and submits nothing
                assertEquals("天", cell(grid, 1));
                assertEquals(before, ShadowDialog.getLatestDialog());
            }
        }
        assertEquals("心", cell(grid, 1));
        assertEquals("风", cell(grid, 19));
        assertTrue(Looping.until(() -> ShadowDialog.getLatestDialog() != before));
        // A full, right grid submits by itself and pays 0.20 yuan.
        assertEquals("+0.20元", text(ShadowDialog.getLatestDialog(), R.id.tv_reward));
    }

    private static String cell(RecyclerView grid, int position) {
        // Reads the word from the view holder at that adapter position.
        return text(grid.findViewHolderForAdapterPosition(position).itemView, R.id.tv_idiom_word);
    }

    @Test
    public void aTabReloadsItsQuestionsAndALockedTabSaysWhatOpensIt() throws Exception {
        startAsNewUser().dismiss();
        tab(2);
        // Tab 2 stays locked until one right answer, so the toast names the rule and the question
        // does not change.
        assertEquals("答对1题解锁", ShadowToast.getTextOfLatestToast());
        assertEquals("一年有几个月？", title());

        String tone = TestBaseApplication.server.url() + "/media/tone.wav";
        // Registers the tone with the media player shadow at 500 ms, so the audio question's
        // player can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone), new ShadowMediaPlayer.MediaInfo(500, 0));
        tab(1);
        assertTrue(Looping.until(() -> title().equals("听一听，这是什么声音？")));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the player is made on the player's own thread
        assertTrue(Looping.until(() -> AudioPlayer.getHandlerPlayer().primaryPlayer != null && AudioPlayer.getHandlerPlayer().primaryPlayer.isPlaying()));
    }

    @Test
    public void aOneShotClipLeavesTheRawLoopLooping() throws Exception {
        // Every data source is reported as a 500 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioPlayer player = new AudioPlayer(true);
        player.playRawLooping(RuntimeEnvironment.getApplication(), R.raw.boom_bg);
        player.playRawOnce(RuntimeEnvironment.getApplication(), R.raw.right);
        // 1800 ms is well past the 500 ms one-shot clip, so the assertion checks playback after
        // the clip has ended.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertTrue(player.secondaryPlayer.isPlaying());
    }

    @Test
    public void theHardAnswerListShowsItsAnswersAndPassesAClick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson's default parse accepts the single quotes in this JSON.
        List<QuestionEntity.AnswerListBean> answers = Arrays.asList(new Gson().fromJson("[{'answer_name':'十二'},{'answer_name':'十'}]",
                QuestionEntity.AnswerListBean[].class));
        AnswerListAdapter adapter = new AnswerListAdapter(activity, answers);
        List<Integer> clicked = new ArrayList<>();
        adapter.setListener(clicked::add);
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // Binding position 1 shows "十", and the click below reports that same position to the
        // listener.
        adapter.onBindViewHolder(row, 1);
        assertEquals(2, adapter.getItemCount());
        assertEquals("十", text(row.itemView, R.id.tv_answer));
        row.itemView.findViewById(R.id.ib_answer_btn).performClick();
        assertEquals(Arrays.asList(1), clicked);
    }

    @Test
    public void videosDoubleARightAnswerAndReviveAWrongOne() throws Exception {
        startAsNewUser().dismiss();
        next(answer(false), R.id.tv_next_music);
        // After the wrong answer and its video the server hands the same question back, which this
        // title is compared with.
        String question = title();
        click(answer(false).findViewById(R.id.ib_watch_ad));
        // the server hands the same question back (its timer starts again) and takes a second answer
        assertTrue(Looping.until(() -> text(screen, R.id.tv_timer).equals("10s")));
        assertEquals(question, title());
        Dialog right = answer(true);
        // The second answer pays 0.05 yuan; the right-answer button's video then doubles it to
        // 0.10.
        assertEquals(0.05, cash(), 0.001);
        next(right, R.id.tv_answer_right_btn);
        assertEquals(0.10, cash(), 0.001);
    }

    @Test
    public void aForcedVideoPaysTheRewardOnlyWhenWatched() throws Exception {
        startAsNewUser().dismiss();
        tab(1);
        assertTrue(Looping.until(() -> title().equals("听一听，这是什么声音？")));
        Dialog right = answer(true);
        // On this question nothing is paid until the video behind the reward button has been
        // watched, which then pays 0.10.
        assertEquals(0.0, cash(), 0.001);
        next(right, R.id.tv_get_reward);
        assertEquals(0.10, cash(), 0.001);
    }

    @Test
    public void thePotOpensAfterThreeRightAnswers() throws Exception {
        startAsNewUser().dismiss();
        // Two right answers do not open the pot; the third result dialog's left button continues
        // and the pot shows it can be opened.
        next(answer(true), R.id.tv_get_reward);
        next(answer(true), R.id.tv_get_reward);
        assertFalse(screen.findViewById(R.id.img_can_get).isShown());
        next(answer(true), R.id.left);
        assertTrue(screen.findViewById(R.id.img_can_get).isShown());

        Dialog pot = tap(screen.findViewById(R.id.lay_pot));
        assertEquals("+30元宝", text(pot, R.id.tv_reward_gold));
        pot.findViewById(R.id.img_get).performClick();
        // The reward toast uses its own view, so its text is read from that view, not as plain
        // toast text.
        assertTrue(Looping.until(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null));
        assertEquals("+30元宝", text(ShadowToast.getLatestToast().getView(), R.id.tv_reward_gold));
    }

    @Test
    public void theQuestionnaireAfterTheThirdRightAnswerIsSubmitted() throws Exception {
        startAsNewUser().dismiss();
        next(answer(true), R.id.tv_get_reward);
        next(answer(true), R.id.tv_get_reward);
        Dialog questionnaire = answer(true);
        // Submitting before choosing anything toasts a request to answer first and keeps the
        // questionnaire open.
        questionnaire.findViewById(R.id.right).performClick();
        assertEquals("为了向您提供更有趣的题目，请您回答问题后领取红包", ShadowToast.getTextOfLatestToast());
        RecyclerView questions = questionnaire.findViewById(R.id.recyclerview_question);
        ((RadioGroup) questions.getChildAt(0).findViewById(R.id.check_group)).getChildAt(1).performClick();
        ((ViewGroup) questions.getChildAt(1).findViewById(R.id.check_box)).getChildAt(2).performClick();
        String before = title();
        // With one choice in each question, submitting closes the questionnaire and the quiz goes
        // on.
        questionnaire.findViewById(R.id.right).performClick();
        assertTrue(Looping.until(() -> !title().equals(before)));
        // looked for among the toasts shown: a reply to the account change before may toast in the same turn
        assertTrue(ShadowToast.showedToast("提交成功"));
        assertFalse(questionnaire.isShowing());
    }

    @Test
    public void coinsFromAPictureQuestionAreExchangedForCash() throws Exception {
        startAsNewUser().dismiss();
        next(answer(true), R.id.tv_get_reward);
        tab(2);
        assertTrue(Looping.until(() -> screen.findViewById(R.id.img_answer).isShown()));
        assertFalse(screen.findViewById(R.id.tv_question_title).isShown());
        Dialog right = answer(true);
        // The picture question pays 8000 coins instead of cash.
        assertEquals("+8000金币", text(right, R.id.tv_reward));
        right.findViewById(R.id.tv_get_reward).performClick();
        // Called only for its refresh, so the coin balance below is the server's.
        cash();
        assertEquals(8000, UserInfo.getInstance().getGoldCoinBalance());

        // the My tab offers the exchange once the coins reach the info reply's cash_exchange_coin
        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
        assertTrue(Looping.until(() -> ShadowDialog.getLatestDialog().isShowing() && "当前金币8000".equals(text(ShadowDialog.getLatestDialog(), R.id.content_2))));
        ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
        assertTrue(Looping.until(() -> UserInfo.getInstance().getGoldCoinBalance() == 0));
        // 0.13 yuan is the 0.05 from the first right answer plus what the 8000 coins were
        // exchanged for.
        assertEquals(0.13, UserInfo.getInstance().getCashBalance(), 0.001);
        // with no coins left the server refuses and the app says why
        UpdateDialogs.showBalanceGoCashDialog(screen.getContext()).findViewById(R.id.right).performClick();
        assertTrue(Looping.until(() -> ShadowToast.getTextOfLatestToast().contains("金币不足")));
    }
}
