/*
 * Base class for the SDK's fragments. It adds action bar reset, event bus registration, title
 * helpers, and SharedPreferences storage of the user's email, name and OAuth token. Each view
 * creation removes all tabs and restores standard navigation, so a subclass such as the search
 * screen must add its tabs afterwards. A subclass opts into the event bus through enableEventBus;
 * a registered fragment receives posted Intents in onNewIntent and is unregistered in onDestroy.
 * Preferences are read through the application context captured in onAttach, so the storage
 * helpers work only after attach.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.bean.Token;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

public abstract class UserVoiceBaseFragment extends BaseFragment {
	/**
	 * Preference keys shared by the save, read and clear helpers below.
	 */
	protected static final String SECRET = "secret";
	protected static final String TOKEN = "token";
	protected static final String EMAIL = "email";
	protected static final String NAME = "name";
	
	private Context appContext;

	protected Pattern emailFormat = Pattern.compile("\\A(\\w[-+.\\w!\\#\\$%&'\\*\\+\\-/=\\?\\^_`\\{\\|\\}~]*@([-\\w]*\\.)+[a-zA-Z]{2,9})\\z");
	/**
	 * Case-sensitive: the single character between the two lowercase parts may be anything except
	 * a lowercase letter or digit.
	 */
	protected Pattern illegalFormat =Pattern.compile("asus[^a-z0-9]zenui"); 
	
	/**
	 * Returns null while detached; the cast fails if the host is another activity class.
	 */
	public PortalActivity getUserVoiceActivity() {
		return (PortalActivity) getActivity();
	}
	
	/**
	 * Event bus handler for posted Intents; it passes them to onNewIntent, which does nothing
	 * unless a subclass overrides it.
	 */
	public void onEvent(Intent intent) {
		onNewIntent(intent);
	}
	
	protected void onNewIntent(Intent intent) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() != null) {
			getActivity().getActionBar().removeAllTabs();
			getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);			
		}
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context is kept so the preference helpers can still use it.
		appContext = getActivity().getApplicationContext();
	}
	
	/**
	 * Does nothing while detached.
	 */
	public void setTitle(int titleResId) {
		if (getActivity() != null) {
			getActivity().setTitle(titleResId);
		}
		
	}
	
	public void setTitle(CharSequence title) {
		if (getActivity() != null) {
			getActivity().setTitle(title);
		}
	}
	
	/**
	 * apply updates the in-memory values at once and writes to disk in the background.
	 */
	protected void saveEmailAndName(String email, String name) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(EMAIL, email);
        editor.putString(NAME, name);
        editor.apply();
	}

	/**
	 * Returns an empty string when nothing has been saved.
	 */
	protected String getName() {
		return getSharedPreferences().getString(NAME, "");
	}

	protected String getEMail() {
		return getSharedPreferences().getString(EMAIL, "");
	}
	
	protected void saveToken(Token token) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(TOKEN, token.getOauthToken());
        editor.putString(SECRET, token.getOauthTokenSecret());
		editor.apply();
	}

	protected void clearToken() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove(TOKEN);
		editor.remove(SECRET);
		editor.apply();
	}
	
	protected void clearEMailAndName() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove(EMAIL);
		editor.remove(NAME);
		editor.apply();
	}

	/**
	 * Returns a token only when both parts are non-empty; for example, a saved token with no
	 * secret gives null.
	 */
	protected Token getCacheToken() {
		String token = getSharedPreferences().getString(TOKEN, "");
		String secret = getSharedPreferences().getString(SECRET, "");
		return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret) ? new Token(token, secret) : null;
	}

	@Override
	protected SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

	protected Context getApplicationContext() {
		return appContext;
	}
	
	protected abstract boolean enableEventBus();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Registers only when the subclass opts in and is not already registered, and does so
		// before the base setup.
		if (!EventBus.getDefault().isRegistered(this) && enableEventBus()) {
			EventBus.getDefault().register(this);
		}
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onDestroy() {
		// Unregisters whenever registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}
}
