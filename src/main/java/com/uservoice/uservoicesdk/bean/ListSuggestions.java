/*
 * One page of suggestions as Gson parses it, with the paging data read from the JSON key
 * response_data; getPageInfo returns null when that key is absent.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** One page of suggestions. */
public class ListSuggestions {
    private List<Suggestion> suggestions = new ArrayList<Suggestion>();
    @SerializedName("response_data")
    private PageInfo pageInfo;

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
