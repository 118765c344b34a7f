// Stand-in for the NewbieGuide library (com.app.hubert.guide, JitPack only): gets a page's
// layout once it is inflated into the overlay.
package com.app.hubert.guide.listener;

import android.view.View;

import com.app.hubert.guide.core.Controller;

public interface OnLayoutInflatedListener {
    void onLayoutInflated(View view, Controller controller);
}
