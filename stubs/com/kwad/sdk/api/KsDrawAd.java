// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), which no registry serves: a loaded draw video ad.
// Its view is a plain FrameLayout holding the SDK's own info bar (ksad_ad_normal_container with the
// ksad_ad_normal_convert_btn button) and web card (ksad_play_web_card_webView), found by those
// resource ids. Once on screen it reports itself shown and its video plays through at once; the
// convert button reports a click.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.sdk.core.page.widget.webview.KsAdWebView;

public class KsDrawAd {
    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayEnd();

        void onVideoPlayError();
    }

    private View drawView;
    private AdInteractionListener listener;

    KsDrawAd() {
    }

    public int getInteractionType() {
        return KsStandIn.INTERACTION_TYPE;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getDrawView(Context context) {
        if (drawView == null) {
            context = KsStandIn.context(context);
            FrameLayout view = new FrameLayout(context);
            LinearLayout infoBar = new LinearLayout(context);
            infoBar.setId(id(context, "ksad_ad_normal_container"));
            TextView convertButton = new TextView(context);
            convertButton.setId(id(context, "ksad_ad_normal_convert_btn"));
            convertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
            infoBar.addView(convertButton);
            KsAdWebView webCard = new KsAdWebView(context);
            webCard.setId(id(context, "ksad_play_web_card_webView"));
            view.addView(infoBar);
            view.addView(webCard);
            KsStandIn.whenShown(view, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow();
                        listener.onVideoPlayStart();
                        listener.onVideoPlayEnd();
                    }
                }
            });
            drawView = view;
        }
        return drawView;
    }

    /**
     * Ids are looked up in the app's resources; a name missing there gives 0 from getIdentifier,
     * so the view keeps NO_ID.
     */
    private static int id(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.NO_ID;
    }
}
