/*
 * Builds the About screen from the preference_screen XML. It writes the installed version name
 * into the summary of the version entry, and makes the EULA entry open a dialog that shows the
 * end_user_license layout.
 */
package com.teltario.rcamera;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.teltario.rcamera2.R;

/**
 * The About page: the app version, the end-user licence and the open-source licences, which
 * open openSourceLicenseActivity (preference_screen names it).
 */
public class MainPreferenceActivity extends PreferenceActivity {
    private static final String KEY_VERSION = "pref_version";
    private static final String KEY_EULA = "pref_eula";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_screen);

        // The empty default keeps the summary formattable if the package lookup fails.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the running package is always found
        }
        // The result of findPreference is used without a null check, so KEY_VERSION and KEY_EULA
        // must exist in preference_screen.
        findPreference(KEY_VERSION).setSummary(getString(R.string.lincese_version_number, version));

        findPreference(KEY_EULA).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The OK button has a null listener, so it only dismisses the dialog.
                new AlertDialog.Builder(MainPreferenceActivity.this)
                        .setTitle(R.string.eula_title)
                        .setView(getLayoutInflater().inflate(R.layout.end_user_license, null))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }
}
