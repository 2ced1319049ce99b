/*
 * One page of comments as Gson parses it, with the paging data read from the JSON key
 * response_data; getPageInfo returns null when that key is absent.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** One page of comments. */
public class ListComments {
    private List<Comment> comments = new ArrayList<Comment>();
    @SerializedName("response_data")
    private PageInfo pageInfo;

    public List<Comment> getComments() {
        return comments;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
