package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

/** The user who wrote a suggestion, a comment or a response. */
public class Creater {
    private String name;
    @SerializedName("avatar_url")
    private String avatarUrl;

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
