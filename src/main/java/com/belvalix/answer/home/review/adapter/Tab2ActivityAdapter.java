/*
 * Shows Data2Entry items as tab2_item rows with detail and title text. A tapped entry opens
 * ReviewDetail2Activity with its id, title and detail passed as extras. RecyclerView's create and
 * bind callbacks forward to inflateHolder and bindViewHolder, and the holder caches both text
 * views so each bind only sets text and a listener.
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

public class Tab2ActivityAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * getItemCount reports 0 while this is null, so no row is created or bound then. Both fields
     * are read on each inflate and bind.
     */
    private List<Data2Entry> entries;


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
        holder.detailView.setText(entry.getDetail());
        holder.titleView.setText(entry.getTitle());
        // A fresh listener on each bind captures that bind's entry, so a recycled row opens the
        // entry it now shows. The context has to be able to start an activity, because no new-task
        // flag is added.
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
        // Row 0 gets type 0 and the rest get type 1. Both inflate tab2_item, but RecyclerView
        // pools holders per type, so the first row's holder is never reused for other rows.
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
