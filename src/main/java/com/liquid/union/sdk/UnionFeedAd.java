/*
 * A feed ad that supplies a view and a render call. Its interaction and dislike listeners are
 * settable and can be read back through their getters. A load answers with an error or a list of
 * ads.
 */
package com.liquid.union.sdk;

import android.view.View;

import java.util.List;

public interface UnionFeedAd extends UnionAd {
    View getView();

    void render();

    InteractionListener getInteractionListener();

    void setInteractionListener(InteractionListener listener);

    DislikeCallback getDislikeCallback();

    void setDislikeCallback(DislikeCallback callback);

    interface UnionFeedAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionFeedAd> ads);
    }

    interface InteractionListener {
        void onAdClick(View view);

        void onAdShow(View view);
    }

    interface DislikeCallback {
        void onShow();

        /**
         * The chosen position and its text are passed together with an enforce flag.
         */
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onRefuse();
    }
}
