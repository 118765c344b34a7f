// Stand-in for the maker's ad-exchange (ADX) client SDK: the exchange's own feed ad, a plain view
// with its title. Once on screen it reports itself shown, and a click on it reports a click.
package com.liquid.adx.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.UUID;

public class LiquidFeedAd {
    private final LiquidAdSlot slot;
    private final String uuid = UUID.randomUUID().toString();
    private View view;
    private InteractionListener listener;

    public LiquidFeedAd(LiquidAdSlot slot) {
        this.slot = slot;
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onLoad(List<LiquidFeedAd> ads);
    }

    public interface InteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }

    /** Empty for the exchange's own ad; a third-party placeholder would carry "__sdk__tt" and the like. */
    public String getPayload() {
        return "";
    }

    public String getUuid() {
        return uuid;
    }

    public String getExtraInfo() {
        return "";
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    public View getView(Context context) {
        if (view == null) {
            TextView text = new TextView(context);
            text.setText("ADX ad " + slot.getSlotId());
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(v, 0);
                    }
                }
            });
            text.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(final View v) {
                    v.removeOnAttachStateChangeListener(this);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdShow(v, 0);
                            }
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            view = text;
        }
        return view;
    }
}
