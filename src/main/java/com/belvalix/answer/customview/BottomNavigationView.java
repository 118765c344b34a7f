/*
 * Builds a bar of bottom tabs, with one inflated view per TabItem and each view given equal
 * weight. The constructor calls initData and then initTabViews. initData fills tabs from
 * AppInitializer2.tabItems or from a fixed default set. initTabViews inflates the views, sets the
 * badge state from the UserInfo counters, wires the clicks and selects index 0. selectTab swaps
 * each icon between its selected and normal image, preferring a remote URL through ImageLoader
 * over a drawable, and gates non-first tabs on login state and AppConfig.status. The tabs list and
 * the child views share indexes, so the code treats list index, child index and tab.position as
 * the same number.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liquid.box.R;

import ad.waterfall.UserInfo;
import ad.waterfall.AppInitializer2;
import ad.waterfall.UpdateDialogs;
import ad.waterfall.ImageLoader;
import ad.waterfall.Logger;
import ad.waterfall.StringUtils;
import ad.waterfall.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationView extends LinearLayout implements UserInfo.AccountListener {
    /**
     * Read and written only through getIndexCount and setIndexCount in this class.
     */
    private int indexCount = 0;

    /**
     * May stay null; the click handler checks it and calls it after selectTab has run.
     */
    private OnItemClickListener listener;

    /**
     * Display order of the tabs. After initTabViews, entry i owns child view i, and selectTab and
     * findTabIndex rely on that pairing.
     */
    protected List<TabItem> tabs = new ArrayList<>();
    //当前选中index
    private int currentIndex = 0;

    /**
     * Field initializers run after the LinearLayout constructor has returned, so getContext()
     * already has a value here.
     */
    protected int activeColor = getContext().getResources().getColor(R.color.appbox_main_color);
    protected int inactiveColor = getContext().getResources().getColor(R.color.grey_primary);




    /**
     * Passes null attrs so both constructors share one setup path.
     */
    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initData has to fill tabs before initTabViews, because one view is inflated per entry;
        // in the other order the bar would be empty.
        initData();
        initTabViews();

    }
    /**
     * Fills tabs from the configured items. A null or empty tabItems list falls back to
     * addDefaultTabs.
     */
    public void initData(){
        Logger.debug("samdev","initData="+(AppInitializer2.tabItems==null?"null":AppInitializer2.tabItems.size()));
        if(AppInitializer2.tabItems!=null){
            // Each configured item goes through addTab, which drops unknown keys. A non-empty list
            // made only of unknown keys therefore gives no tabs, and it does not fall back to the
            // defaults either, since the size check below sees a non-empty list.
            for(AppInitializer2.TabItem item:AppInitializer2.tabItems){
                addTab(item);
            }
        }
        if(AppInitializer2.tabItems==null||AppInitializer2.tabItems.size()<=0){
            addDefaultTabs();
        }
    }
    /**
     * With AppConfig.status == 1 the first and second default tabs swap titles and use the _review
     * icons. Positions 0, 3 and 4 set here are overwritten by initTabViews with indexes 0, 1 and
     * 2.
     */
    private void addDefaultTabs(){
       TabItem tab1;
        if(AppConfig.status == 1){
            tab1 = new TabItem(getContext().getString(R.string.bottom_tab1),R.drawable.game_review,R.drawable.game_narmal_review, null,null);
        }else{
            tab1 = new TabItem(getContext().getString(R.string.bottom_tab0),R.drawable.game,R.drawable.game_narmal, null,null);
        }
        tab1.position = 0;
        // tabKey is what the badge logic matches in initTabViews and refreshRedPoints, and what
        // findTabIndex searches.
        tab1.tabKey = "key_answer_page";
        tabs.add(tab1);

        TabItem tab3;
        if(AppConfig.status == 1){
            tab3 = new TabItem(getContext().getString(R.string.bottom_tab0),R.drawable.task_review,R.drawable.task_narmal_review, null,null);
        }else{
            tab3 = new TabItem(getContext().getString(R.string.bottom_tab1),R.drawable.task,R.drawable.task_narmal, null,null);
        }
        tab3.position = 3;
        tab3.tabKey = "key_task_page";
        tabs.add(tab3);
        TabItem tab2;
        if(AppConfig.status == 1){
            tab2 = new TabItem(getContext().getString(R.string.bottom_tab2),R.drawable.me_review,R.drawable.me_normal_review, null,null);
        }else{
            tab2 = new TabItem(getContext().getString(R.string.bottom_tab2),R.drawable.me,R.drawable.me_normal, null,null);
        }
        tab2.position = 4;
        tab2.tabKey = "key_my_page";
        tabs.add(tab2);
    }
    /**
     * Maps item.key to a type code and then builds the TabItem. Only the video and answer keys
     * keep item.title and the remote URLs. The task variants and the my page key get a local
     * string title and null URLs, so selectTab always shows drawables for them. An unknown key
     * leaves tabType at -1 and falls to default without adding anything. A null key throws
     * NullPointerException from the string switch.
     */
    private void addTab(AppInitializer2.TabItem item){
        int tabType=-1;
        switch (item.key){

            case "key_video_page"://视频页
                tabType=0;
                break;
            case "key_task_page"://任务
                tabType=1;
                break;
            case "key_task_page_new"://夺宝
                tabType=2;
                break;
            case "key_newtask_page"://任务页
                tabType=3;
                break;
            case "key_my_page"://我的页
                tabType=4;
                break;
            case "key_answer_page"://猜歌狂热页
                tabType=5;
                break;
        }
        // Every handled case assigns tab before using it; the default case never reads it.
        TabItem tab;
        switch(tabType) {
            case 0:
                //视频
                 tab = new TabItem(item.title,R.drawable.game,R.drawable.game_narmal, item.selectedUrl, item.normalUrl);
                tab.position = item.position;
                tab.tabKey = item.key;
                tabs.add(tab);
                break;

            case 5:
                //猜歌
                if(AppConfig.status == 1){
                    tab = new TabItem(item.title,R.drawable.game_review,R.drawable.game_narmal_review, item.selectedUrl, item.normalUrl);
                }else{
                    tab = new TabItem(item.title,R.drawable.game,R.drawable.game_narmal,item.selectedUrl, item.normalUrl);
                }
                tab.position = item.position;
                tab.tabKey = item.key;
                tabs.add(tab);
                break;

            // These three keys share the task title and icons. tabKey keeps the original key, so
            // only "key_task_page" gets the task badge.
            case 1:
            case 2:
            case 3:
                //任务
                if(AppConfig.status == 1){
                    tab = new TabItem(getContext().getString(R.string.bottom_tab1),R.drawable.task_review,R.drawable.task_narmal_review, null,null);
                }else{
                    tab = new TabItem(getContext().getString(R.string.bottom_tab1),R.drawable.task,R.drawable.task_narmal, null,null);
                }
                // The configured position is kept only until initTabViews replaces it with the
                // list index.
                tab.position = item.position;
                tab.tabKey = item.key;
                tabs.add(tab);
                break;
            case 4:
                //我的
                if(AppConfig.status == 1){
                    tab = new TabItem(getContext().getString(R.string.bottom_tab2),R.drawable.me_review,R.drawable.me_normal_review, null,null);
                }else{
                    tab = new TabItem(getContext().getString(R.string.bottom_tab2),R.drawable.me,R.drawable.me_normal, null,null);
                }
                tab.position = item.position;
                tab.tabKey = item.key;
                tabs.add(tab);
                break;
            default:
                //未知的tab类型不处理
                break;

        }
    }

    @Override
    public void accountStateChange() {

    }

    @Override
    public void updateAccountInfo() {

    }


    /**
     * Rebuilds every tab view from tabs and then selects the first tab.
     */
    protected void initTabViews() {

        // Clearing the old children keeps child i matched to tabs[i] when this runs more than
        // once.
        this.removeAllViews();

        //依次加入自定义tabView
        int size = tabs.size();

        for (int i = 0; i < size; i++) {
            final TabItem tab = tabs.get(i);
            // Inflated with a null parent, so the root layout params from the XML are not applied;
            // the params are set explicitly below instead.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_navaiigation_layout,null);
            tab.tabView = view;
            tab.icon = view.findViewById(R.id.tab_image);
            tab.redPointView = view.findViewById(R.id.red_point);
            tab.redPointText = view.findViewById(R.id.red_point_tv);
            // The click handler and selectTab both use this index, not the configured position.
            tab.position = i;
            //任务红点初始化
            if(StringUtils.equals(tab.tabKey,"key_task_page")){
                if(UserInfo.getInstance().taskWaitCount<=0) {
                    tab.redPointView.setVisibility(View.GONE);
                    tab.redPointText.setVisibility(View.GONE);
                } else if(UserInfo.getInstance().taskWaitCount==1) {
                    tab.redPointView.setVisibility(View.VISIBLE);
                    tab.redPointText.setVisibility(View.GONE);
                } else if(UserInfo.getInstance().taskWaitCount>1){
                    tab.redPointView.setVisibility(View.GONE);
                    tab.redPointText.setVisibility(View.VISIBLE);
                    tab.redPointText.setText(""+UserInfo.getInstance().taskWaitCount);
                }
            }
            if(StringUtils.equals(tab.tabKey,"key_my_page")){
                if(UserInfo.getInstance().myPageWaitCount<=0) {
                    tab.redPointView.setVisibility(View.GONE);
                    tab.redPointText.setVisibility(View.GONE);
                } else if(UserInfo.getInstance().myPageWaitCount==1) {
                    tab.redPointView.setVisibility(View.VISIBLE);
                    tab.redPointText.setVisibility(View.GONE);
                } else if(UserInfo.getInstance().myPageWaitCount>1){
                    tab.redPointView.setVisibility(View.GONE);
                    tab.redPointText.setVisibility(View.VISIBLE);
                    tab.redPointText.setText(""+UserInfo.getInstance().myPageWaitCount);
                }
            }
            // The listener is called even when selectTab showed the login dialog instead of
            // switching tabs.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab.position);
                    if (listener != null) {
                        listener.onClick(tab.position, tab);
                    }
                }
            });
            // MATCH_PARENT together with weight 1.0 splits the space equally among all tab views
            // along the layout's orientation.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1.0F;
            addView(view, params);

        }
        // Index 0 always passes the login gate in selectTab, so the first tab starts out selected.
        selectTab(0);
    }
    /**
     * Any tab other than 0 can be selected only when logged in or when AppConfig.status is not 0.
     * Otherwise the WeChat login dialog is shown and currentIndex is left unchanged. A position
     * outside the range makes every tab inactive.
     */
    public void selectTab(int position) {
        // Uses the child count but reads from tabs, which depends on the two being paired one to
        // one by initTabViews.
        int size = getChildCount();

        if(position == 0 || UserInfo.getInstance().isLoggedIn() || AppConfig.status!=0) {
            //选择状态
            if (size > 0) {
                for (int i = 0; i < size; i++) {

                    TabItem tabItem = tabs.get(i);


                    if (i == position) {
                        //activate the selected navigation view
                        currentIndex = i;
                        // With a non-empty URL, ImageLoader receives the drawable id together with
                        // the URL; otherwise the drawable is set directly.
                        if(StringUtils.isNotEmpty(tabItem.selectedUrl)){
                            ImageLoader.loadImage(tabItem.icon, tabItem.selectedUrl, tabItem.selectedIcon);
                        }
                        else{
                            tabItem.icon.setImageResource(tabItem.selectedIcon);
                        }
                    } else {
                        //inactivate others navigation view
                        if(StringUtils.isNotEmpty(tabItem.normalUrl)){
                            ImageLoader.loadImage(tabItem.icon, tabItem.normalUrl, tabItem.normalIcon);
                        }
                        else{
                            tabItem.icon.setImageResource(tabItem.normalIcon);
                        }
                    }
                }
            }
        }else{
            UpdateDialogs.showWxLoginDialog(getContext());
        }
    }


    /**
     * Returns the index of the first tab whose tabKey equals key. A key that matches nothing also
     * returns 0, so callers can't tell "not found" apart from the first tab.
     */
    public int findTabIndex(String key) {
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            TabItem tabItem = tabs.get(i);
            if(tabItem.tabKey.equals(key)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Receives the tab's list index and its TabItem.
     */
    public interface OnItemClickListener {
        void onClick(int position, BottomNavigationView.TabItem tab);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getIndexCount() {
        return indexCount;
    }

    public void setIndexCount(int indexCount) {
        this.indexCount = indexCount;
    }
    /**
     * Re-reads the UserInfo counters into the existing badge views using the same rules as
     * initTabViews. Tabs whose view has not been inflated yet are skipped.
     */
    public void refreshRedPoints(){
        for(TabItem tabItem:tabs){
            if(tabItem.tabView!=null){
                if(StringUtils.equals(tabItem.tabKey,"key_task_page")){
                    if(UserInfo.getInstance().taskWaitCount<=0) {
                        tabItem.redPointView.setVisibility(View.GONE);
                        tabItem.redPointText.setVisibility(View.GONE);
                    } else if(UserInfo.getInstance().taskWaitCount==1) {
                        tabItem.redPointView.setVisibility(View.VISIBLE);
                        tabItem.redPointText.setVisibility(View.GONE);
                    } else if(UserInfo.getInstance().taskWaitCount>1){
                        tabItem.redPointView.setVisibility(View.GONE);
                        tabItem.redPointText.setVisibility(View.VISIBLE);
                        tabItem.redPointText.setText(""+UserInfo.getInstance().taskWaitCount);
                    }
                }
                if(StringUtils.equals(tabItem.tabKey,"key_my_page")){
                    if(UserInfo.getInstance().myPageWaitCount<=0) {
                        tabItem.redPointView.setVisibility(View.GONE);
                        tabItem.redPointText.setVisibility(View.GONE);
                    } else if(UserInfo.getInstance().myPageWaitCount==1) {
                        tabItem.redPointView.setVisibility(View.VISIBLE);
                        tabItem.redPointText.setVisibility(View.GONE);
                    } else if(UserInfo.getInstance().myPageWaitCount>1){
                        tabItem.redPointView.setVisibility(View.GONE);
                        tabItem.redPointText.setVisibility(View.VISIBLE);
                        tabItem.redPointText.setText(""+UserInfo.getInstance().myPageWaitCount);
                    }
                }
            }
        }
    }

    /**
     * Inner, non-static class, so each item holds a reference to its BottomNavigationView.
     * tabView, icon and the two badge views stay null until initTabViews fills them.
     */
    public class TabItem {
        public String title;
        public int position;
        public String normalUrl, selectedUrl,tabKey;
        public int normalIcon, selectedIcon;
        public  View tabView;
        public  ImageView icon;
        public TextView redPointView;
        public TextView redPointText;

        /**
         * The argument order is selected first, then normal, for both the drawables and the URLs.
         */
        public TabItem(String title, int selectedIcon, int normalIcon, String selectedUrl, String normalUrl) {
            this.title = title;
            this.selectedIcon = selectedIcon;
            this.normalIcon = normalIcon;
            this.selectedUrl = selectedUrl;
            this.normalUrl = normalUrl;

        }
    }
}
