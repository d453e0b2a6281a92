package com.talnorex.entity;

import java.util.List;

/**
 * One page of finished tasks. page_index starts at 1.
 */
public class TaskPageBean {
    private int page_index;
    private int page_count;
    private List<TaskBean> list;

    public int getPage_index() {
        return page_index;
    }

    public int getPage_count() {
        return page_count;
    }

    public List<TaskBean> getList() {
        return list;
    }
}
