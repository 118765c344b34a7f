/*
 * Lists Data2Entry items as tab_item_review rows with title and detail text. A tap opens
 * ReviewDetail2Activity carrying the entry's id, title and detail as extras. RecyclerView's create
 * and bind callbacks forward to inflateHolder and bindViewHolder. With no getItemViewType
 * override, all rows share one view type and one recycle pool.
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

import java.util.List;

public class Tab2Adapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference, so the caller's edits show on the next bind. A size change must be
     * followed by a notify call so that get(position) stays within range.
     */
    private List<Data2Entry> entries;


    public Tab2Adapter(Context context, List<Data2Entry> entries) {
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
        View v = LayoutInflater.from(context).inflate(R.layout.tab_item_review, parent, false);
        return new ViewHolder(v);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        Data2Entry entry = entries.get(position);
        holder.titleView.setText(entry.getTitle());
        holder.detailView.setText(entry.getDetail());
        // Set anew on each bind and closing over that bind's entry, so a recycled row never
        // launches with the previous entry's extras. The context must be able to start an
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
        // A null list counts as empty, so the RecyclerView shows no rows and never calls
        // bindViewHolder.
        return entries == null ? 0 : entries.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView,detailView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            detailView = itemView.findViewById(R.id.tv_detail);
        }
    }
}
