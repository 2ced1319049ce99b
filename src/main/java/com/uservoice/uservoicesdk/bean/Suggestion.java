/*
 * Gson fills a suggestion from the server's JSON, with snake_case keys mapped by annotations, and
 * the getters expose the result read-only. Nothing in it is set after parsing. The static helper
 * is separate from any instance: it turns a status name into the app's translated text.
 */
package com.uservoice.uservoicesdk.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.uservoice.uservoicesdk.R;

import java.util.Date;

/** An idea posted to a forum, with its status, the admins' response and its counters. */
public class Suggestion {
    private int id;
    private String title;
    private String text;
    @SerializedName("created_at")
    private Date createdAt;
    private Creater creator;
    private Status status;
    private Response response;
    private Topic topic;
    @SerializedName("comments_count")
    private int commentsCount;
    @SerializedName("subscriber_count")
    private int subscriberCount;

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getText() { return text; }
    public Date getCreatedAt() { return createdAt; }
    public Creater getCreater() { return creator; }
    public Status getStatus() { return status; }
    public Response getResponse() { return response; }
    public Topic getTopic() { return topic; }
    public int getCommentsCount() { return commentsCount; }
    public int getSubscriberCount() { return subscriberCount; }

    /** The translated text of a status name; an unknown name shows as it is. */
    public static String getTranslationStatus(Context context, String status) {
        // A missing status shows as empty text rather than failing in toLowerCase below.
        if (status == null) {
            return "";
        }
        // Matching uses the lower-cased name, so "Under Review" becomes "under review" and picks
        // the under-review string, and "PLANNED" finds the planned case.
        switch (status.toLowerCase()) {
            case "under review":
                return context.getString(R.string.uf_sdk_suggestion_status_under_review);
            case "planned":
                return context.getString(R.string.uf_sdk_suggestion_status_planned);
            case "implemented":
                return context.getString(R.string.uf_sdk_suggestion_status_implemented);
            case "completed":
                return context.getString(R.string.uf_sdk_suggestion_status_completed);
            case "declined":
                return context.getString(R.string.uf_sdk_suggestion_status_declined);
            case "answered":
                return context.getString(R.string.uf_sdk_suggestion_status_answered);
            default:
                return status;
        }
    }
}
