/*
 * Builds the settings list: the constructor creates one item per row in a fixed order, head first
 * and about last, adding the user feedback row only when CameraCustomizeFeature allows it. getView
 * inflates each row from the layout its item names and hands the item to that view, which must
 * implement ISettingsItemView. Each row's view type is its item's Type ordinal, so the type count
 * is the enum size.
 */
package com.teltario.rcamera.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.teltario.rcamera.CameraCustomizeFeature;
import com.teltario.rcamera.UserSettings;
import com.teltario.rcamera.settings.view.ISettingsItemView;
import com.teltario.rcamera2.R;

public class SettingsListAdapter extends ArrayAdapter<SettingsItem> {
    private LayoutInflater mLayoutInflater;

    private SettingsItem mSettingsHeadSettingsItem;
    private SettingsItem mLocationSettingsItem;
    private SettingsItem mTwistWatchToShotSettingsItem;
    private SettingsItem mMuteSoundSettingsItem;
    private SettingsItem mTutorialSettingsItem;
    private SettingsItem mUserFeedbackSettingsItem;
    private SettingsItem mEncourageUsSettingsItem;
    private SettingsItem mAboutSettingsItem;

    /**
     * textViewResourceId goes to ArrayAdapter, but rows are built by getView from each item's own
     * layout.
     */
    public SettingsListAdapter(Context context, int textViewResourceId,
                               UserSettings userSettings) {
        super(context, textViewResourceId);
        mLayoutInflater = LayoutInflater.from(context);

        mSettingsHeadSettingsItem = new HeadSettingsItem(SettingsItem.Type.HEAD,
                context.getString(R.string.title_setting));

        mLocationSettingsItem = new LocationSettingsItem(SettingsItem.Type.LOCATION,
                context.getString(R.string.title_gps), context,
                userSettings);

        mTwistWatchToShotSettingsItem = new TwistWatchToShotSettingsItem(
                SettingsItem.Type.TWIST_WATCH_TO_SHOT,
                context.getString(R.string.tutorial_twist_wrist_to_capture), context,
                userSettings);

        mMuteSoundSettingsItem = new MuteSoundSettingsItem(SettingsItem.Type.MUTE_SOUND,
                context.getString(R.string.title_shutter_sound), context, userSettings);

        mTutorialSettingsItem = new TutorialSettingsItem(SettingsItem.Type.TUTORIAL,
                context.getString(R.string.title_tutorial));

        mEncourageUsSettingsItem = new EncourageUsSettingsItem(SettingsItem.Type.ENCOURAGE_US,
                context.getString(R.string.title_encourage_us_page));

        mAboutSettingsItem = new AboutSettingsItem(SettingsItem.Type.ABOUT,
                context.getString(R.string.title_about_page));

        add(mSettingsHeadSettingsItem);
        add(mLocationSettingsItem);
        add(mTwistWatchToShotSettingsItem);
        add(mMuteSoundSettingsItem);
        add(mTutorialSettingsItem);
        // When unsupported, mUserFeedbackSettingsItem stays null and the list holds seven rows
        // instead of eight.
        if (CameraCustomizeFeature.isSupportUserFeedback()) {
            mUserFeedbackSettingsItem = new UserFeedbackSettingsItem(
                    SettingsItem.Type.USER_FEEDBACK,
                    context.getString(R.string.uf_sdk_feedback_and_help));
            add(mUserFeedbackSettingsItem);
        }
        add(mEncourageUsSettingsItem);
        add(mAboutSettingsItem);
    }

    /**
     * Removes the mute sound row by identity; rows after it shift up one position.
     */
    public void disableMuteSoundItem() {
        remove(mMuteSoundSettingsItem);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsItem settingsItem = getItem(position);

        // convertView is ignored, so each call inflates a fresh view; parent supplies layout
        // params but the view is not attached.
        View settingItemView = mLayoutInflater.inflate(
                settingsItem.getViewResourceId(), parent, false);

        // Throws ClassCastException if a layout's root view does not implement ISettingsItemView.
        ISettingsItemView iSettingsItemView = (ISettingsItemView) settingItemView;

        iSettingsItemView.bindItem(getItem(position));

        return settingItemView;
    }

    @Override
    public int getViewTypeCount() {
        // Eight view types, one per Type constant, even without the feedback row; getItemViewType
        // must stay below this count.
        return SettingsItem.Type.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        SettingsItem settingsItem = getItem(position);
        // Ordinals run 0 to 7, e.g. MUTE_SOUND gives 3.
        return settingsItem.getType().ordinal();
    }

}
