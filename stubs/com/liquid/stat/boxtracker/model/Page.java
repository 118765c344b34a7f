// Stand-in for the maker's analytics SDK (BoxTracker): the page being shown.
package com.liquid.stat.boxtracker.model;

public class Page {

    private String page_start_time;
    private String refer;
    private String act_page;

    public void setPage_start_time(String page_start_time) {
        this.page_start_time = page_start_time;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setAct_page(String act_page) {
        this.act_page = act_page;
    }
}
