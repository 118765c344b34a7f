/*
 * Shows a list of strings in a RecyclerView, one row per string, with each row inflated from
 * detail_item_review and its text placed in the tv_title view. RecyclerView's create and bind
 * callbacks forward to inflateHolder and bindViewHolder. The holder finds the text view once, so
 * binding is a single setText.
 */
package com.belvalix.answer.home.review.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;

import java.util.List;

public class DetailAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference, so the caller's later edits appear on the next bind. Any change in size
     * needs a notify call so that getItemCount and get(position) stay in step.
     */
    private List<String> items;

    public DetailAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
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
        View v = LayoutInflater.from(context).inflate(R.layout.detail_item_review, parent, false);
        return new ViewHolder(v);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        String title = items.get(position);
        holder.titleView.setText(title);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
