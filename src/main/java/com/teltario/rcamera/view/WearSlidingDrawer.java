/*
 * Shows the watch's camera setting buttons in a SlidingDrawer and lays out whichever of them are
 * active. The constructor creates the five buttons and chooses round or rectangular sizing.
 * onFinishInflate then builds the sublayouts inside setting_layout, so it depends on those values
 * already being set. Callers switch buttons through setButtonVisibility, which updates
 * mActiveSettings and has updateSettingLayout refill the sublayouts in SETTING_ORDER. The drawer
 * listens to its own open and close events to resize and re-skin the handle.
 */
package com.teltario.rcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import com.teltario.rcamera.Utility;
import com.teltario.rcamera.wear.DeviceStats;
import com.teltario.rcamera2.R;

import java.util.ArrayList;

public class WearSlidingDrawer extends SlidingDrawer implements OnDrawerCloseListener, OnDrawerOpenListener {

    public enum WatchSettingTypes {
        Setting_Mode,
        Setting_ZoomControl,
        Setting_Flash,
        Setting_CountDown,
        Setting_SwitchCamera,
    }

    /**
     * Placement order of the buttons; updateSettingLayout walks this array rather than the enum,
     * so reordering it moves buttons between sublayouts.
     */
    private final WatchSettingTypes SETTING_ORDER[] = { WatchSettingTypes.Setting_Mode
            , WatchSettingTypes.Setting_Flash
            , WatchSettingTypes.Setting_SwitchCamera
            , WatchSettingTypes.Setting_ZoomControl
            , WatchSettingTypes.Setting_CountDown
    };

    /**
     * Settings currently placed in the drawer; on a round watch entries are only ever added here,
     * and only onDispatch empties the list.
     */
    private ArrayList<WatchSettingTypes> mActiveSettings = new ArrayList<WatchSettingTypes>();
    private LinearLayout mSetting_Layout = null;
    private final int SETTING_ITEM_COUNT_PERLINE = 2;   // Standard item count in each sublayout
    private LinearLayout[] mSetting_SubLayout = new LinearLayout[(SETTING_ORDER.length+1)/SETTING_ITEM_COUNT_PERLINE];   // Total layout = ((total_item_count+1) / standard_item_count_per_line)
    /**
     * Sublayout thickness in pixels, read from the round or rectangular dimension in the
     * constructor; -1 until then.
     */
    private int mSubLayout_height = -1;
    private int mCircleMiddleItem_Margin_top = -1;

    // vars use to designate different gui for rectangular watch and cicle watch
    private boolean mIsRound = false;
    /**
     * Alpha given to a round-watch button that is switched off, since such buttons stay in the
     * layout instead of being removed.
     */
    private float mCircleButtonAlphaValue = 0.3f;

    // Setting buttons shown in the drawer
    private SettingModeButton mModeButton;
    private SettingCountDownButton mCountDownButton;
    private SettingZoomControlButton mZoomControlButton;
    private SettingFlashButton mFlashButton;
    private SettingSwitchCameraButton mSwitchCameraButton;

    public WearSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnDrawerCloseListener(this);
        this.setOnDrawerOpenListener(this);
        initSettingButtonObject(context, attrs);

