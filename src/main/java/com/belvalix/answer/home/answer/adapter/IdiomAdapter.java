/*
 * Draws the idiom grid from a sparse map of grid position to entry, pads the cell count to whole
 * rows, and colours each cell from its entry's flags and the one selected position. setData and
 * setSelectedPosition both rebind every cell; tapping a fillable cell first selects it, which
 * rebinds the grid, and then calls the optional listener.
 */
package com.belvalix.answer.home.answer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.belvalix.answer.home.answer.entity.QuestionEntity;

/**
 * The idiom game's grid of 8 columns. Cells are keyed by grid position; a position without an
 * entry stays empty. A cell to fill (isAnswerPosition 1) is blank until an option is put in, a
 * wrong option shows in red, and a finished idiom turns green. Tapping a cell to fill selects it
 * and reports it.
 */
public class IdiomAdapter extends RecyclerView.Adapter<IdiomAdapter.ViewHolder> {
    /**
     * getItemCount rounds the cell count up to a multiple of this.
     */
    private static final int COLUMNS = 8;
    private final Context context;
    /**
     * The caller's array is kept as given, so changes to its entries show at the next rebind; null
     * is allowed and getItemCount treats it as empty.
     */
    private SparseArray<QuestionEntity.IdiomDataEntry> entries;
    /**
     * -1 matches no position, so no cell is highlighted until one is selected.
     */
    private int selectedPosition = -1;
    private OnIdiomClickListener listener;

    public IdiomAdapter(Context context, SparseArray<QuestionEntity.IdiomDataEntry> entries) {
        this.context = context;
        this.entries = entries;
    }

    public void setData(SparseArray<QuestionEntity.IdiomDataEntry> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnIdiomClickListener(OnIdiomClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_idiom, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // SparseArray.get returns null for a missing key, which marks a gap cell and also covers
        // the padding after the last key.
        final QuestionEntity.IdiomDataEntry entry = entries.get(position);
        if (entry == null) {
            holder.wordText.setText("");
            holder.wordText.setBackgroundColor(Color.TRANSPARENT);
            // Holders are recycled, so a gap has to drop the text, colour and listener that an
            // earlier entry left on it.
            holder.itemView.setOnClickListener(null);
            return;
        }
        boolean toFill = entry.getIsAnswerPosition() == 1;
        // A fillable cell counts as wrong as soon as it has a submit_id; only then is its desc
        // shown, and it is shown in red.
        boolean wrong = toFill && !TextUtils.isEmpty(entry.getSubmit_id());
        holder.wordText.setText(toFill && !wrong ? "" : entry.getDesc());
        holder.wordText.setTextColor(wrong ? Color.parseColor("#E02020") : Color.parseColor("#243753"));
        int background;
        // The order sets priority: a finished idiom stays green even when selected, and selection
        // outranks the fill and plain colours.
        if (entry.getIsAllRight() == 1) {
            background = Color.parseColor("#8CD867");
        } else if (position == selectedPosition) {
            background = Color.parseColor("#FFC069");
        } else if (toFill) {
            background = Color.WHITE;
        } else {
            background = Color.parseColor("#F5E6D3");
        }
        holder.wordText.setBackgroundColor(background);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the entry at tap time, so a cell whose isAnswerPosition changed after
                // binding is judged by its current value.
                if (entry.getIsAnswerPosition() != 1) {
                    return;
                }
                setSelectedPosition(position);
                if (listener != null) {
                    listener.onIdiomClick(position, entry);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (entries == null || entries.size() == 0) {
            return 0;
        }
        // Keys are sorted, so the last one is the highest position; whole rows are shown.
        int cells = entries.keyAt(entries.size() - 1) + 1;
        // For example, a highest key of 13 gives 14 cells, rounded up to 16; a highest key of 15
        // gives exactly 16.
        return (cells + COLUMNS - 1) / COLUMNS * COLUMNS;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView wordText;

        ViewHolder(View itemView) {
            super(itemView);
            wordText = itemView.findViewById(R.id.tv_idiom_word);
        }
    }

    public interface OnIdiomClickListener {
        void onIdiomClick(int position, QuestionEntity.IdiomDataEntry entry);
    }
}
