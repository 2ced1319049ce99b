/*
 * A comment on a suggestion as Gson fills it: text, time and author. Equality and hash use only
 * the numeric id, so two copies of the same comment, for example from two fetched pages, count as
 * one.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/** A comment on a suggestion. */
public class Comment {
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

    @Override
    public boolean equals(Object o) {
        return o instanceof Comment && ((Comment) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }}
