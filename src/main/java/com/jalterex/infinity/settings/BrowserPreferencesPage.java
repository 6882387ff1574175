package com.jalterex.infinity.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.jalterex.infinity.R;

/**
 * Shows R.xml.browser_preferences; BrowserSettings hears each change and applies it to the tabs.
 */
public class BrowserPreferencesPage extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.browser_preferences);
	}
}
