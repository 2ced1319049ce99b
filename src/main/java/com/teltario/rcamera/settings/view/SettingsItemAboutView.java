/*
 * Row view for the About settings entry. After XML inflation it caches its title text and a
 * new-item hint icon. bindItem then shows the item's title, and shows the hint only while the
 * notification count for "Setting.About" is positive.
 */
package com.teltario.rcamera.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.rcamera.settings.SettingsItem;
import com.teltario.rcamera.util.SettingNotification;
import com.teltario.rcamera2.R;

public class SettingsItemAboutView extends LinearLayout implements ISettingsItemView{
    private static final String TAG = "RCamera-SettingsItemAboutView";

    private TextView mTitleTextView;
    private ImageView mImageNewHint;

    public SettingsItemAboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups run here because the children exist only after inflation, so calling
        // bindItem before this would hit null fields.
        mTitleTextView = (TextView) findViewById(android.R.id.text1);
        mImageNewHint = (ImageView) findViewById(R.id.new_hint);
    }

    @Override
    public void bindItem(SettingsItem item){
        mTitleTextView.setText(item.getTitle());

        // A count of zero or less hides the hint with INVISIBLE, which keeps its layout space.
        if (SettingNotification.getCountOfKey("Setting.About") > 0){
            mImageNewHint.setVisibility(VISIBLE);
        }else{
            mImageNewHint.setVisibility(INVISIBLE);
        }
    }
}
