/*
 * Binds a caller-owned list of WithdrawItemData to tiles inflated from item_cashing_info. Its only
 * state is type and selectedPosition; each setter redraws every tile with notifyDataSetChanged,
 * and onBindViewHolder derives the colours from both. A tap does not change the selection here, so
 * a tile lights up only after the caller calls setSelectedPosition from its OnItemClickListener.
 */
package com.belvalix.answer.home.me.cash;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.belvalix.answer.home.me.entity.WithdrawItemData;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The withdraw denomination tiles of the "me" page. Each tile shows its amount and superscript;
 * the selected tile is coloured by the list's type (0 cash, 1 coins). A tap reports the tile's
 * position, and the caller then sets the selection.
 */
public class CashingInfoAdapter extends RecyclerView.Adapter<CashingInfoAdapter.ViewHolder> {
    private final Context context;
    /**
     * Assigned by reference, so the caller's later changes to the list show only after a notify
     * call.
     */
    private final ArrayList<WithdrawItemData> items;
    private int type = 0;
    /**
     * -1 matches no adapter position, so every tile draws unselected.
     */
    private int selectedPosition = -1;
    private OnItemClickListener listener;

    public CashingInfoAdapter(Context context, ArrayList<WithdrawItemData> items) {
        this.context = context;
        this.items = items;
    }

    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    /** -1 leaves no tile selected. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cashing_info, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        WithdrawItemData item = items.get(position);
        // The pattern #0.## drops trailing zeros and keeps at most two decimals: 5.0 shows as 5元,
        // 0.3 as 0.3元 and 1.256 as 1.26元.
        holder.amountText.setText(new DecimalFormat("#0.##").format(item.getDenomination()) + "元");
        holder.superscriptText.setText(item.getSuperscript());
        // An empty or null superscript hides the badge view entirely rather than leaving a blank
        // one.
        holder.superscriptText.setVisibility(TextUtils.isEmpty(item.getSuperscript()) ? View.GONE : View.VISIBLE);
        boolean selected = position == selectedPosition;
        // Type 1 picks the coin colour; any other value, 0 included, picks the cash colour.
        int selectedColor = type == 1 ? Color.parseColor("#F7B500") : Color.parseColor("#FA6400");
        // Background and text colour are set in both branches, so a recycled view never keeps a
        // previous tile's selected look.
        holder.itemView.setBackgroundColor(selected ? selectedColor : Color.parseColor("#F2F2F2"));
        holder.amountText.setTextColor(selected ? Color.WHITE : Color.parseColor("#243753"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the position captured when this row was bound; without a listener the
                    // tap does nothing.
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView amountText;
        final TextView superscriptText;

        ViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.tv_cashing_amount);
            superscriptText = itemView.findViewById(R.id.tv_cashing_superscript);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
