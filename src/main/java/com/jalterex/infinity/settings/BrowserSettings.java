/*
 * Holds one shared copy of the browser's web settings and pushes it to every registered
 * WebSettings. loadFromPreferences registers the instance as a preference listener and reads all
 * values once. Each later change re-reads every value, marks the Observable as changed and
 * notifies its observers. Each observer made by addObserver(WebSettings) then copies the fields
 * into its own WebSettings.
 */
package com.jalterex.infinity.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebSettings;

import java.util.Observable;
import java.util.Observer;

/**
 * The browser's settings, read from the default shared preferences. Every WebSettings added as
 * an observer gets them again whenever a preference changes.
 */
public class BrowserSettings extends Observable implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String PREF_LOAD_IMAGES = "load_images";
	public static final String PREF_JAVASCRIPT = "enable_javascript";
	public static final String PREF_BLOCK_POPUP_WINDOWS = "block_popup_windows";
	public static final String PREF_TEXT_SIZE = "text_size";
	public static final String PREF_DEFAULT_TEXT_ENCODING = "default_text_encoding";

	private static BrowserSettings instance;

	private boolean loadsImagesAutomatically = true;
	private boolean javaScriptEnabled = true;
	private boolean blockPopupWindows = true;
	private WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;
	private String defaultTextEncodingName = "Latin-1";

	/**
	 * The single instance is created lazily, and the method is synchronized so that two threads
	 * can't each create one.
	 */
	public static synchronized BrowserSettings getInstance() {
		if (instance == null) {
			instance = new BrowserSettings();
		}
		return instance;
	}

	/**
	 * Reads the preferences, tells every observer, and keeps listening for later changes.
	 */
	public void loadFromPreferences(Context context) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		p.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(p, null);
	}

	public void onSharedPreferenceChanged(SharedPreferences p, String key) {
		// Each read uses the field's current value as its default, so a key missing from the
		// preferences keeps whatever was loaded or set before. The key argument is ignored and
		// every setting is read again.
		loadsImagesAutomatically = p.getBoolean(PREF_LOAD_IMAGES, loadsImagesAutomatically);
		javaScriptEnabled = p.getBoolean(PREF_JAVASCRIPT, javaScriptEnabled);
		blockPopupWindows = p.getBoolean(PREF_BLOCK_POPUP_WINDOWS, blockPopupWindows);
		// The stored text must be the exact name of a TextSize constant, such as NORMAL. Any other
		// text makes valueOf throw IllegalArgumentException.
		textSize = WebSettings.TextSize.valueOf(p.getString(PREF_TEXT_SIZE, textSize.name()));
		defaultTextEncodingName = p.getString(PREF_DEFAULT_TEXT_ENCODING, defaultTextEncodingName);
		setChanged();
		notifyObservers();
	}

	/**
	 * Adds an observer that applies these settings to ws.
	 */
	public Observer addObserver(final WebSettings ws) {
		Observer o = new Observer() {
			public void update(Observable observable, Object arg) {
				ws.setLoadsImagesAutomatically(loadsImagesAutomatically);
				ws.setJavaScriptEnabled(javaScriptEnabled);
				ws.setJavaScriptCanOpenWindowsAutomatically(!blockPopupWindows);
				ws.setTextSize(textSize);
				ws.setDefaultTextEncodingName(defaultTextEncodingName);
			}
		};
		// Registering doesn't call update, so ws gets these values only at the next preference
		// change or load. The returned Observer can later be passed to deleteObserver.
		addObserver(o);
		return o;
	}
}
