/*
 * Keeps the per-section push notification settings in step with a screen of checkboxes, one per
 * FeedSection, each keyed by the section's string form. onCreate copies each stored state from
 * PushSettings onto its checkbox. While the fragment is resumed, a listener on the default
 * SharedPreferences writes each change back.
 */
package com.tallerel.TallerelMobile.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.PNSettingsActivity;
import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.database.PushSettings;
import com.tallerel.TallerelMobile.types.FeedSection;

public class NotificationSettingsFragment extends PreferenceFragment implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {
	private PNSettingsActivity settingsActivity = null;
	private PushSettings pushPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingsActivity = (PNSettingsActivity) getActivity();
		pushPreferences = Tallerel.getPushSettings();
		addPreferencesFromResource(R.xml.pn_settings);
		boolean checked = false;

		for (FeedSection s : FeedSection.values()) {
			try {
				// A section with no checkbox in the layout gives null here. The exception this
				// causes is caught, so the remaining sections are still set.
				CheckBoxPreference pref = (CheckBoxPreference) findPreference(s + "");
				checked = pushPreferences.isEnabled(s);
				pref.setChecked(checked);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so changes are heard only while the screen is
		// in front.
		PreferenceManager.getDefaultSharedPreferences(settingsActivity).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(settingsActivity).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.e("TEST", "pref changed: " + key);
		try {
			// valueOf throws for a key that names no section, and that is caught. A missing value
			// counts as enabled.
			pushPreferences.setEnabled(FeedSection.valueOf(key), sharedPreferences.getBoolean(key, true));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
