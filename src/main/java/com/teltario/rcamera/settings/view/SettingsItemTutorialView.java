package com.teltario.rcamera.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.rcamera.settings.SettingsItem;

/**
 * Row for the tutorial entry. Its title view is looked up after inflation, so it must be
 * created from a layout.
 */
public class SettingsItemTutorialView extends LinearLayout implements ISettingsItemView{
    private TextView mTitleTextView;

    public SettingsItemTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleTextView = (TextView) findViewById(android.R.id.text1);
    }

    @Override
    public void bindItem(SettingsItem item){
        mTitleTextView.setText(item.getTitle());
    }
}
