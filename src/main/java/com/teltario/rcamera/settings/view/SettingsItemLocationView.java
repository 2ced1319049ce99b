/*
 * Row view for the location setting. It shows a title, a subtitle and a check box, read from a
 * LocationSettingsItem, in views found once inflation finishes. It only displays the checked
 * state; nothing here listens for check box changes.
 */
package com.teltario.rcamera.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.rcamera.settings.LocationSettingsItem;
import com.teltario.rcamera.settings.SettingsItem;
import com.teltario.rcamera2.R;

public class SettingsItemLocationView extends LinearLayout implements ISettingsItemView {
    private static final String TAG = "RCamera-SettingsItemLocationView";

    private  TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private CheckBox mCheckBox;

    public SettingsItemLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need the inflated children, so they cannot move into the constructor.
        mTitleTextView = (TextView) findViewById(R.id.test_view_title);
        mSubTitleTextView = (TextView) findViewById(R.id.test_view_sub_title);
        mCheckBox = (CheckBox) findViewById(R.id.check_box);
    }

    @Override
    public void bindItem(SettingsItem item) {
        // Precondition: the item must be a LocationSettingsItem, otherwise this cast throws
        // ClassCastException.
        LocationSettingsItem locationSettingsItem = (LocationSettingsItem) item;
        mTitleTextView.setText(locationSettingsItem.getTitle());
        mSubTitleTextView.setText(locationSettingsItem.getSubTitle());
        mCheckBox.setChecked(locationSettingsItem.isChecked());
    }
}
