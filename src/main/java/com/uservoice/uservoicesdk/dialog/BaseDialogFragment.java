/*
 * Base for dialog fragments that survive configuration changes and keep the user's name, email and
 * an OAuth token pair in the app's default shared preferences. onAttach captures the application
 * context, and every preference helper goes through it, so the helpers work only once the fragment
 * is attached.
 */
package com.uservoice.uservoicesdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.bean.Token;

import java.util.regex.Pattern;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Preference keys; the token and secret are written and removed together as a pair.
     */
    protected static final String TOKEN = "token";
    protected static final String SECRET = "secret";
    protected static final String EMPTY = "";
    protected static final String NAME = "name";
    protected static final String EMAIL = "email";
    protected Pattern emailFormat = Pattern
            .compile("\\A(\\w[-+.\\w!\\#\\$%&'\\*\\+\\-/=\\?\\^_`\\{\\|\\}~]*@([-\\w]*\\.)+[a-zA-Z]{2,9})\\z");
    protected Pattern illegalFormat = Pattern.compile("asus[^a-z0-9]zenui");



    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Retaining the instance keeps this fragment, and its cached application context, alive
        // when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept instead of the activity, so it stays valid after a
        // retained fragment outlives its activity.
        appContext = getActivity().getApplicationContext();
    }


    @Override
    public void onDestroyView() {
        // For a retained fragment, dropping the dismiss listener keeps the dialog teardown during
        // a configuration change from dismissing and removing the fragment itself.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
    private Context appContext;


    protected void saveEmailAndName(String Email,String Name){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(EMAIL,Email);
        editor.putString(NAME,Name);
        editor.apply();
    }

    protected String getName(){
        // Returns the empty string, not null, when nothing was saved.
        return getSharedPreferences().getString(NAME,EMPTY);
    }

    protected String getEMail(){
        return getSharedPreferences().getString(EMAIL,EMPTY);
    }

    protected SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    protected Context getApplicationContext() {
        return appContext;
    }

    protected Token getCacheToken() {
        String token = getSharedPreferences().getString(TOKEN, EMPTY);
        String secret = getSharedPreferences().getString(SECRET, EMPTY);

        // A half-stored pair yields null rather than a Token with an empty part.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(secret)) {
            return null;
        }

        return new Token(token, secret);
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
}
