/*
 * Common base for settings rows: stores the row's Type and title given at construction, leaving
 * each subclass to name its row layout.
 */
package com.teltario.rcamera.settings;

public abstract class BaseSettingsItem implements SettingsItem {
    private final Type mType;

    private String mTitle;

    public BaseSettingsItem(Type type, String title) {
        mType = type;
        mTitle = title;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public abstract int getViewResourceId();
}
