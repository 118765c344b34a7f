/*
 * Draws a strip of tabs whose shapes repeat in groups of four positions: position mod 4 picks a
 * left, middle or right drawable and a 1dp overlap margin. The tab whose id equals selectedId
 * shows an icon background chosen by its title and hides its text; the others show their title. A
 * tab with status 0 counts as locked: it gets its own background, disabled text colour and an
 * unlock-count label, and a click only shows its desc in a toast. Clicks on unlocked tabs report
 * an event and pass the tab id to the listener.
 */
package com.belvalix.answer.home.answer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.belvalix.answer.home.answer.entity.TabEntry;

import ad.waterfall.DensityUtils;
import ad.waterfall.EventReporter;
import ad.waterfall.ToastUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Raw adapter type; onBindViewHolder casts to the inner ViewHolder, which is the only holder
 * createHolder builds.
 */
public class TabAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<TabEntry.DataBean.TabListBean> tabs;
    /**
     * Until setSelectedId is called, the selected tab is the one whose id is "0".
     */
    private String selectedId = "0";
    private OnTabClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((ViewHolder) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public TabAdapter(Context context, List<TabEntry.DataBean.TabListBean> tabs, OnTabClickListener listener) {
        this.context = context;
        this.tabs = tabs;
        this.listener = listener;
    }

    /**
     * The view type is always the default, since getItemViewType is not overridden.
     */
    public ViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.tab_item, viewGroup, false);
        return new ViewHolder(layout);
    }


    /**
     * The slot is i % 4: 0 is left, 3 is right, and 1 or 2 is middle. Position 5 gives 1 (middle),
     * 7 gives 3 (right), 8 gives 0 (left). A null tab leaves the recycled view as it was.
     */
    public void bindHolder(@NonNull ViewHolder viewHolder, int i) {
        TabEntry.DataBean.TabListBean tab = tabs.get(i);
        if (tab != null) {
            if (Objects.equals(selectedId, tab.getId())) {
                //选中
                if (i % 4 == 0) {
                    viewHolder.background.setBackgroundResource(R.drawable.tab_left_select);
                } else if (i % 4 == 3) {
                    viewHolder.background.setBackgroundResource(R.drawable.tab_right_select);
                } else {
                    viewHolder.background.setBackgroundResource(R.drawable.tab_mid_select);
                }

                //图标
                if (tab.getTitle().contains("百科")) {
                    viewHolder.titleView.setBackgroundResource(R.drawable.tab_bk);
                }else if(tab.getTitle().contains("填空")){
                    viewHolder.titleView.setBackgroundResource(R.drawable.tab_tk);
                }else if(tab.getTitle().contains("猜图")){
                    viewHolder.titleView.setBackgroundResource(R.drawable.tab_ct);
                }else if(tab.getTitle().contains("接龙")){
                    viewHolder.titleView.setBackgroundResource(R.drawable.tab_jl);
                }
                viewHolder.titleView.setText("");
            } else {
                //未选中
                if (i % 4 == 0) {
                    viewHolder.background.setBackgroundResource(R.drawable.tab_left_normal_2);
                } else if (i % 4 == 3) {
                    viewHolder.background.setBackgroundResource(R.drawable.tab_right_normal_2);
                } else {
                    viewHolder.background.setBackgroundResource(R.drawable.tab_mid_normal_2);
                }
                viewHolder.titleView.setText(tab.getTitle());
                ColorStateList color = context.getResources().getColorStateList(R.color.tab_unselected_enable);
                viewHolder.titleView.setTextColor(color);
                viewHolder.titleView.setBackground(null);
            }

            // Height is fixed at 30dp. Each slot is pulled 1dp into its neighbour on the sides
            // that have one, so a left slot overlaps only on its right and a right slot only on
            // its left.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 30.0F));

            if (i % 4 == 0) {
                lp.setMargins(0, 0, -DensityUtils.dpToPx(context, 1.0F), 0);
            } else if (i % 4 == 3) {
                lp.setMargins(-DensityUtils.dpToPx(context, 1.0F), 0, 0, 0);
            } else {
                lp.setMargins(-DensityUtils.dpToPx(context, 1.0F), 0, -DensityUtils.dpToPx(context, 1.0F), 0);
            }
            viewHolder.background.setLayoutParams(lp);

            // This runs after the selection styling, so a locked tab gets the locked background
            // and disabled colour even when it is the selected one.
            if (tab.getStatus() == 0) {
                if (i % 4 == 0) {
                    viewHolder.background.setBackgroundResource(R.drawable.tab_back_left);
                } else if(i % 4 == 3){
                    viewHolder.background.setBackgroundResource(R.drawable.tab_back_mid);
                } else {
                    viewHolder.background.setBackgroundResource(R.drawable.tab_back_right);
                }
                ColorStateList color = context.getResources().getColorStateList(R.color.tab_unselected_disable);
                viewHolder.titleView.setTextColor(color);
                viewHolder.lockNumView.setVisibility(View.VISIBLE);
                // Label is the tab's need_count followed by a fixed suffix.
                viewHolder.lockNumView.setText(tab.getNeed_count() + "题解锁");
            } else {
                viewHolder.lockNumView.setVisibility(View.GONE);
            }

            // Set again on every bind so the click always refers to the tab now bound to this
            // recycled view.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tab.getStatus() == 0) {
                        ToastUtils2.showToastCancelPrevious(TabAdapter.this.context, tab.getDesc(), Toast.LENGTH_LONG);
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("select_id", tab.getId());
                        // The event carries the tab id under select_id and is reported before the
                        // listener is called.
                        EventReporter.reportEvent("u_click_tab", params);

                        if (listener != null) {
                            listener.onTabClick(view, tab.getId());
                        }
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return tabs == null ? 0 : tabs.size();
    }

    /**
     * notifyDataSetChanged rebinds every visible tab, so both the old and the new selection are
     * redrawn.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;

        notifyDataSetChanged();
    }

    /**
     * No notify call here, so the caller must refresh the adapter after replacing the list.
     */
    public void setTabs(List<TabEntry.DataBean.TabListBean> tabs) {
        this.tabs = tabs;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RelativeLayout background;
        private TextView lockNumView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            background = itemView.findViewById(R.id.lay_bg);
            lockNumView = itemView.findViewById(R.id.tv_lock_num);
        }
    }

    /**
     * Receives the clicked item view and the id of an unlocked tab.
     */
    public interface OnTabClickListener {
        void onTabClick(View view, String id);
    }
}
