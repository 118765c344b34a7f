/*
 * Hosts the task page: a title bar, a RecyclerView backed by PassTaskAdapter, and an empty layout
 * shown when the network is down, the request fails or the reply cannot be parsed. The list is
 * fetched by POST on resume, on becoming visible once a view exists, on a TaskRefreshMessageEvent,
 * on an account info update, or when the empty layout is tapped. Every one of these paths goes
 * through loadTaskList, which does nothing unless the fragment is visible to the user. Results are
 * written into the same list instance the adapter holds, and then the adapter is notified. The
 * EventBus and account listeners are registered with the view and removed when it is destroyed.
 */
package com.belvalix.answer.home.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.R;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.DailyRedRefreshMessageEvent;
import com.liquid.box.message.TaskRefreshMessageEvent;
import com.belvalix.answer.customview.TitleView;
import com.belvalix.answer.home.task.entity.TaskEntity;

import ad.waterfall.AccountStateHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import ad.waterfall.Logger;
import ad.waterfall.NetworkUtils2;
import com.gyf.immersionbar.ImmersionBar;
import ad.waterfall.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TaskFragment extends BaseFragment {


    private View rootView;

    private TitleView titleView;
    private PassTaskAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * The same instance is handed to the adapter, so handleTaskList refills it in place rather
     * than replacing it.
     */
    private List<TaskEntity.CgTaskListBean> taskList;
    private LinearLayout emptyLayout;

    private long lastLoadTime = 0;
    private boolean skipVisibleRefresh;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView is non-null only after onCreateView, so visibility hints that arrive earlier
        // load nothing; onResume also loads.
        if (isVisibleToUser && !skipVisibleRefresh && getView() != null) {
            initImmersionBar();
            loadTaskList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_no_day_task, container, false);
        // initViews runs before registerListeners, because events and account callbacks reach
        // loadTaskList and showEmptyState, which need the adapter and views.
        initViews();
        registerListeners();
        return rootView;
    }

    private void initViews() {
        titleView = rootView.findViewById(R.id.title_view);
        emptyLayout = rootView.findViewById(R.id.layout_net_empty);
        recyclerView = rootView.findViewById(R.id.recycler_task);
        taskList = new ArrayList<>();
        adapter = new PassTaskAdapter(getActivity(), taskList);
        adapter.setListener(new PassTaskAdapter.AdapterListener() {

        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void showEmptyState(boolean show) {
        if (show) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Tapping the empty layout retries the load; the layout stays until a reply parses as
            // JSON.
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadTaskList();
                }
            });
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void registerListeners() {
        UserInfo.getInstance().addAccountListener(accountListener);
        // Paired with the removals in onDestroyView, so each recreated view registers exactly
        // once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserInfo.getInstance().removeAccountListener(accountListener);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskRefreshMessageEvent event) {
        loadTaskList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DailyRedRefreshMessageEvent event) {
        if (titleView != null) {
            titleView.onTipChanged(event.desc, event.status);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnswerRefreshMessageEvent event) {
        // Code 2 clears the title tip and code 3 resets the title state; other codes are ignored,
        // and a null titleView is skipped.
        if(event.code == 2) {
            if (titleView != null) {
                titleView.clearTip();
            }
        } else if(event.code == 3) {
            if (titleView != null) {
                titleView.resetState();
            }
        }

    }

    private UserInfo.AccountListener accountListener = new UserInfo.AccountListener() {
        @Override
        public void accountStateChange() {
            // The change is handled only while this page is shown.
            if (getUserVisibleHint()) {
                AccountStateHelper.getInstance().handleStateChange();
            }
        }

        @Override
        public void updateAccountInfo() {
            loadTaskList();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        loadTaskList();
        initImmersionBar();
    }

    private void loadTaskList() {
        // All load triggers pass through this check, so nothing is requested while the page is not
        // visible to the user.
        if (!getUserVisibleHint()) {
            return;
        }
        // When offline, the empty layout is shown and the current list is left untouched.
        if (!NetworkUtils2.isNetworkAvailable(getActivity())) {
            showEmptyState(true);
            return;
        }
        String url = "https://api.example/tasks/task_list";
        RetrofitHttpManager.post(url)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        handleTaskList(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        showEmptyState(true);
                    }

                    public void handleTaskList(String result) {
                        Logger.d("task", "task list=" + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            // The empty layout is hidden as soon as the body parses as JSON, even
                            // when code is not 1; in that case the old list stays on screen.
                            showEmptyState(false);
                            if (json.optInt("code") == 1) {
                                // If data is missing, optString returns an empty string and Gson
                                // yields null; the exception that follows is caught below and
                                // shows the empty layout.
                                TaskEntity taskEntity = GsonUtils.getGson().fromJson(json.optString("data"), TaskEntity.class);
                                // Clearing and then adding keeps the adapter's list reference; a
                                // null task list leaves only the footer row.
                                taskList.clear();
                                if (taskEntity.getCg_task_list() != null) {
                                    taskList.addAll(taskEntity.getCg_task_list());
                                }

                                // The next level is set before notifying, so the rebound footer
                                // shows the new value.
                                adapter.setNextLevel("" + taskEntity.getNext_level());
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            showEmptyState(true);
                            Logger.d("TaskFragment", e.getMessage());
                        }
                    }
                });
    }

    @Override
    public void initImmersionBar() {
        // Applied only while the page is visible; both onResume and the visibility hint call this.
        if (getUserVisibleHint()) {
            ImmersionBar
                    .with(TaskFragment.this)
                    .statusBarDarkFont(true)
                    .init();
        }
    }

    @Override
    public String getPageName() {
        return "p_task";
    }
}
