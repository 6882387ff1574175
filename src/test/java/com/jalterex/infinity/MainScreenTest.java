/*
 * Checks the main browser screen under Robolectric: startup state, opening, switching and closing
 * tabs, how WebView callbacks reach the tab strip and progress bars, key handling, the low-memory
 * notification, and saving tabs when the screen is left. Tabs live in two parallel containers, the
 * tab strip from getLlTabs and the content area from getLlContent, and several tests assert that
 * both counts change together. Page events are simulated by calling the WebChromeClient and
 * WebViewClient registered on the WebView, which are reached through its shadow.
 */
package com.jalterex.infinity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.jalterex.infinity.media.DMYouTubeVideo;
import com.jalterex.infinity.util.NSUtil;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {

	/**
	 * Tab buttons are the children of the tab strip; index 0 is the tab present at startup.
	 */
	private static TabButton tab(NSPlus nsp, int i) {
		return (TabButton) nsp.getLlTabs().getChildAt(i);
	}

	@Test
	public void startShowsOneTabLoadingTheHomePage() {
		NSPlus nsp = startBrowser();
		assertEquals(1, nsp.getLlContent().getChildCount());
		assertEquals(1, nsp.getLlTabs().getChildCount());
		// The single startup tab loads DEFAULT_URL.
		assertEquals(NSUtil.DEFAULT_URL, shadowOf(nsp.getWebview()).getLastLoadedUrl());
		// Startup also creates each storage directory listed here.
		for (String dir : new String[] { NSUtil.PATH_TO_DATABASE_DIR, NSUtil.PATH_TO_DOWNLOAD_DIR,
				NSUtil.PATH_TO_TMP_DIR, NSUtil.PATH_TO_PICTURE_DIR }) {
			assertTrue(dir, new File(dir).isDirectory());
		}
	}

	@Test
	public void newTabAndSwitchingBetweenTabs() {
		NSPlus nsp = startBrowser();
		WebView first = nsp.getWebview();
		// The new-tab button hides the old WebView and makes the new one current.
		nsp.getBtnTabNew().performClick();
		assertEquals(2, nsp.getLlTabs().getChildCount());
		WebView second = nsp.getWebview();
		assertNotSame(first, second);
		assertEquals(View.GONE, first.getVisibility());
		assertEquals(NSUtil.DEFAULT_URL, shadowOf(second).getLastLoadedUrl());

		// Clicking a tab button swaps visibility back, and only the current WebView stays VISIBLE.
		tab(nsp, 0).performClick();
		assertSame(first, nsp.getWebview());
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(View.GONE, second.getVisibility());
	}

	@Test
	public void closeTabThroughTheDialog() {
		NSPlus nsp = startBrowser();
		WebView first = nsp.getWebview();
		nsp.newTab(NSUtil.HELP_URL);
		WebView second = nsp.getWebview();

		// Cancel closes nothing and clears no cache.
		CloseTabDialog cancel = new CloseTabDialog(nsp, nsp);
		cancel.show();
		cancel.getBtnCancel().performClick();
		assertEquals(2, nsp.getLlContent().getChildCount());
		assertFalse(shadowOf(second).wasClearCacheCalled());

		CloseTabDialog close = new CloseTabDialog(nsp, nsp);
		close.show();
		// The clear-cache box starts checked, so a plain close also clears the closed tab's cache.
		assertTrue(close.getCbClearCache().isChecked());
		close.getBtnClose().performClick();
		assertTrue(shadowOf(second).wasClearCacheCalled());
		assertEquals(1, nsp.getLlContent().getChildCount());
		assertEquals(1, nsp.getLlTabs().getChildCount());
		// Closing the current tab makes the remaining one current and visible again.
		assertSame(first, nsp.getWebview());
		assertEquals(View.VISIBLE, first.getVisibility());
	}

	@Test
	public void closeWithoutClearingCacheAndTheLastTabStays() {
		NSPlus nsp = startBrowser();
		WebView first = nsp.getWebview();
		nsp.newTab(NSUtil.HELP_URL);
		WebView second = nsp.getWebview();
		// This dialog is never shown, yet clicking its buttons still takes effect.
		CloseTabDialog close = new CloseTabDialog(nsp, nsp);
		close.getCbClearCache().setChecked(false);
		close.getBtnClose().performClick();
		assertFalse(shadowOf(second).wasClearCacheCalled());
		assertEquals(1, nsp.getLlContent().getChildCount());

		close = new CloseTabDialog(nsp, nsp);
		// With one tab left, close keeps the tab but still clears its cache.
		close.getBtnClose().performClick();
		assertEquals(1, nsp.getLlContent().getChildCount());
		assertTrue(shadowOf(first).wasClearCacheCalled());
	}

	@Test
	public void titleProgressAndLoadingReachTheTab() {
		NSPlus nsp = startBrowser();
		WebView wv = nsp.getWebview();
		StringBuilder longTitle = new StringBuilder();
		// Builds a title longer than the tab's title limit, so it must be cut.
		while (longTitle.length() < 100) {
			longTitle.append("title ");
		}
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, longTitle.toString());
		// The tab shows only the first MAX_TEXTVIEW_LEN characters, with nothing appended.
		assertEquals(longTitle.substring(0, NetShark.MAX_TEXTVIEW_LEN), tab(nsp, 0).getTvTitle().getText().toString());

		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
		// Progress below 100 shows the full-screen bar with that value, and progress 100 hides it.
		assertEquals(40, nsp.getPbFullScreen().getProgress());
		assertEquals(View.VISIBLE, nsp.getPbFullScreen().getVisibility());
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals(View.GONE, nsp.getPbFullScreen().getVisibility());

		shadowOf(wv).getWebViewClient().onPageStarted(wv, NSUtil.HELP_URL, null);
		// Page start and finish switch the static NSSettings.isLoadingPage flag and the tab's
		// spinner together.
		assertTrue(NSSettings.isLoadingPage);
		assertEquals(View.VISIBLE, tab(nsp, 0).getPbLoading().getVisibility());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, NSUtil.HELP_URL);
		assertFalse(NSSettings.isLoadingPage);
		assertEquals(View.GONE, tab(nsp, 0).getPbLoading().getVisibility());
	}

	@Test
	public void followedLinkIsRoutedThroughNSLoadUrl() {
		NSPlus nsp = startBrowser();
		WebView wv = nsp.getWebview();
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "vnd.youtube:abcdefghijk"));
		Intent it = nextStarted(nsp);
		assertEquals(DMYouTubeVideo.class.getName(), it.getComponent().getClassName());
		assertEquals("ytv://abcdefghijk", it.getDataString());
	}

	@Test
	public void menuKeyOpensTheMenuAndBackGoesBackInTheTab() {
		NSPlus nsp = startBrowser();
		// The menu key opens Menu to get a result under REQUEST_MENU.
		assertTrue(nsp.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(nsp).getNextStartedActivityForResult();
		assertEquals(Menu.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(NSUtil.REQUEST_MENU, r.requestCode);

		// With history available, back goes back once in the tab, and the activity keeps running.
		shadowOf(nsp.getWebview()).setCanGoBack(true);
		nsp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(nsp.getWebview()).getGoBackInvocations());
		assertFalse(nsp.isFinishing());
	}

	@Test
	public void lowMemorySendsANotificationThatOpensNotificationDisplay() {
		NSPlus nsp = startBrowser();
		nsp.onLowMemory();
		NotificationManager nm = (NotificationManager) nsp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted; its PendingIntent opens NotificationDisplay with the
		// message in the LOW_MEMORY extra.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		ShadowPendingIntent pi = shadowOf(n.contentIntent);
		assertEquals(NotificationDisplay.class.getName(), pi.getSavedIntent().getComponent().getClassName());
		assertTrue(pi.getSavedIntent().getStringExtra("LOW_MEMORY").contains("memory is getting low"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void tabsAreSavedWhenTheScreenIsLeft() {
		// The activity is built here so the test keeps the controller and can drive pause and stop
		// itself.
		ActivityController<NSPlus> c = Robolectric.buildActivity(NSPlus.class).setup();
		c.get().newTab(NSUtil.HELP_URL);
		// Leaving the screen writes the tabs file, a map from each tab's index, as a string, to
		// its URL.
		c.pause().stop();
		HashMap<String, String> saved = (HashMap<String, String>) NSUtil.readObject(NSUtil.PATH_TO_TMP_TABS_FILE_NOT_EXIT);
		assertEquals(NSUtil.DEFAULT_URL, saved.get("0"));
		assertEquals(NSUtil.HELP_URL, saved.get("1"));
	}
}
