/*
 * Handles a click on an answer dialog by reading the button type from the entity's dialog info.
 * Depending on that type it forces a rewarded video or posts a page event; when the info is
 * missing, it plays a fallback rewarded video instead. Both video paths give AdManager listeners
 * that report a show event tagged with the dialog type. The forced path also reports the click,
 * requests the ad reward when a rewarded ad closes, and may then show an interaction ad.
 */
package ad.waterfall;

import android.widget.Toast;

import com.liquid.box.BaseApplication;
import com.liquid.box.message.MessageEvent;
import com.belvalix.answer.home.answer.entity.AnswerEntity;

import java.util.HashMap;
import org.greenrobot.eventbus.EventBus;

public class AnswerDialogHelper {

    public static void handleDialogClick(AnswerEntity answerEntity, String dialogType) {
        // Any missing link in the entity, dialog info and button info chain sends the user to the
        // fallback video rather than doing nothing.
        if (answerEntity == null || answerEntity.getDialog_info() == null || answerEntity.getDialog_info().getPBtnsInfo() == null) {
            showFallbackRewardVideo(dialogType);
            return;
        }
        String str_btn_type = answerEntity.getDialog_info().getPBtnsInfo().getStrBtnType();
        // A null button type is mapped to the empty string because a String switch on null throws.
        // Unknown types, including empty, match no case and take no action.
        switch (str_btn_type == null ? "" : str_btn_type) {
            case "go_ad_reward":
                forceWatchVideoAd(answerEntity, dialogType);
                break;
            case "go_answer":
                postPageEvent("key_answer_page");
                break;
        }
    }


    /**
     * 强制看一个视频
     */
    public static void forceWatchVideoAd(final AnswerEntity answerEntity, final String dialogType) {
        Logger.log("forceWatchVideoAD", ">>answerEntity " + answerEntity);
        Toast.makeText(BaseApplication.getContext(), "观看视频即可获得翻倍奖励", Toast.LENGTH_LONG).show();
        // The map stays null when there is no ad reward info, so the click event is then reported
        // without parameters.
        HashMap<String, String> map = null;
        if (answerEntity != null && answerEntity.getAd_reward_info() != null) {
            map = new HashMap<String, String>();
            map.put("ad_type", answerEntity.getAd_reward_info().getAd_type());
        }

        EventReporter.reportEvent("b_click_task_dialog_ad_item", map);
        Logger.log("forceWatchVideoAD", ">>showRewardVideoAd ");

        AdManager.getInstance().showRewardVideo(new AdManager.RewardListener() {
            @Override
            public void onVideoComplete(String errMsg) {
            }

            @Override
            public void onAdError(String ext) {
                Logger.log("forceWatchVideoAD", ">>showRewardVideoAd onError ");
            }

            @Override
            public void onRewardClosed(String errMsg, boolean isReward, String adPos) {
                Logger.log("forceWatchVideoAD", ">>showRewardVideoAd isReward " + isReward);
                // The reward is requested only when the ad reports a reward and the reward info is
                // present, and the adPos from the ad is passed through. The interaction ad below
                // does not depend on the reward.
                if (isReward && answerEntity != null && answerEntity.getAd_reward_info() != null) {
                    RewardRequests.addAdReward(answerEntity.getAd_reward_info().getAd_type(), answerEntity.getAd_reward_info().getTask_id(), answerEntity.getAd_reward_info().getTask_level(), answerEntity.getAd_reward_info().getQuestion_id(), adPos, null);
                }
                if (answerEntity != null && answerEntity.getShow_interaction() == 1) {
                    //show_interaction 是否需要弹出插图广告
                    AdManager.getInstance().showInteractionAd("task");
                }
            }

            @Override
            public void onAdShow(String dialogType2) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Uses the outer dialogType captured by the final parameter, not the dialogType2
                // argument the ad passes in.
                map.put("dialogType", dialogType);
                EventReporter.reportEvent("b_show_video", map);
            }
        }, AdManager.getNormalSlotId(), null);
    }

    private static void postPageEvent(String messageKey) {
        // Uses message type 2 with the page key, the same form AnswerPageRouter posts for its page
        // switches.
        EventBus.getDefault().post(new MessageEvent(2, messageKey));
    }

    private static void showFallbackRewardVideo(final String dialogType) {
        AdManager.getInstance().showRewardVideo(new AdManager.RewardListener() {
            @Override
            public void onVideoComplete(String errMsg) {
                // In the fallback path, user info is refreshed when the video completes, and no
                // reward request is made.
                UserInfo.getInstance().refreshUserInfo();
            }

            @Override
            public void onRewardClosed(String errMsg, boolean isReward, String adPos) {
                Logger.log("DialogItemClick", "showAnswerErrorDialog onReward");
            }

            @Override
            public void onAdError(String ext) {
            }

            @Override
            public void onAdShow(String dialogType2) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("dialogType", dialogType);
                EventReporter.reportEvent("b_show_video", map);
            }
        }, AdManager.getFullSlotId(), true, null);
    }
}
