/*
 * Holds a knowledge-base article so it can travel in Intents and saved state as a Parcelable. Gson
 * fills the annotated fields by their JSON names, and setters fill the rest. writeToParcel and
 * CREATOR must stay in step: both handle the same twelve values in the same order. Any field added
 * to one must be added to the other at the same position, or every later value is read into the
 * wrong field.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A knowledge-base article. KBFields fills it from the EKM server's fields and
 * ArticleDeserializer from the feedback server's JSON. Two articles are equal when their ids are.
 */
public class Article implements Parcelable {
    private String id;
    private String title;
    private String answer;
    @SerializedName("answer_html")
    private String answerHTML;
    private Topic topic;
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("updated_at")
    private Date updatedAt;
    @SerializedName("language")
    private String languageCode;
    private int uses;
    private int catalogPriority;
    private int newsPriority;
    private int topFAQPriority;

    public Article() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setAnswer(String answer) { this.answer = answer; }
    public String getAnswerHTML() { return answerHTML; }
    public void setAnswerHTML(String answerHTML) { this.answerHTML = answerHTML; }
    public Topic getTopic() { return topic; }
    public void setTopic(Topic topic) { this.topic = topic; }
    public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }
    public void setUpdatedAt(Date updatedAt) { this.updatedAt = updatedAt; }
    public String getLanguageCode() { return languageCode; }
    public void setLanguageCode(String languageCode) { this.languageCode = languageCode; }
    public int getUses() { return uses; }
    public void setCatalogPriority(int priority) { this.catalogPriority = priority; }
    public void setNewsPriority(int priority) { this.newsPriority = priority; }
    public void setTopFAQPriority(int priority) { this.topFAQPriority = priority; }

    @Override
    public boolean equals(Object o) {
        // An article whose id is null equals nothing, not even itself, so a list or set lookup
        // cannot find it; hashCode gives such an article 0, which keeps the two methods
        // consistent.
        return o instanceof Article && id != null && id.equals(((Article) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(answer);
        out.writeString(answerHTML);
        // Only the topic's name is written, so its forum is lost; the reader rebuilds a Topic that
        // holds just this name, or no Topic when the name was null.
        out.writeString(topic == null ? null : topic.getName());
        // Dates go out as epoch milliseconds with -1 meaning null; a date of 1500 ms is written as
        // 1500 and read back as new Date(1500).
        out.writeLong(createdAt == null ? -1 : createdAt.getTime());
        out.writeLong(updatedAt == null ? -1 : updatedAt.getTime());
        out.writeString(languageCode);
        out.writeInt(uses);
        out.writeInt(catalogPriority);
        out.writeInt(newsPriority);
        out.writeInt(topFAQPriority);
    }

    /**
     * Android's Parcel finds this static field by its name to rebuild articles, for example when
     * ListArticles reads its typed list.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            Article article = new Article();
            article.id = in.readString();
            article.title = in.readString();
            article.answer = in.readString();
            article.answerHTML = in.readString();
            String topicName = in.readString();
            if (topicName != null) {
                article.topic = new Topic();
                article.topic.setName(topicName);
            }
            long created = in.readLong();
            // The reader turns any negative value, not just -1, back into null.
            article.createdAt = created < 0 ? null : new Date(created);
            long updated = in.readLong();
            article.updatedAt = updated < 0 ? null : new Date(updated);
            article.languageCode = in.readString();
            article.uses = in.readInt();
            article.catalogPriority = in.readInt();
            article.newsPriority = in.readInt();
            article.topFAQPriority = in.readInt();
            return article;
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
