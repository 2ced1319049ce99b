/*
 * Row view for the twist-watch-to-shoot setting. It shows the title, subtitle and checked state of
 * a TwistWatchToShotSettingsItem in views looked up once inflation finishes. It is display-only:
 * the check box state is set from the item, and nothing here reacts to taps.
 */
package com.teltario.rcamera.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.rcamera.settings.SettingsItem;
import com.teltario.rcamera.settings.TwistWatchToShotSettingsItem;
import com.teltario.rcamera2.R;

public class SettingsItemTwistWatchToShotView extends LinearLayout implements ISettingsItemView {
    private static final String TAG = "RCamera-SettingsItemTwistWatchToShotView";

    private  TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private CheckBox mCheckBox;

    public SettingsItemTwistWatchToShotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need the inflated children, so bindItem called before onFinishInflate
        // would find null fields.
        mTitleTextView = (TextView) findViewById(R.id.test_view_title);
        mSubTitleTextView = (TextView) findViewById(R.id.test_view_sub_title);
        mCheckBox = (CheckBox) findViewById(R.id.check_box);
    }

    @Override
    public void bindItem(SettingsItem item) {
        // Precondition: the item must be a TwistWatchToShotSettingsItem, otherwise this cast
        // throws ClassCastException.
        TwistWatchToShotSettingsItem twistWatchToShotSettingsItem = (TwistWatchToShotSettingsItem) item;
        boolean isChecked = twistWatchToShotSettingsItem.isChecked();
        mTitleTextView.setText(twistWatchToShotSettingsItem.getTitle());
        mSubTitleTextView.setText(twistWatchToShotSettingsItem.getSubTitle());
        mCheckBox.setChecked(isChecked);
    }
}
