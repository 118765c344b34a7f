/*
 * Lists a question's answer options, each row with a title, a button and a guide image. Binding
 * restores each row's look from the answer's wrong_mask. The guide pulses only on an answer whose
 * wrong_status is 1, and only while animationFlag is "1". When a listener is set, clicking an
 * unmasked answer colours the button by wrong_status and passes the position to the listener. The
 * click also stops the guide and sets the flag to "0", so later binds show no pulse.
 */
package com.belvalix.answer.home.answer.adapter;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.belvalix.answer.home.answer.entity.QuestionEntity;

import ad.waterfall.Logger;

import java.util.List;
import java.util.Objects;

public class AnswerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private Context context;
   private List<QuestionEntity.AnswerListBean> answers;
   private OnAnswerClickListener listener;
   /**
    * Only the string "1" lets bindAnswer start the guide pulse; a click sets it to "0".
    */
   private String animationFlag;
   /**
    * With value 2 a click leaves the button background and title colour alone, but the listener is
    * still called.
    */
   private int layoutStyle;

   public AnswerListAdapter(Context context, List<QuestionEntity.AnswerListBean> answers) {
      this.context = context;
      this.answers = answers;
   }

   public void setListener(OnAnswerClickListener listener) {
      this.listener = listener;
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      Logger.d("AnswerListAdapter", "onCreateViewHolder=" + viewType);
      // viewType is only logged: every show_type gets this layout and an AnswerHolder, which the
      // cast in bindAnswer relies on.
      View view = LayoutInflater.from(context).inflate(R.layout.answer_hard_item_layout, parent, false);
      return new AnswerHolder(view);
   }

   @Override
   public int getItemCount() {
      return answers == null ? 0 : answers.size();
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      if (answers == null) {
         return;
      }
      bindAnswer(holder, position);
   }
   
   @Override
   public int getItemViewType(int position) {
      // Only asked for positions below getItemCount, which is 0 for a null list, so answers is
      // non-null here.
      return answers.get(position).getShow_type();
   }

   public final class AnswerHolder extends RecyclerView.ViewHolder {
      public TextView titleView;
      public ImageButton button;
      public ImageView guideView;
      /**
       * The pulse running on this row, kept so that a rebind or click can cancel it.
       */
      private AnimatorSet guideAnim;

      public AnswerHolder(View root) {
         super(root);
         titleView = root.findViewById(R.id.tv_answer);
         button = root.findViewById(R.id.ib_answer_btn);
         guideView = root.findViewById(R.id.img_guide_item);
      }
   }

   private void bindAnswer(@NonNull RecyclerView.ViewHolder holder, int position) {
      AnswerHolder answerHolder = (AnswerHolder) holder;
      QuestionEntity.AnswerListBean answer = answers.get(position);
      answerHolder.titleView.setText(answer.getAnswer_name());
      // Longer names get a smaller size: a 7-character name is set to 18 sp, a 6-character one to
      // 21 sp.
      if (answer.getAnswer_name().length() > 6) {
         answerHolder.titleView.setTextSize(18);
      } else {
         answerHolder.titleView.setTextSize(21);
      }
      answerHolder.button.setSelected(false);
      // Replaced on every bind, so a reused holder's handler always captures its current answer
      // and position.
      answerHolder.button.setOnClickListener(
              new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                    // A masked answer ignores clicks; with no listener set, a click changes
                    // nothing either.
                    if (answer.getWrong_mask() == 1) {
                       return;
                    }
                    Logger.d("AnswerListAdapter", "handleAnswer item click:" + position);
                    if (listener != null) {
                       if (layoutStyle != 2) {
                          // wrong_status 0 gets the error background and a white title; any other
                          // value gets the selected background and keeps its title colour.
                          answerHolder.button.setBackgroundResource(answer.getWrong_status() == 0 ? R.drawable.answer_error_bg_h : R.drawable.answer_selected_bg_h);
                       }
                       if (answer.getWrong_status() == 0 && layoutStyle != 2) {
                          answerHolder.titleView.setTextColor(Color.WHITE);
                       }
                       listener.onAnswerClick(position);
                       stopGuideAnimation(answerHolder);
                       // From here on, binds stop and hide the guide on every row, because the
                       // flag is no longer "1".
                       animationFlag = "0";
                    }
                 }
              }
      );
      // Holders are reused, so each bind resets background and title colour; otherwise a row could
      // keep click colours from the answer it showed before.
      if (answer.getWrong_mask() == 1) {
         answerHolder.button.setBackgroundResource(R.drawable.answer_error_bg_h);
         answerHolder.titleView.setTextColor(Color.WHITE);
      } else {
    	  //答案恢复初始
          answerHolder.button.setBackgroundResource(R.drawable.answer_bg_h);
          answerHolder.titleView.setTextColor(Color.parseColor("#373828"));
      }
      // Example: with the flag at "1", the answer with wrong_status 1 pulses and every other row
      // has its guide stopped and hidden.
      if (Objects.equals(animationFlag, "1") && answer.getWrong_status() == 1) {
         startGuideAnimation(answerHolder);
      } else {
         stopGuideAnimation(answerHolder);
      }
   }
   
   /**
    * Any earlier pulse on this holder is cancelled first, so at most one animator drives the
    * guide.
    */
   private void startGuideAnimation(AnswerHolder holder) {
      holder.guideView.setVisibility(View.VISIBLE);
      if (holder.guideAnim != null) {
         holder.guideAnim.cancel();
      }
      AnimatorSet answerAnim = new AnimatorSet();
      holder.guideAnim = answerAnim;
      ObjectAnimator answerX = ObjectAnimator.ofFloat(holder.guideView, "scaleX", 1f, 1.15f, 1f);
      ObjectAnimator answerY = ObjectAnimator.ofFloat(holder.guideView, "scaleY", 1f, 1.15f, 1f);
      answerX.setRepeatCount(ObjectAnimator.INFINITE);
      answerY.setRepeatCount(ObjectAnimator.INFINITE);
      // Set on the AnimatorSet, 500 ms applies to both scale animators: each 1 → 1.15 → 1 cycle
      // takes half a second and repeats until cancelled.
      answerAnim.setDuration(500);
      answerAnim.setInterpolator(new DecelerateInterpolator());
      answerAnim.play(answerX).with(answerY);
      // Raises the guide above its siblings so the scaled image draws over them.
      holder.guideView.bringToFront();
      answerAnim.start();
   }

   /**
    * Cancels the holder's pulse animator and hides the view; clearAnimation targets view
    * animations, not this animator.
    */
   private void stopGuideAnimation(AnswerHolder holder) {
      if (holder.guideAnim != null) {
         holder.guideAnim.cancel();
         holder.guideAnim = null;
      }
      if (holder.guideView.getVisibility() == View.VISIBLE) {
         holder.guideView.clearAnimation();
         holder.guideView.setVisibility(View.INVISIBLE);
      }
   }

   public interface OnAnswerClickListener {
      void onAnswerClick(int position);
   }

}
