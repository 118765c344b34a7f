/*
 * Lists Data1Entry.DetailEntry items as tab1_item rows showing each title, and opens
 * ReviewDetail1Activity for a tapped entry with its id and title as extras. RecyclerView's create
 * and bind callbacks forward to inflateHolder and bindViewHolder. bindViewHolder logs the list
 * size and title, fills the row, then installs a fresh click listener.
 */
package com.belvalix.answer.home.review.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.belvalix.answer.home.review.ReviewDetail1Activity;
import com.belvalix.answer.home.review.entry.Data1Entry;

import ad.waterfall.Logger;

import java.util.List;

public class Like1Adapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference. A null list counts as empty, and a shrunk list needs a notify call before
     * the next bind.
     */
    private List<Data1Entry.DetailEntry> entries;

    public Like1Adapter(Context context, List<Data1Entry.DetailEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    public ViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab1_item, parent, false);
        return new ViewHolder(v);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        Data1Entry.DetailEntry entry = entries.get(position);
        Logger.log("getShowData",entries.size()+"  "+entry.getTitle());
        holder.titleView.setText(entry.getTitle());
        // A new listener is set on each bind and captures that bind's entry, so a recycled row
        // opens the entry it now shows. The context must be able to start an activity, because no
        // new-task flag is added.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReviewDetail1Activity.class);
                intent.putExtra("id", entry.getId());
                intent.putExtra("title", entry.getTitle());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 0 and all other positions get type 1. Both types inflate the same
        // layout, but RecyclerView recycles each type in its own pool, so the first row's holder
        // is not reused for other rows.
        return position == 0 ? 0 : 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView detailView,titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            detailView = itemView.findViewById(R.id.tv_detail);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
