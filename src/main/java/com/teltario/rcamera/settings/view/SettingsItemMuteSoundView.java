/*
 * Row view for the camera sound setting. It shows the title, subtitle and checked state from a
 * MuteSoundSettingsItem, plus a new-item hint that is visible while the "Setting.CameraSound"
 * notification count is positive. At inflation it also pads the hint so the icon is shifted along
 * by the check box width minus the icon width.
 */
package com.teltario.rcamera.settings.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.rcamera.settings.MuteSoundSettingsItem;
import com.teltario.rcamera.settings.SettingsItem;
import com.teltario.rcamera.util.SettingNotification;
import com.teltario.rcamera2.R;

public class SettingsItemMuteSoundView extends LinearLayout implements ISettingsItemView {
    private static final String TAG = "RCamera-SettingsItemMuteSoundView";

    private  TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private CheckBox mCheckBox;
    private ImageView mImageNewHint;

    public SettingsItemMuteSoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleTextView = (TextView) findViewById(R.id.test_view_title);
        mSubTitleTextView = (TextView) findViewById(R.id.test_view_sub_title);
        mCheckBox = (CheckBox) findViewById(R.id.check_box);
        mImageNewHint = (ImageView) findViewById(R.id.new_hint);

        Drawable drawableNewHint = mImageNewHint.getResources().getDrawable(R.drawable.asus_new_feature_icon);
        int hintWidth = drawableNewHint.getIntrinsicWidth();
        // Start padding = check box layout width - icon intrinsic width. For example, a 48 px box
        // and a 16 px icon give 32 px, so the icon ends 48 px after the hint's start. This relies
        // on the check box layout params holding a fixed pixel width.
        mImageNewHint.setPaddingRelative(mCheckBox.getLayoutParams().width - hintWidth, 0, 0, 0);
    }

    @Override
    public void bindItem(SettingsItem item) {
        // The cast requires a MuteSoundSettingsItem; any other item throws ClassCastException.
        MuteSoundSettingsItem muteSoundSettingsItem = (MuteSoundSettingsItem) item;
        boolean isChecked = muteSoundSettingsItem.isChecked();
        mTitleTextView.setText(muteSoundSettingsItem.getTitle());
        mSubTitleTextView.setText(muteSoundSettingsItem.getSubTitle());
        mCheckBox.setChecked(isChecked);

        // A count of zero or less hides the hint with INVISIBLE, so its space in the row stays
        // reserved.
        if (SettingNotification.getCountOfKey("Setting.CameraSound") > 0){
            mImageNewHint.setVisibility(VISIBLE);
        }else{
            mImageNewHint.setVisibility(INVISIBLE);
        }
    }
}
