package com.uservoice.uservoicesdk.bean;

/**
 * An article's topic, or a suggestion's forum topic. A forum sorts its suggestions into
 * categories.
 */
public class Topic {
    private String name;
    private Forum forum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Forum getForum() {
        return forum;
    }

    public static class Category {
        private int id;
        private String name;

        public Category(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /** What a spinner shows. */
        @Override
        public String toString() {
            return name;
        }
    }
}
