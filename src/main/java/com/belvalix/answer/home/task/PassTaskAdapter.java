/*
 * Shows a list of task rows plus one trailing footer row in a RecyclerView, choosing a layout for
 * each row from the task's type string. getItemViewType maps the type to a view-type code,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder sends each code
 * to its own bind method. The adapter holds the task list by reference, so the owner can change
 * that list in place and then notify. The footer text comes from nextLevel, which should be set
 * before the footer binds. Task rows clamp their progress bars to the target, and a click either
 * toasts how many questions remain or passes the task to AnswerPageRouter.
 */
package com.belvalix.answer.home.task;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.belvalix.answer.home.task.entity.TaskEntity;

import ad.waterfall.AnswerPageRouter;
import ad.waterfall.Logger;
import ad.waterfall.ToastUtils2;
import ad.waterfall.SpanTextHelper;

import java.util.List;

public class PassTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null at construction, in which case onCreateViewHolder takes the parent's context;
     * the click handlers later pass this same context to the router.
     */
    private Context context;
    /**
     * Stored as the caller's own list, not a copy, so changes the caller makes show up after a
     * notify call; while it is null, no row is bound.
     */
    private List<TaskEntity.CgTaskListBean> taskList;
    private AdapterListener listener;
    /**
     * Read only when the footer binds, so it must be set before notifying for the new value to
     * appear.
     */
    private String nextLevel;

    public void setNextLevel(String nextLevel) {
        this.nextLevel = nextLevel;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    public PassTaskAdapter(Context context, List<TaskEntity.CgTaskListBean> taskList) {
        this.context = context;
        this.taskList = taskList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fallback for a null constructor context, so that inflation and the later router calls
        // still have a context.
        if (context == null) {
            context = parent.getContext();
        }
        RecyclerView.ViewHolder holder = null;
        View view = LayoutInflater.from(context).inflate(R.layout.task_item_type_1, parent, false);
        // Each code gets its own layout and holder class, and each bind method casts to that
        // class, so a code's layout and holder must stay paired here. An unknown code gets a
        // regular ViewHolder on the task_item_type_1 view inflated before the switch.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.task_item_type_extract, parent, false);
                holder = new ExtractHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.task_item_type_guanfen, parent, false);
                holder = new PassTaskAdapter.GuanfenViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.task_item_type_1, parent, false);
                holder = new ViewHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.next_level_layout, parent, false);
                holder = new NextLevelHolder(view);
                break;
            default:
                holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null list still reports one row, and that row is left unbound.
        if (taskList == null) {
            return;
        }
        // Code 2 and any unlisted code go to the regular task binder, which matches the default
        // holder in onCreateViewHolder.
        if (getItemViewType(position) == 0) {
            bindExtractHolder(holder, position);
        } else  if (getItemViewType(position) == 1) {
            bindGuanfenHolder(holder, position);
        } else if (getItemViewType(position) == 3) {
            bindNextLevelHolder(holder);
        } else{
            bindTaskHolder(holder, position);
        }
    }

    /**
     * Binds a guafen row: title, reward with the 万 suffix, a button image chosen by status, count
     * progress, description, and a click handler that compares the count with the target.
     */
    private void bindGuanfenHolder(RecyclerView.ViewHolder holder, int position) {
        GuanfenViewHolder thisHolder = (GuanfenViewHolder) holder;
        final TaskEntity.CgTaskListBean task = taskList.get(position);

        thisHolder.titleText.setText(task.getTitle());
        thisHolder.rewardText.setText("x" + task.getReward() + "万");
        // Status 0 shows not_complete, 1 shows btn_finish, and 2 and 3 both show btn_get; any
        // other value sets no background here.
        switch (task.getStatus()) {
            case 0:
                thisHolder.taskButton.setBackgroundResource(R.drawable.not_complete);
                break;
            case 1:
                thisHolder.taskButton.setBackgroundResource(R.drawable.btn_finish);
                break;
            case 2:
            case 3:
                thisHolder.taskButton.setBackgroundResource(R.drawable.btn_get);
                break;
            default:
                break;
        }
        thisHolder.progressText.setText("" + task.getNow_count());

        thisHolder.progressAllText.setText("/" + task.getNeed_level());
        thisHolder.progressBar.setMax(task.getNeed_level());
        // Clamps progress to the max: now_count 7 with need_level 5 fills the bar at 5, while the
        // text above still reads 7/5.
        thisHolder.progressBar.setProgress(task.getNow_count() > task.getNeed_level() ? task.getNeed_level() : task.getNow_count());
        thisHolder.descText.setText(task.getDesc());
        thisHolder.taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task is captured at bind time, so the click uses the values from the last
                // bind. Below the target, the toast gives the gap; for example, need_level 10 and
                // now_count 3 gives 7. At or above the target, the router handles the task.
                if (task.getNow_count() < task.getNeed_level()) {
                    String toastMsg = "还差" + (task.getNeed_level() - task.getNow_count()) + "道题即可瓜分";
                    ToastUtils2.showToastCancelPrevious(BaseApplication.getContext(), toastMsg, Toast.LENGTH_SHORT);
                } else {
                    AnswerPageRouter.onTaskItemClick(context, task);
                }
            }
        });
    }

    /**
     * Binds a go_extract row. Unlike the other task rows, it measures progress with now_level
     * rather than now_count, and it highlights the title in a fixed accent colour through
     * SpanTextHelper.
     */
    private void bindExtractHolder(RecyclerView.ViewHolder holder, int postion) {
        ExtractHolder thisHolder = (ExtractHolder) holder;
        final TaskEntity.CgTaskListBean task = taskList.get(postion);
        thisHolder.titleText.setText(SpanTextHelper.highlight(task.getTitle(), Color.parseColor("#F47961")));
        thisHolder.tipsText.setText(task.getDesc());
        thisHolder.progressBar.setMax(task.getNeed_level());
        // Math.min gives the same clamp as the other binders: now_level 12 with need_level 10
        // shows a full bar of 10.
        thisHolder.progressBar.setProgress(Math.min(task.getNow_level(), task.getNeed_level()));
        thisHolder.taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as the other rows but based on now_level, with its own toast wording
                // for the remaining count.
                if (task.getNow_level() < task.getNeed_level()) {
                    String toastMsg = "还差" + (task.getNeed_level() - task.getNow_level()) + "道题即可抽奖";
                    ToastUtils2.showToastCancelPrevious(BaseApplication.getContext(), toastMsg, Toast.LENGTH_SHORT);
                } else {
                    AnswerPageRouter.onTaskItemClick(context, task);
                }
            }
        });

    }

    /**
     * Formats the next_level_desc string with nextLevel and highlights it; it reads no task entry,
     * so it also works when the list is empty.
     */
    private void bindNextLevelHolder(RecyclerView.ViewHolder holder) {
        NextLevelHolder thisHolder = (NextLevelHolder) holder;
        Logger.d("PassTaskAdapter", "nextLevel=" + nextLevel);
        thisHolder.descText.setText(SpanTextHelper.highlight(String.format(context.getResources().getString(R.string.next_level_desc),
                "" + nextLevel), Color.parseColor("#F47961")));
    }

    /**
     * Binds a regular task row: like the guafen row, but with the 元 reward suffix, a
     * withdraw-change icon shown only when extract is 1, and a coin icon set on every bind.
     */
    private void bindTaskHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder thisHolder = (ViewHolder) holder;
        final TaskEntity.CgTaskListBean task = taskList.get(position);
        thisHolder.titleText.setText(task.getTitle());
        thisHolder.rewardText.setText("x" + task.getReward() + "元");
        // Here status 0 and every unknown status fall to not_complete, so this row type always
        // gets a background.
        switch (task.getStatus()) {
            case 1:
                thisHolder.taskButton.setBackgroundResource(R.drawable.btn_finish);
                break;
            case 2:
            case 3:
                thisHolder.taskButton.setBackgroundResource(R.drawable.btn_get);
                break;
            case 0:
            default:
                thisHolder.taskButton.setBackgroundResource(R.drawable.not_complete);
                break;
        }
        thisHolder.progressText.setText("" + task.getNow_count());

        thisHolder.progressAllText.setText("/" + task.getNeed_level());
        thisHolder.progressBar.setMax(task.getNeed_level());
        thisHolder.progressBar.setProgress(task.getNow_count() > task.getNeed_level() ? task.getNeed_level() : task.getNow_count());
        thisHolder.taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (task.getNow_count() < task.getNeed_level()) {
                    String toastMsg = "还差" + (task.getNeed_level() - task.getNow_count()) + "道题即可领取奖励";
                    ToastUtils2.showToastCancelPrevious(BaseApplication.getContext(), toastMsg, Toast.LENGTH_SHORT);
                } else {
                    AnswerPageRouter.onTaskItemClick(context, task);
                }
            }
        });
        // Visibility is set in both branches because holders are recycled and would otherwise keep
        // the previous row's icon state.
        if (task.getExtract() == 1) {
            thisHolder.withdrawChangeIcon.setVisibility(View.VISIBLE);
        } else {
            thisHolder.withdrawChangeIcon.setVisibility(View.GONE);
        }

        thisHolder.coinIcon.setBackgroundResource(R.drawable.task_coin_icon);
    }

    // One extra row at the end for the next-level footer
    @Override
    public int getItemCount() {
        // For example, 3 tasks give a count of 4 with the footer at position 3, and a null list
        // still gives 1.
        return taskList != null ? taskList.size() + 1 : 1;
    }

    // 0: extract, 1: guafen, 2: normal task, 3: next-level footer
    @Override
    public int getItemViewType(int position) {
        // With a null list the single row reports code 0, but onBindViewHolder returns before any
        // cast, so it is never bound as an extract row.
        if (taskList == null) {
            return 0;
        }
        // Checked before the list is indexed: the position equal to the size is the footer, and
        // calling get there would be out of range.
        if(position == taskList.size()) {
            return 3;
        }
        // equals is called on the literal, so a null type falls through to code 2 instead of
        // throwing.
        if ("go_extract".equals(taskList.get(position).getType())) {
            return 0;
        }
        if ("guafen".equals(taskList.get(position).getType())) {
            return 1;
        }
        // "win" and every unrecognised type both map to code 2.
        if ("win".equals(taskList.get(position).getType())) {
            return 2;
        }
        return 2;
    }

    /**
     * Caches the footer's description view so that binding needs no lookup.
     */
    public final class NextLevelHolder extends RecyclerView.ViewHolder {
        public TextView descText;

        public NextLevelHolder(View view) {
            super(view);
            descText = view.findViewById(R.id.tv_next_level_desc);
        }
    }

    /**
     * Looks up each view once when created; the regular task layout must contain all eight ids,
     * because bindTaskHolder uses every one of them.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView taskButton;

        public TextView progressText;

        public TextView progressAllText;

        public TextView titleText;

        public ImageView withdrawChangeIcon;

        public TextView rewardText;

        public ImageView coinIcon;

        public ProgressBar progressBar;

        public ViewHolder(View view) {
            super(view);
            taskButton = view.findViewById(R.id.ib_task_btn);
            progressText = view.findViewById(R.id.tv_progress);
            progressAllText = view.findViewById(R.id.tv_progress_all);
            titleText = view.findViewById(R.id.tv_task_title);
            withdrawChangeIcon = view.findViewById(R.id.iv_tixian_change);
            rewardText = view.findViewById(R.id.tv_reward_num);
            coinIcon = view.findViewById(R.id.iv_coin_icon);
            progressBar = view.findViewById(R.id.task_progress);
        }
    }

    /**
     * Holds only the four views the extract binder touches.
     */
    public final class ExtractHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public ImageView taskButton;

        public TextView tipsText;

        public ProgressBar progressBar;

        public ExtractHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_task_title);
            taskButton = view.findViewById(R.id.ib_task_btn);
            tipsText = view.findViewById(R.id.tv_extract_tips);
            progressBar = view.findViewById(R.id.task_progress);
        }
    }

    /**
     * Shares the ids used by ViewHolder for the common views, plus a separate description view for
     * the guafen layout.
     */
    public final class GuanfenViewHolder extends RecyclerView.ViewHolder {
        public ImageView taskButton;

        public TextView progressText;

        public TextView progressAllText;

        public TextView titleText;

        public TextView rewardText;

        public ImageView coinIcon;

        public ProgressBar progressBar;

        public TextView descText;

        public GuanfenViewHolder(View view) {
            super(view);
            taskButton = view.findViewById(R.id.ib_task_btn);
            progressText = view.findViewById(R.id.tv_progress);
            progressAllText = view.findViewById(R.id.tv_progress_all);
            titleText = view.findViewById(R.id.tv_task_title);
            rewardText = view.findViewById(R.id.tv_reward_num);
            coinIcon = view.findViewById(R.id.iv_coin_icon);
            progressBar = view.findViewById(R.id.task_progress);
            descText = view.findViewById(R.id.tv_guanfen_sdesc);
        }
    }

    public interface AdapterListener {

    }

}
