package com.talnorex.entity;

import java.util.List;

/**
 * One page of a paged list. pageNo starts at 1; totalPages is the number of pages.
 */
public class Page<T> {
    private int pageNo;
    private int totalPages;
    private List<T> data;

    public int getPageNo() {
        return pageNo;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<T> getData() {
        return data;
    }
}
