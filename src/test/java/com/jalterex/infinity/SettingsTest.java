/*
 * Robolectric tests that change preferences on the settings screen and check that the browser
 * follows them. openSettings reaches that screen through the Menu screen, as a user would, then
 * starts whatever activity the browser launched next. Each test starts a fresh browser from
 * TestSupport.
 */
package com.jalterex.infinity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.webkit.WebSettings;

import com.jalterex.infinity.settings.BrowserPreferencesPage;
import com.jalterex.infinity.util.NSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TestSupport {

	/**
	 * pressMenu feeds the Menu screen's result back to the browser, which must then start the
	 * preferences page; nextStarted takes that intent off the queue.
	 */
	private BrowserPreferencesPage openSettings(NSPlus nsp) {
		pressMenu(nsp, R.id.BtnMenuSettings);
		return start(BrowserPreferencesPage.class, nextStarted(nsp));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void changedSettingsReachOpenAndNewTabs() {
		NSPlus nsp = startBrowser();
		WebSettings open = nsp.getWebview().getSettings();
		assertTrue(open.getJavaScriptEnabled());
		BrowserPreferencesPage page = openSettings(nsp);

		((CheckBoxPreference) page.findPreference("enable_javascript")).setChecked(false);
		((CheckBoxPreference) page.findPreference("load_images")).setChecked(false);
		((CheckBoxPreference) page.findPreference("block_popup_windows")).setChecked(false);
		((ListPreference) page.findPreference("text_size")).setValue("LARGEST");
		((ListPreference) page.findPreference("default_text_encoding")).setValue("UTF-8");
		// The tab that is already open picks up the changes without being reloaded.
		assertFalse(open.getJavaScriptEnabled());
		assertFalse(open.getLoadsImagesAutomatically());
		// Unchecking popup blocking is expected to let JavaScript open windows, so this is true.
		assertTrue(open.getJavaScriptCanOpenWindowsAutomatically());
		assertEquals(WebSettings.TextSize.LARGEST, open.getTextSize());
		assertEquals("UTF-8", open.getDefaultTextEncodingName());

		nsp.getBtnTabNew().performClick();
		WebSettings later = nsp.getWebview().getSettings();
		// The new tab has its own WebSettings object but carries the same values.
		assertNotSame(open, later);
		assertFalse(later.getJavaScriptEnabled());
		assertEquals(WebSettings.TextSize.LARGEST, later.getTextSize());
	}

	@Test
	public void homePageSettingIsUsedByHomeAndNewTabs() {
		NSPlus nsp = startBrowser();
		String mine = "http://service.example/netshark/mine.jsp";
		((EditTextPreference) openSettings(nsp).findPreference(NetShark.KEY_HOME)).setText(mine);
		// Loading the help page first means the later home URL can only come from the Home button.
		NSLoadUrl.loadUrl(nsp, NSUtil.HELP_URL, nsp.getWebview());
		nsp.getBtnGoHome().performClick();
		assertEquals(mine, shadowOf(nsp.getWebview()).getLastLoadedUrl());
		nsp.getBtnTabNew().performClick();
		assertEquals(mine, shadowOf(nsp.getWebview()).getLastLoadedUrl());
	}
}
