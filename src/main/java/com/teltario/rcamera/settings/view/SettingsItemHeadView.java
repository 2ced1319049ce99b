package com.teltario.rcamera.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.rcamera.settings.SettingsItem;

/**
 * Row for the header at the top of the settings list. Its title view is looked up after inflation, so it must be
 * created from a layout.
 */
public class SettingsItemHeadView extends LinearLayout implements ISettingsItemView{
    private TextView mTitleTextView;

    public SettingsItemHeadView(Context context, AttributeSet attrs) {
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
