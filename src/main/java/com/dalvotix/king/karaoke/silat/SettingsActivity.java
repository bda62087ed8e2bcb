/*
 * Builds the settings screen from a preferences XML and wires three entries: translate opens
 * LocalizationActivity, feedback starts an email draft whose subject carries app name, device
 * model, OS release and app version, and the version entry shows the version in its summary. An
 * empty language setting is filled with the device's language. After creation a toolbar with back
 * navigation is put above the preference list.
 */
package com.dalvotix.king.karaoke.silat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Locale;

public class SettingsActivity extends PreferenceActivity {
    Preference feedbackPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        Preference translate = findPreference("pref_translate");
        translate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingsActivity.this, LocalizationActivity.class);
                SettingsActivity.this.startActivity(intent);
                // Returning false lets the preference's default click handling run as well.
                return false;
            }
        });

        feedbackPreference = findPreference("pref_feed_back");
        feedbackPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                String phoneModel = android.os.Build.MODEL;
                String androidVersion = android.os.Build.VERSION.RELEASE;

                String versionName = "1.7.8";

                // ACTION_SENDTO with a mailto data URI is answered only by email apps; when none
                // can handle it, resolveActivity returns null and nothing opens.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@mail.example")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, "feedback@mail.example");
                intent.putExtra(Intent.EXTRA_SUBJECT,  String.format("Feedback %s - Device: %s - OS: %s - Ver: %s", getString(R.string.app_name), phoneModel, androidVersion, versionName));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(intent, "Send feedback"));
                }

                return false;
            }
        });

        Preference appVersion = findPreference("pref_app_version");
        appVersion.setSummary(String.format(getResources().getString(R.string.pref_app_version_summary),
                "1.7.8"));


        ListPreference languagePreference = (ListPreference) findPreference("pref_language");

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Only an unset or empty value is filled; setValue also stores the language code in shared
        // preferences, and any exception, such as a missing preference entry, is ignored.
        if(preferences.getString("pref_language", "").equalsIgnoreCase(""))
        {
            try {
                languagePreference.setValue(Locale.getDefault().getLanguage());
            }catch(Exception ex){

            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Climbs three parents up from the framework's list view and casts the result to
        // LinearLayout; index 0 in addView puts the toolbar above the list.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        root.addView(bar, 0); // insert at top
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