        // Read before the sizing below and before onFinishInflate, which also branches on mIsRound
        // to pick orientation.
        mIsRound = context.getResources().getConfiguration().isScreenRound();
        LinearLayout.LayoutParams param;
        // Round sublayouts stack buttons vertically, so the weight shares height; rectangular ones
        // share width across a row. One params object is given to all five buttons.
        if(mIsRound)
        {
            mSubLayout_height = (int)getResources().getDimension(R.dimen.circle_wear_setting_sublayout_height);
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1.0f);
        }
        else
        {
            mSubLayout_height = (int)getResources().getDimension(R.dimen.wear_setting_sublayout_height);
            param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        }
        mModeButton.setLayoutParams(param);
        mCountDownButton.setLayoutParams(param);
        mZoomControlButton.setLayoutParams(param);
        mFlashButton.setLayoutParams(param);
        mSwitchCameraButton.setLayoutParams(param);
        mModeButton.setVisibility(View.VISIBLE);
        mCountDownButton.setVisibility(View.VISIBLE);
        mZoomControlButton.setVisibility(View.VISIBLE);
        mFlashButton.setVisibility(View.VISIBLE);
        mSwitchCameraButton.setVisibility(View.VISIBLE);

        // Used only for the middle sublayout on a round watch.
        mCircleMiddleItem_Margin_top = (int)getResources().getDimension(R.dimen.circle_wear_setting_sublayout_middle_item_margin_top);
    }

    /**
     * Releases the setting layout's view references through Utility and empties the active list,
     * so the next VISIBLE request starts from nothing; on a round watch that request re-adds all
     * five settings.
     */
    public void onDispatch() {
        if( mSetting_Layout != null) {
            Utility.unbindViewGroupReferences(mSetting_Layout);
        }
        mActiveSettings.clear();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSetting_Layout = (LinearLayout)findViewById(R.id.setting_layout);

        LinearLayout.LayoutParams param ;
        if(mIsRound)
            param = new LinearLayout.LayoutParams(mSubLayout_height, -1);
        else
            param = new LinearLayout.LayoutParams(-1,mSubLayout_height);

        for( int i = 0; i < mSetting_SubLayout.length; ++i)
        {
            // Each sublayout is created once; updateSettingLayout later only empties and refills
            // them.
            if( mSetting_SubLayout[i] == null ) {
                mSetting_SubLayout[i] = new LinearLayout(getContext());
            }

            if( mSetting_SubLayout[i] != null) {
                if(mIsRound)
                {
                    // On a round watch the middle of the three columns is square and pushed down
                    // by the top margin, unlike the two outer columns.
                    if(i == 1)
                    {
                        LinearLayout.LayoutParams param_for_middle = new LinearLayout.LayoutParams(mSubLayout_height, mSubLayout_height);
                        param_for_middle.topMargin = mCircleMiddleItem_Margin_top;
                        mSetting_SubLayout[i].setLayoutParams(param_for_middle);
                    }
                    else
                    {
                        mSetting_SubLayout[i].setLayoutParams(param);
                    }

                    mSetting_SubLayout[i].setOrientation(LinearLayout.VERTICAL);
                }
                else {
                    mSetting_SubLayout[i].setLayoutParams(param);
                    mSetting_SubLayout[i].setOrientation(LinearLayout.HORIZONTAL);
                }

                mSetting_Layout.addView(mSetting_SubLayout[i]);
            }
        }
    }

    @Override
    public void onDrawerOpened() {
        // An open drawer stretches the handle across the full width and shows the down arrow.
        final View handle = getHandle();
        ViewGroup.LayoutParams params = handle.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        handle.setLayoutParams(params);
        handle.setBackgroundResource(R.drawable.asus_arrow_down);
    }

    @Override
    public void onDrawerClosed() {
        final View handle = getHandle();
        ViewGroup.LayoutParams params = handle.getLayoutParams();
        // A closed drawer shrinks the handle back to its fixed dimension width and shows the up
        // arrow.
        params.width = getResources().getDimensionPixelSize(R.dimen.wear_sliding_drawer_handle_width);
        handle.setLayoutParams(params);
        handle.setBackgroundResource(R.drawable.asus_arrow_up);
    }

    private void initSettingButtonObject(Context context, AttributeSet attrs){

        mModeButton = new SettingModeButton(context, attrs);
        mCountDownButton = new SettingCountDownButton(context, attrs);
        mZoomControlButton = new SettingZoomControlButton(context, attrs);
        mFlashButton = new SettingFlashButton(context, attrs);
        mSwitchCameraButton = new SettingSwitchCameraButton(context, attrs);
    }

    public View getModeButton(){
        return mModeButton;
    }
    public View getCountDownButton() {
        return mCountDownButton;
    }
    public View getZoomControlButton() {
        return mZoomControlButton;
    }
    public View getFlashButton() {
        return mFlashButton;
    }
    public View getSwitchCameraButton() { return mSwitchCameraButton; }

    public void setMode(DeviceStats.Mode mode){
        mModeButton.setMode(mode);
    }
    public void setCountDown(DeviceStats.CountDown countDown) {
        mCountDownButton.setCountDown(countDown);
    }
    public void setFlashState(DeviceStats.FlashState state) { mFlashButton.setFlashState(state); }

    public void setZoomControlVisibility(int visibility) {
        mZoomControlButton.setZoomControlVisibility(visibility);
    }

    public void setButtonEnabled(boolean enable, CircleImageView button)
    {
        button.setEnabled(enable);
    }

    public void setButtonVisibility(int visibility,WatchSettingTypes type){
        // The first VISIBLE request on a round watch activates all five settings at once, not just
        // this type; on a rectangular watch only this type is added.
        if( visibility == View.VISIBLE && ! mActiveSettings.contains(type)) {
            if(mIsRound)
                setRoundWatchInitLayout();
            else
                mActiveSettings.add(type);
            updateSettingLayout();

        } else if( visibility != View.VISIBLE && mActiveSettings.contains(type)) {
            // Round watches keep the button in place and dim it to mCircleButtonAlphaValue;
            // rectangular ones drop it so the remaining buttons close up.
            if(mIsRound)
                setButtonToAlpha(type,mCircleButtonAlphaValue);
            else
                mActiveSettings.remove(type);
            updateSettingLayout();
        } else if( visibility == View.VISIBLE && mActiveSettings.contains(type) ){
            if(mIsRound)
                setButtonToAlpha(type,1.0f);
        }
    }

    // Rebuild the sublayouts from the active settings, in SETTING_ORDER
    private void updateSettingLayout() {

        if( mSetting_Layout != null) {
            // Every sublayout is hidden and emptied first, so any sublayout that receives no
            // active button stays GONE.
            for( LinearLayout tmp_layout : mSetting_SubLayout)
            {
                if(tmp_layout != null) {
                    tmp_layout.setVisibility(View.GONE);
                    tmp_layout.removeAllViews();
                }
            }

            // view_count counts filled slots, and view_count / 2 picks the sublayout. For example,
            // with Mode, Flash and Zoom active on a rectangular watch, Mode and Flash share
            // sublayout 0 and Zoom starts sublayout 1.
            int view_count=0;
            for( WatchSettingTypes type : SETTING_ORDER)
            {
                // The index is taken before the active check, and inactive types do not advance
                // view_count, so they leave no gap.
                LinearLayout tmp_subLayout = mSetting_SubLayout[view_count/SETTING_ITEM_COUNT_PERLINE];
                if( mActiveSettings.contains(type) && tmp_subLayout != null ) {

                    // On a round watch the middle sublayout holds a single button
                    if(mIsRound && view_count == 1) {
                        // With all five active, Mode (count 0) and Flash (count 1) go to sublayout
                        // 0. The jump to 3 sends SwitchCamera alone to sublayout 1 (3/2), then
                        // Zoom and CountDown go to sublayout 2 (4/2 and 5/2).
                        view_count+=2;
                    }
                    else
                        view_count++;

                    tmp_subLayout.setVisibility(View.VISIBLE);
                    switch( type )
                    {
                        case Setting_Mode:
                            tmp_subLayout.addView(mModeButton);
                            break;

                        case Setting_ZoomControl:
                            tmp_subLayout.addView(mZoomControlButton);
                            break;

                        case Setting_Flash:
                            tmp_subLayout.addView(mFlashButton);
                            break;

                        case Setting_CountDown:
                            tmp_subLayout.addView(mCountDownButton);
                            break;
                        case Setting_SwitchCamera:
                            tmp_subLayout.addView(mSwitchCameraButton);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Adds every setting without checking which are already present; setButtonVisibility calls it
     * only when the requested type is missing.
     */
    public void setRoundWatchInitLayout() {
        for(WatchSettingTypes type  : SETTING_ORDER)
        {
            mActiveSettings.add(type);
        }
    }

    /**
     * Used only for round-watch dimming and restoring; the button stays in its sublayout.
     */
    private void setButtonToAlpha(WatchSettingTypes type, float alphaValue)
    {
        switch(type) {
            case Setting_Mode:
                mModeButton.setAlpha(alphaValue);
                break;
            case Setting_ZoomControl:
                mZoomControlButton.setAlpha(alphaValue);
                break;
            case Setting_Flash:
                mFlashButton.setAlpha(alphaValue);
                break;
            case Setting_CountDown:
                mCountDownButton.setAlpha(alphaValue);
                break;
            case Setting_SwitchCamera:
                mSwitchCameraButton.setAlpha(alphaValue);
                break;
            default:
                break;
        }
    }
}
