/*
 * Lists answer options as rows from answer_item_layout, each with a title, a button and a guide
 * image. The guide pulses on the answer whose wrong_status is 1 while animationFlag is "1".
 * setAnimationFlag changes that flag and rebinds every row, so the pulse appears or stops at once,
 * while setLayoutStyle affects only later clicks. Binding restores each row's look from
 * wrong_mask. Clicking an unmasked answer colours the button, calls the listener with the row's
 * position, stops the guide and sets the flag to "0".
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

public class AnswerListAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private Context context;
   private List<QuestionEntity.AnswerListBean> answers;
   private OnAnswerClickListener listener;
   /**
    * Only "1" lets a bind start the guide; a click resets it to "0" without rebinding other rows.
    */
   private String animationFlag;
   private int selectedIndex = 0;
   private int layoutStyle = 0;

   public void setListener(OnAnswerClickListener listener) {
      this.listener = listener;
   }

   /**
    * notifyDataSetChanged rebinds all rows. Passing "1" starts the pulse on the wrong_status 1
    * answer, and any other value stops it everywhere.
    */
   public void setAnimationFlag(String animationFlag) {
      this.animationFlag = animationFlag;
      notifyDataSetChanged();
   }

   /**
    * No rebind happens here; click handlers read the style, so it takes effect on the next click,
    * and value 2 makes clicks leave colours untouched.
    */
   public void setLayoutStyle(int layoutStyle) {
      this.layoutStyle = layoutStyle;
   }

   public AnswerListAdapterNew(Context context, List<QuestionEntity.AnswerListBean> answers) {
      this.context = context;
      this.answers = answers;
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      Logger.d("AnswerListAdapter", "onCreateViewHolder=" + viewType);
      // viewType is only logged: every row gets this layout and an AnswerHolder, which the cast in
      // bindAnswer depends on.
      View view = LayoutInflater.from(context).inflate(R.layout.answer_item_layout, parent, false);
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
      // Only called for positions below getItemCount, which is 0 for a null list.
      return answers.get(position).getShow_type();
   }

   private void bindAnswer(@NonNull RecyclerView.ViewHolder holder, int position) {
      AnswerHolder answerHolder = (AnswerHolder) holder;
      QuestionEntity.AnswerListBean answer = answers.get(position);
      // Example: a 9-character name is shown at 16 sp, an 8-character one at 22 sp.
      if (answer.getAnswer_name().length() > 8) {
         answerHolder.titleView.setTextSize(16);
      } else {
         answerHolder.titleView.setTextSize(22);
      }
      answerHolder.titleView.setText(answer.getAnswer_name());
      answerHolder.button.setSelected(false);
      // The handler is replaced on each bind and captures this bind's answer and position, so a
      // reused holder reports its current row.
      answerHolder.button.setOnClickListener(
              new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                    // Masked answers ignore clicks; without a listener, a click does nothing at
                    // all.
                    if (answer.getWrong_mask() == 1) {
                       return;
                    }
                    Logger.d("AnswerListAdapter", "handleAnswer item click:" + position);
                    if (listener != null) {
                       if (layoutStyle != 2) {
                          // wrong_status 0 shows the error background plus a white title; other
                          // values show the selected background with the title colour unchanged.
                          answerHolder.button.setBackgroundResource(answer.getWrong_status() == 0 ? R.drawable.answer_error_bg : R.drawable.answer_selected_bg);
                       }
                       if (answer.getWrong_status() == 0 && layoutStyle != 2) {
                          answerHolder.titleView.setTextColor(Color.WHITE);
                       }
                       listener.onAnswerClick(position);
                       stopGuideAnimation(answerHolder);
                       // After this, binds stop the guide on every row until setAnimationFlag
                       // passes "1" again.
                       animationFlag = "0";
                    }
                 }
              }
      );
      // Reused holders are reset on each bind, so an unmasked answer gets the selector background
      // back instead of click colours left from another row.
      if (answer.getWrong_mask() == 1) {
         answerHolder.button.setBackgroundResource(R.drawable.answer_error_bg);
         answerHolder.titleView.setTextColor(Color.WHITE);
      } else {
    	  //答案恢复初始
          answerHolder.button.setBackgroundResource(R.drawable.answer_btn_selector);
          answerHolder.titleView.setTextColor(Color.parseColor("#313935"));
      }
      // Example: after setAnimationFlag("1"), only the answer with wrong_status 1 pulses; every
      // other row stops and hides its guide.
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
      // The set's 500 ms applies to both scale animators: each 1 → 1.15 → 1 cycle takes half a
      // second and repeats until cancelled.
      answerAnim.setDuration(500);
      answerAnim.setInterpolator(new DecelerateInterpolator());
      answerAnim.play(answerX).with(answerY);
      // Raises the guide above its siblings so the scaled image draws over them.
      holder.guideView.bringToFront();
      answerAnim.start();
   }

   /**
    * Only a visible guide is touched; its pulse is cancelled and it is set INVISIBLE.
    */
   private void stopGuideAnimation(AnswerHolder holder) {
      if (holder.guideView.getVisibility() == View.VISIBLE) {
         holder.guideView.clearAnimation();
         if (holder.guideAnim != null) {
            holder.guideAnim.cancel();
            holder.guideAnim = null;
         }
         holder.guideView.setVisibility(View.INVISIBLE);
      }
   }

   public interface OnAnswerClickListener {
      void onAnswerClick(int position);
   }

   public final class AnswerHolder extends RecyclerView.ViewHolder {
      public TextView titleView;
      public ImageButton button;
      public ImageView guideView;
      /**
       * The pulse running on this row, or null when none has been started since the last stop.
       */
      private AnimatorSet guideAnim;

      public AnswerHolder(View root) {
         super(root);
         titleView = root.findViewById(R.id.tv_answer);
         button = root.findViewById(R.id.ib_answer_btn);
         guideView = root.findViewById(R.id.img_guide_item);
      }
   }
}
