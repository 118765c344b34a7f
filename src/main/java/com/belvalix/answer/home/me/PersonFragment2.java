/*
 * Builds the review-mode profile tab from fragment_person2: two tab labels switch one child
 * container between two child fragments, and a button opens PersonalSettingsActivity. Both tab
 * clicks and the first draw go through showLikeList. It creates the children on first use and
 * flips their visibility, so the labels' selected state follows the last list shown.
 */
package com.belvalix.answer.home.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.belvalix.answer.home.me.setting.PersonalSettingsActivity;
import com.belvalix.answer.home.review.ReviewLike1Fragment;
import com.belvalix.answer.home.review.ReviewLike2Fragment;

/**
 * The review-mode "me" tab: the liked questions (ReviewLike1Fragment) and liked articles
 * (ReviewLike2Fragment), one shown at a time by the two tabs, and the way to the settings.
 */
public class PersonFragment2 extends BaseFragment {
    private TextView like1Tab;
    private TextView like2Tab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_person2, container, false);
        like1Tab = rootView.findViewById(R.id.tv_person2_like1);
        like2Tab = rootView.findViewById(R.id.tv_person2_like2);
        like1Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLikeList(1);
            }
        });
        like2Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLikeList(2);
            }
        });
        rootView.findViewById(R.id.btn_person2_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PersonalSettingsActivity.class));
            }
        });
        // Shows the questions list first; on this first call both children are created and added
        // in one transaction.
        showLikeList(1);
        return rootView;
    }

    /** Both lists are made once and kept; the tab only shows one and hides the other. */
    private void showLikeList(int tab) {
        FragmentManager manager = getChildFragmentManager();
        // Children are found by tag in the child manager, so a second call reuses the fragments
        // already added instead of adding them again.
        Fragment like1 = manager.findFragmentByTag("like1");
        Fragment like2 = manager.findFragmentByTag("like2");
        FragmentTransaction transaction = manager.beginTransaction();
        if (like1 == null) {
            like1 = new ReviewLike1Fragment();
            transaction.add(R.id.layout_person2_likes, like1, "like1");
        }
        if (like2 == null) {
            like2 = new ReviewLike2Fragment();
            transaction.add(R.id.layout_person2_likes, like2, "like2");
        }
        // Any value other than 1 shows the articles list; the click handlers pass only 1 or 2.
        if (tab == 1) {
            transaction.show(like1).hide(like2);
        } else {
            transaction.show(like2).hide(like1);
        }
        // commitAllowingStateLoss lets the switch go through even after the fragment's state has
        // been saved, at the cost of losing that change if the state is restored.
        transaction.commitAllowingStateLoss();
        // The selected state drives the labels' look; for 1 or 2 exactly one label is selected.
        like1Tab.setSelected(tab == 1);
        like2Tab.setSelected(tab == 2);
    }

    @Override
    public String getPageId() {
        return "p_user_review";
    }

    @Override
    public void initImmersionBar() {
        // Sets the dark status-bar font only while getUserVisibleHint reports this page as the
        // visible one.
        if (getUserVisibleHint()) {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
        }
    }
}
