/*
 * Shows the answer choices of one Data1Entry question as buttons, reports a tap to an
 * OnAnswerListener, and can mark the correct choice with a pulsing guide image. The host sets the
 * listener and calls setState. With state "1", each answer whose is_right is 1 shows the pulsing
 * image; any other state hides it. A tap with a listener set colours the button by is_right,
 * passes is_right on, stops that row's hint and sets state to "0", so later binds show no hint.
 * Each holder keeps its own AnimatorSet so a recycled row can stop the loop started for its
 * previous answer.
 */
package com.belvalix.answer.home.review.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.belvalix.answer.home.review.entry.Data1Entry;

import ad.waterfall.Logger;

import java.util.List;
import java.util.Objects;

public class ReviewAnswerListAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Data1Entry.DetailEntry.AnswerEntry> answers;
    private Context context;
    private int mode = 0;
    /**
     * When stage is 2, a wrong pick keeps its dark text colour; for any other value, a wrong pick
     * turns the text white.
     */
    private int stage = 0;
    private OnAnswerListener listener;
    /**
     * Starts null. Objects.equals allows null here, and only the exact string "1" shows hints.
     */
    private String state ;


    public ReviewAnswerListAdapterNew(Context context, List<Data1Entry.DetailEntry.AnswerEntry> answers) {
        this.context = context;
        this.answers = answers;

    }

    public void setListener(OnAnswerListener listener) {
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so hints appear or vanish together for the
     * new state.
     */
    public void setState(String state) {
        this.state = state;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.log("AnswerListAdapter","onCreateViewHolder="+viewType);
        View view = LayoutInflater.from(context).inflate(R.layout.answer_item_layout, parent, false);
        return new AnswerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (answers == null) return;
        bindAnswer(holder, position);

    }

    private void bindAnswer(RecyclerView.ViewHolder holder, int position) {
        AnswerHolder answerHolder = (AnswerHolder) holder;
        final Data1Entry.DetailEntry.AnswerEntry answer = answers.get(position);
        // Titles longer than 8 characters drop to 16sp: a 9-character title gets 16, while an
        // 8-character one keeps 22. getTitle must not return null.
        if(answer.getTitle().length()>8){
                    answerHolder.titleText.setTextSize(16f);
                }else{
                    answerHolder.titleText.setTextSize(22f);}
        answerHolder.titleText.setText(answer.getTitle());
        answerHolder.answerButton.setSelected(false);
        answerHolder.answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("AnswerListAdapter", "handleAnswer item click:" + position);
                // Without a listener a tap does nothing, and the button keeps its bound look.
                if (listener != null) {
                    // is_right 0 marks a wrong pick with the error background; any other value
                    // gets the selected background.
                    answerHolder.answerButton.setBackgroundResource(answer.getIs_right() == 0 ? R.drawable.answer_error_bg : R.drawable.answer_selected_bg);
                    if (answer.getIs_right() == 0 && stage != 2) {
                        answerHolder.titleText.setTextColor(Color.WHITE);
                    }
                    listener.onAnswer(answer.getIs_right());
                    hideHint(answerHolder);
                    // Only the field changes, with no notify call. Rows already bound keep their
                    // hint until they are bound again, and then they hide it.
                    state = "0";
                }
            }
        });

        // These resets run after the listener is set on each bind and undo colours left by a click
        // on the holder's previous position, since holders are recycled.
        answerHolder.answerButton.setBackgroundResource(R.drawable.answer_btn_selector);
        answerHolder.titleText.setTextColor(Color.parseColor("#243753"));

        // In state "1" the correct answer gets the pulsing guide image
        if (Objects.equals(state, "1") && answer.getIs_right() == 1) {
            showHint(answerHolder);
        } else {
            hideHint(answerHolder);
        }
    }


    private void showHint(AnswerHolder viewHolder) {
        viewHolder.guideImage.setVisibility(View.VISIBLE);
        // Cancelling any running set first keeps two loops from driving the same image after a
        // rebind.
        if (viewHolder.hintAnim != null) {
            viewHolder.hintAnim.cancel();
        }
        AnimatorSet animSet = new AnimatorSet();
        // Each cycle scales the image from 1 to 1.15 and back on both axes over 500 ms, slowing
        // toward its end. The cycle repeats without end until hideHint cancels it.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewHolder.guideImage, "scaleX", 1f, 1.15f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewHolder.guideImage, "scaleY", 1f, 1.15f, 1f);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        animSet.setDuration(500);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.play(scaleX).with(scaleY);
        // bringToFront draws the image above its siblings in the same parent, such as the button.
        viewHolder.guideImage.bringToFront();
        viewHolder.hintAnim = animSet;
        animSet.start();
    }

    private void hideHint(AnswerHolder viewHolder) {
        if (viewHolder.hintAnim != null) {
            viewHolder.hintAnim.cancel();
            viewHolder.hintAnim = null;
        }
        if (viewHolder.guideImage.getVisibility() == View.VISIBLE) {
            // clearAnimation does not stop an ObjectAnimator, so the scale loop is cancelled
            // above.
            viewHolder.guideImage.clearAnimation();
            // INVISIBLE keeps the image's layout space, so hiding it does not shift the row's
            // contents.
            viewHolder.guideImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return answers == null ? 0 : answers.size();
    }

    public final class AnswerHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageButton answerButton;
        public ImageView guideImage;
        /**
         * Set by showHint and cleared by hideHint. Null means no loop is running on this row.
         */
        public AnimatorSet hintAnim;

        public AnswerHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_answer);
            answerButton = view.findViewById(R.id.ib_answer_btn);
            guideImage = (ImageView) view.findViewById(R.id.img_guide_item);
        }
    }


    /**
     * Receives the tapped answer's is_right value; the adapter treats 0 as a wrong pick.
     */
    public interface OnAnswerListener {
        public void onAnswer(int result);
    }
}
