/*
 * Keeps one signed-in identity in the app's default SharedPreferences: an email and name plus the
 * OAuth token and secret. A token is handed back only when the requested email and name equal the
 * stored pair, so switching users makes callers fetch a new token. Saving a token always rewrites
 * the email and name along with it.
 */
package com.uservoice.uservoicesdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.bean.Token;

public class UserAccountUtils {
    protected static final String NAME = "name";
    protected static final String EMAIL = "email";
    protected static final String TOKEN = "token";
    protected static final String SECRET = "secret";
    protected static final String EMPTY = "";

    private static SharedPreferences getSharedPreferences(Context context){
        // Uses the application context, so every caller reads the same default preferences
        // whatever Context it passes.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()); 
    }
    public static void saveEmailAndName(Context context,String Email,String Name) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(EMAIL, Email).putString(NAME,Name);
        // apply writes to disk asynchronously, but the new values are visible to the next read at
        // once.
        editor.apply();
    }
    public static String getName(Context context) {
        return getSharedPreferences(context).getString(NAME, EMPTY);
    }
    public static String getEMail(Context context) {
        return getSharedPreferences(context).getString(EMAIL, EMPTY);
    }
    private static Token getCacheToken(Context context) {
        final String token = getSharedPreferences(context).getString(TOKEN, EMPTY);
        final String secret = getSharedPreferences(context).getString(SECRET, EMPTY);
        // A token needs both parts; if either is missing or empty, null is returned.
        if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
            return new Token(token, secret);
        }
        return null;
    }
    public static Token getCacheToken(Context context, String email, String name) {
        // TextUtils.equals accepts nulls, but the stored values fall back to EMPTY and are never
        // null, so a null email or name yields null.
        if (TextUtils.equals(email, getEMail(context)) && TextUtils.equals(name, getName(context))) {
            return getCacheToken(context);
        }
        return null;
    }

    private static void saveToken(Context context, Token token) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(TOKEN, token.getOauthToken()).putString(SECRET, token.getOauthTokenSecret());
        editor.apply();
    }
    public static void saveToken(Context context,String email,String name,Token token) {
        // The identity is saved with the token, so getCacheToken returns the token only for this
        // same email and name.
        saveEmailAndName(context, email, name);
        saveToken(context, token);
    }
}
