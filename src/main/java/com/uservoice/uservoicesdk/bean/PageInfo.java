package com.uservoice.uservoicesdk.bean;

/** Which page a list is and how many records all pages hold. */
public class PageInfo {
    private int page;
    private int per_page;
    private int total_records;

    public int getPage() {
        return page;
    }

    public int getTotal_records() {
        return total_records;
    }
}
