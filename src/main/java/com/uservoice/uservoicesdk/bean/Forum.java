/*
 * A forum that Gson reads and that passes between screens as a Parcelable. writeToParcel writes
 * the id, the name, the category count and then each category's id and name. createFromParcel
 * reads them back in exactly that order, so the two must change together.
 */
package com.uservoice.uservoicesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A feedback forum and the categories its suggestions go in. */
public class Forum implements Parcelable {
    private int id;
    private String name;
    private List<Topic.Category> categories = new ArrayList<Topic.Category>();

    public int getId() {
        return id;
    }

    public List<Topic.Category> getCategories() {
        return categories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeInt(categories.size());
        for (Topic.Category category : categories) {
            out.writeInt(category.getId());
            out.writeString(category.getName());
        }
    }

    public static final Creator<Forum> CREATOR = new Creator<Forum>() {
        @Override
        public Forum createFromParcel(Parcel in) {
            Forum forum = new Forum();
            forum.id = in.readInt();
            forum.name = in.readString();
            // The count written before the categories drives this loop: with 3 written, three id
            // and name pairs are read and appended to the list that the field initializer already
            // created.
            for (int i = in.readInt(); i > 0; i--) {
                forum.categories.add(new Topic.Category(in.readInt(), in.readString()));
            }
            return forum;
        }

        @Override
        public Forum[] newArray(int size) {
            return new Forum[size];
        }
    };
}
