/*
 * Gives the portal's fragments a fixed order for building their views, plus small helpers.
 * Subclasses name a layout in setupLayout and fill the hooks. onCreateView keeps the inflated root
 * in mRootView, so findViewById, used inside those hooks, searches that root. The keyboard and
 * toast helpers check for an attached activity first, and popBackStack checks for a fragment
 * manager; getSharedPreferences checks neither.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Base of the portal's fragments. onCreateView inflates setupLayout(), hands a saved state to
 * onRestoreInstanceState, then runs init, setupView, setupAdapter and setupEvent in that order.
 */
public abstract class BaseFragment extends Fragment {
    protected static final String TAG = "UserVoiceFragment";

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before any hook runs, so findViewById works inside init, setupView, setupAdapter and
        // setupEvent; until then it returns null.
        mRootView = inflater.inflate(setupLayout(), container, false);
        if (savedInstanceState != null) {
            // Runs before init, so state restored here is in place when the views are built.
            onRestoreInstanceState(savedInstanceState);
        }
        init();
        setupView(mRootView);
        setupAdapter();
        setupEvent();
        return mRootView;
    }

    protected abstract int setupLayout();

    protected abstract void init();

    protected abstract void setupView(View rootView);

    protected void setupAdapter() {
    }

    protected void setupEvent() {
    }

    /** Clears what the fragment shows, for a new start. */
    protected void reset() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /** Returns true when the fragment handled Back itself. */
    public boolean onBackPressed() {
        return false;
    }

    public View findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    protected void popBackStack() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    protected void hideKeyboard() {
        Activity activity = getActivity();
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the window token of the focused view; nothing happens when no view has focus.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void showToast(int resId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    protected SharedPreferences getSharedPreferences() {
        // The file is named after the runtime class, so each subclass gets its own preferences;
        // the fragment must be attached for getActivity to return an activity.
        return getActivity().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }
}
