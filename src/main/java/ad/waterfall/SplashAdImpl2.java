/*
 * Turns one ad bid into a splash view with an image, a skip label that counts down, and click and
 * skip handling. getView reports fill and show, loads the first asset image with Glide, starts a
 * timer that runs one second less than the slot wait time, and tells the interaction listener
 * about show, click and skip. When the timer ends, skip is reported after a further one-second
 * delay, so the whole wait is about the slot wait time. onAdShow is called inside getView, so the
 * interaction listener must be set before getView to receive it.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liquid.adx.sdk.AdTool;
import com.liquid.adx.sdk.LiquidAdDownloadListener;
import com.liquid.adx.sdk.LiquidSplashAd;
import com.liquid.adx.sdk.R;
import com.liquid.adx.sdk.ad.AdUtils;
import com.liquid.adx.sdk.entity.AdItem;
import com.liquid.adx.sdk.tracker.LiquidAdTracker;
import com.liquid.adx.sdk.utils.CountDownTimerUtils;

import java.util.concurrent.TimeUnit;

public final class SplashAdImpl2 implements LiquidSplashAd {

  private AdItem.Bid bid;
  private InteractionListener interactionListener;
  private LiquidAdDownloadListener downloadListener;

  public SplashAdImpl2(AdItem.Bid bid) {
    this.bid = bid;
  }

  /**
   * Extra info is returned only for SDK ads; any other bid gives null.
   */
  @Override
  public String getExtraInfo() {
    if (AdUtils.isSdkAd(bid)) {
      return bid.getExtraInfo();
    }
    return null;
  }

  /**
   * A null or invalid bid gives type 0; otherwise the bid's action is the type.
   */
  @Override
  public int getType() {
    if (bid == null) {
      return 0;
    }
    if (AdUtils.isVaild(bid)) {
      return bid.getAction();
    } else {
      return 0;
    }

  }

  @Override
  public String getUuid() {
    if (AdUtils.isSdkAd(bid)) {
      return bid.getUuid();
    }
    return null;
  }

  @Override
  public View getView() {
    if(bid==null){
      return null;
    }

   // The wait time is in milliseconds and drives both the first label and the timer length.
   final  long slotWaitTime = bid.getSlotWaitTime();
    View root = LayoutInflater.from(AdTool.getAdTool().getContext())
        .inflate(R.layout.ad_view_type_splash, null);
    ImageView iv = (ImageView) root.findViewById(R.id.splash_image);

    TextView jumpTV = (TextView) root.findViewById(R.id.splash_jump_button);
    String skipAdCopyWriting = AdTool.getAdTool().getContext().getResources().getString(R.string.splash_ad_jump);
    // toSeconds rounds down, so a 5,500 ms wait shows 5 at first; an empty label string shows
    // nothing.
    String showTitle = TextUtils.isEmpty(skipAdCopyWriting) ? "": String.format(skipAdCopyWriting, TimeUnit.MILLISECONDS.toSeconds(slotWaitTime));
    jumpTV.setText(Html.fromHtml(showTitle));
    // Fill and show are reported on each getView call, not once per bid.
    LiquidAdTracker.fill(bid);
    LiquidAdTracker.show(bid);

    // The first asset's image is used, with the second image field as a fallback; if both are null
    // no image is loaded.
    AdItem.Bid.Admnative.Assets.Img img =  bid.getAdmnative().getAssets().get(0).getImg();
    if(img==null){
      img =  bid.getAdmnative().getAssets().get(0).getImg2();
    }
    if (img != null) {
      Glide.with(iv.getContext())
          .load(img.getUrl())
          .placeholder(R.drawable.ad_splash_default_bg)
          .error(R.drawable.ad_splash_default_bg)
          .into(iv);
    }

    final CountDownTimerUtils countDownTimerUtils =
        new CountDownTimerUtils(slotWaitTime-1000, 1000) {
          @Override
          public void onTick(long millisUntilFinished) {
            // Rounding then adding 1 makes up for the second cut from the timer: 3,990 ms left
            // rounds to 4 and shows 5.
            int secondUntilFinished = (int) Math.round((double)millisUntilFinished / (double)1000)+1;

            Log.d("SplashAdImpl", "waitTime:"+slotWaitTime + " Second="+ secondUntilFinished + "millisUntilFinished:"+millisUntilFinished );
            String showTitle = TextUtils.isEmpty(skipAdCopyWriting) ? "": String.format(skipAdCopyWriting, secondUntilFinished);
            jumpTV.setText(Html.fromHtml(showTitle));
          }

          @Override
          public void onFinish() {
            Log.d("SplashAdImpl", "waitTime:"+slotWaitTime+ "Second="+1 + "CountDownTimer onFinish");
            // The label is set to 1 for the last second before the skip is sent.
            jumpTV.setText(Html.fromHtml(String.format(skipAdCopyWriting,1)));
            LiquidAdTracker.timeover(bid);
            // The delayed skip is posted on the main thread so the listener runs there one second
            // after the timer ends.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
              @Override public void run() {
                if (interactionListener != null) {
                  interactionListener.onAdSkip();
                }
              }
            },1000);

          }
        };

    countDownTimerUtils.start();

    iv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancelling the timer stops the automatic skip from firing after a click.
        countDownTimerUtils.cancel();
        if (interactionListener != null) {
          interactionListener.onAdClick(root);
        }
        AdUtils.adClick(iv, bid, 0, downloadListener);
      }
    });
    jumpTV.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The skip is reported before the timer is cancelled and the listener is told.
        LiquidAdTracker.skip(bid);
        countDownTimerUtils.cancel();

        if (interactionListener != null) {
          interactionListener.onAdSkip();
        }
      }
    });



    if (interactionListener != null) {
      interactionListener.onAdShow(root);
    }
    Log.d("SplashAdImpl", "Show ADX splash ad(slotId=" + bid.getSlotId() + ")");
    return root;

  }

  @Override
  public void setDownloadListener(LiquidAdDownloadListener downloadListener) {
    this.downloadListener = downloadListener;
  }

  @Override
  public void setInteractionListener(InteractionListener interactionListener) {
    this.interactionListener = interactionListener;
  }


}
