/*
 * Lists Data2Entry items as tab2_item rows showing detail and title. A tap opens
 * ReviewDetail2Activity with the entry's id, title and detail as extras. RecyclerView's create and
 * bind callbacks forward to inflateHolder and bindViewHolder. bindViewHolder logs the list size
 * and the title, fills both text views, then sets a new click listener for that row.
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
import com.belvalix.answer.home.review.ReviewDetail2Activity;
import com.belvalix.answer.home.review.entry.Data2Entry;

import ad.waterfall.Logger;

import java.util.List;

public class Like2Adapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference. A null list gives a count of 0, and a shrunk list needs a notify call, or
     * get(position) can go out of range.
     */
    private List<Data2Entry> entries;

    public Like2Adapter(Context context, List<Data2Entry> entries) {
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
        View v = LayoutInflater.from(context).inflate(R.layout.tab2_item, parent, false);
        return new ViewHolder(v);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        Data2Entry entry = entries.get(position);
        Logger.log("getShowData",entries.size()+"  "+entry.getTitle());
        holder.detailView.setText(entry.getDetail());
        holder.titleView.setText(entry.getTitle());
        // Replaced on each bind and closing over that bind's entry, so a recycled row launches
        // with the extras of the entry it now shows. The context has to be able to start an
        // activity, since no new-task flag is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReviewDetail2Activity.class);
                intent.putExtra("id", entry.getId());
                intent.putExtra("title", entry.getTitle());
                intent.putExtra("detail", entry.getDetail());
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
        // The first row gets type 0 and every other row gets type 1. Layout and binding are the
        // same for both, but RecyclerView keeps a separate recycle pool per type, so the first
        // row's holder is kept apart.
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
