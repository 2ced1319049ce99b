/*
 * Gson fills the reply's text and time from created_at, and fills the author from the JSON key
 * creator into the Creater that getCreater returns.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/** The forum admins' response to a suggestion. */
public class Response {
    private int id;
    private String text;
    @SerializedName("created_at")
    private Date createdAt;
    private Creater creator;

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Creater getCreater() {
        return creator;
    }
}
