/*
 * Shows a questionnaire as a list in which each question is either single-choice (radio buttons)
 * or multiple-choice (check boxes), and records the user's choices. The view type comes from each
 * question's is_many flag, and onCreateViewHolder and onBindViewHolder pick the layout and binder
 * from it. Option views are rebuilt from the question's answer_list on every bind. Selections are
 * written into the parallel answers list at the same position, so both lists must line up by
 * index. The listener is told of every change.
 */
package com.belvalix.answer.home.answer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.belvalix.answer.home.answer.entity.QuestionnaireEntity;

import ad.waterfall.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Question definitions; their answer_list holds the options shown to the user.
     */
    private List<QuestionnaireEntity> questions = new ArrayList<>();
    /**
     * Per-question selections, indexed like questions; each entry's answer_list is cleared and
     * refilled as the user picks options.
     */
    private List<QuestionnaireEntity> answers = new ArrayList<>();
    private OnQuestionChangedListener listener;

    public QuestionListAdapter(Context context, List<QuestionnaireEntity> questions, List<QuestionnaireEntity> answers) {
        this.context = context;
        this.questions = questions;
        this.answers = answers;
    }

    public void setListener(OnQuestionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when every answers entry has at least one selected option, so an empty
     * answers list counts as fully answered.
     */
    public boolean isAllAnswered(){
        for (int i = 0; i < answers.size(); i++) {
            if(answers.get(i).getAnswer_list().size() == 0) {
                return false;
            }
        }
        return true;
    }

    public List<QuestionnaireEntity> getAnswers() {
        return answers;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Logger.debug("QuestionListAdapter", "QuestionListAdapter onCreateViewHolder ");
        // Type 1 gets the radio layout and any other value gets the check-box layout, matching the
        // two values getItemViewType returns.
        if (viewType == 1) {
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_show_questio_item_radio, viewGroup, false);
            return new QuestionHolder(layout);
        } else {
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_show_questio_item_check, viewGroup, false);
            return new QuestionHolder2(layout);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Logger.debug("QuestionListAdapter", "QuestionListAdapter onBindViewHolder ");
        // With null questions getItemCount returns 0, so this guard only protects a bind that
        // happens anyway.
        if (questions == null) {
            return;
        }

        if (getItemViewType(position) == 1) {
            bindRadioHolder(viewHolder, questions.get(position), position);

        } else {
            bindCheckHolder(viewHolder, questions.get(position), position);
        }

    }

    private void bindRadioHolder(@NonNull RecyclerView.ViewHolder viewHolder, QuestionnaireEntity entity, int position) {
        QuestionHolder radioHolder = (QuestionHolder) viewHolder;
        // The group listener is removed before clearCheck, so clearing a recycled view's old
        // selection does not overwrite the answers of the position now being bound.
        radioHolder.radioGroup.setOnCheckedChangeListener(null);
        radioHolder.radioGroup.clearCheck();
        radioHolder.radioGroup.removeAllViews();
        for (int i = 0; i < entity.getAnswer_list().size(); i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.questio_item_radiobutton, null);
            // Ids run from 0 to n-1 in option order, which keeps them unique inside this group.
            radioButton.setId(i);
            radioButton.setText(entity.getAnswer_list().get(i));
            // Only restyles the button (white text on the selected drawable, dark text otherwise);
            // the answer itself is recorded by the group listener below.
            radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        radioButton.setTextColor(Color.WHITE);
                        radioButton.setBackgroundResource(R.drawable.question_selector);
                    } else {
                        radioButton.setTextColor(Color.parseColor("#213330"));
                        radioButton.setBackgroundResource(R.drawable.question_no_selector);
                    }
                }
            });
            radioHolder.radioGroup.addView(radioButton);
        }
        // Title reads as the question id, a dot, then the text; id 3 gives "3.<question>".
        radioHolder.titleView.setText(entity.getId() + "." + entity.getQuestion());
        radioHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Scans every button instead of trusting checkedId. With options A, B and C,
                // tapping B clears the answer list and leaves just ["B"]. The listener is called
                // without a null check, so setListener must come before any user input.
                int count = radioHolder.radioGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    RadioButton radioButton = (RadioButton) radioHolder.radioGroup.getChildAt(i);
                    if (radioButton.isChecked()) {
                        answers.get(position).getAnswer_list().clear();
                        answers.get(position).getAnswer_list().add(radioButton.getText().toString());
                    }
                }
                listener.onAnswerChanged(position);
            }
        });
    }

    private void bindCheckHolder(@NonNull RecyclerView.ViewHolder viewHolder, QuestionnaireEntity entity, int position) {
        QuestionHolder2 checkHolder = (QuestionHolder2) viewHolder;
        // Dropping the old boxes also drops their listeners; the new boxes start unchecked.
        checkHolder.checkBoxContainer.removeAllViews();

        for (int i = 0; i < entity.getAnswer_list().size(); i++) {
            CheckBox checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.questio_item_checkbox, null);
            checkBox.setId(i);
            checkBox.setText(entity.getAnswer_list().get(i));
            checkHolder.checkBoxContainer.addView(checkBox);

            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        checkBox.setTextColor(Color.WHITE);
                        checkBox.setBackgroundResource(R.drawable.question_selector);
                        // Checking appends the option text, so the list keeps the order in which
                        // boxes were ticked.
                        answers.get(position).getAnswer_list().add(checkBox.getText().toString());

                    } else {
                        checkBox.setTextColor(Color.parseColor("#213330"));
                        checkBox.setBackgroundResource(R.drawable.question_no_selector);
                        // Unchecking removes every entry equal to the option text. For example,
                        // ["A","C"] becomes ["A"] after C is cleared.
                        Iterator<String> iterator = answers.get(position).getAnswer_list().iterator();
                        while (iterator.hasNext()) {
                            String item = iterator.next();
                            if (item.equals(checkBox.getText().toString())) {
                                iterator.remove();
                            }
                        }
                    }
                    listener.onAnswerChanged(position);
                }
            });
        }

        checkHolder.titleView.setText(entity.getId() + "." + entity.getQuestion());
    }

    @Override
    public int getItemViewType(int position) {
        // is_many 0 means single choice (type 1); any other value means multiple choice (type 2).
        if (questions.get(position).getIs_many() == 0) {
            return 1;
        } else {
            return 2;
        }
    }


    @Override
    public int getItemCount() {
        return questions == null ? 0 : questions.size();
    }

    /**
     * Holder for single-choice rows; the radio group's children are rebuilt on each bind.
     */
    public final class QuestionHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        public RadioGroup radioGroup;

        public QuestionHolder(@NonNull View itemView) {
            super(itemView);
            radioGroup = itemView.findViewById(R.id.check_group);
            titleView = itemView.findViewById(R.id.tv_question_title);
        }
    }

    /**
     * Holder for multiple-choice rows; the LinearLayout holds the generated check boxes.
     */
    public final class QuestionHolder2 extends RecyclerView.ViewHolder {
        private final TextView titleView;
        public LinearLayout checkBoxContainer;

        public QuestionHolder2(@NonNull View itemView) {
            super(itemView);
            checkBoxContainer = itemView.findViewById(R.id.check_box);
            titleView = itemView.findViewById(R.id.tv_question_title);
        }
    }


    /**
     * Called with the adapter position after each selection change, both radio and check box.
     */
    public interface OnQuestionChangedListener {
        void onAnswerChanged(int position);
    }
}
