/*
 * A Parcelable page of articles; the list goes through Parcel's typed-list methods, and each
 * article is written and read by Article's own parcel code.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** One page of articles. */
public class ListArticles implements Parcelable {
    private List<Article> articles = new ArrayList<Article>();

    public ListArticles() {
    }

    public List<Article> getArticles() {
        return articles;
    }

    /**
     * The list object itself is stored, so later changes the caller makes to it show here too.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(articles);
    }

    public static final Creator<ListArticles> CREATOR = new Creator<ListArticles>() {
        @Override
        public ListArticles createFromParcel(Parcel in) {
            ListArticles list = new ListArticles();
            // readTypedList fills the empty list that the new instance's field initializer
            // created.
            in.readTypedList(list.articles, Article.CREATOR);
            return list;
        }

        @Override
        public ListArticles[] newArray(int size) {
            return new ListArticles[size];
        }
    };
}
