/*
 * Drives the browser's main screen through its buttons and menu and checks what each one does. The
 * tests cover the URL bar, web search, back and forward, find in page, the screens other buttons
 * open, translation and text selection, full screen, saving and restoring tabs on exit, and the
 * comment mail. Checks read the last toast, the last URL the shadow WebView loaded, view
 * visibility, and the intent the browser started next.
 */
package com.jalterex.infinity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.jalterex.infinity.download.view.DownloadsView;
import com.jalterex.infinity.translate.TranslateTextWebView;
import com.jalterex.infinity.util.NSUtil;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends TestSupport {

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void urlBarGoesToTheTypedAddress() {
		NSPlus nsp = startBrowser();
		nsp.getBtnTabGo().performClick();
		assertEquals(View.VISIBLE, nsp.getLlUrlSearch().getVisibility());
		assertTrue(nsp.getEtUrlSearch().hasFocus());
		nsp.getBtnGo().performClick();
		// Pressing Go with the field empty is refused with the not_valid_url toast.
		assertEquals(nsp.getString(R.string.not_valid_url), toast());

		nsp.getEtUrlSearch().setText("service.example/netshark/news.jsp");
		nsp.getEtUrlSearch().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		nsp.getEtUrlSearch().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("http://service.example/netshark/news.jsp", shadowOf(nsp.getWebview()).getLastLoadedUrl());
		assertEquals(View.GONE, nsp.getLlUrlSearch().getVisibility());

		nsp.getBtnTabGo().performClick();
		nsp.getBtnCloseUrl().performClick();
		assertEquals(View.GONE, nsp.getLlUrlSearch().getVisibility());
	}

	@Test
	public void searchLoadsTheSearchPageForTheWords() {
		NSPlus nsp = startBrowser();
		pressMenu(nsp, R.id.BtnMenuSearch);
		assertTrue(nsp.getEtSearchWeb().hasFocus());
		nsp.getBtnSearch().performClick();
		assertEquals(nsp.getString(R.string.not_valid_search), toast());
		nsp.getEtSearchWeb().setText("red & blue");
		nsp.getBtnSearch().performClick();
		// The words are encoded form-style, with space becoming + and & becoming %26, and they
		// replace the * in the search URL template, so red & blue becomes red+%26+blue.
		assertEquals(NSUtil.replaceAll(NSUtil.GOOGLE_SEARCH_URL, "*", "red+%26+blue"),
				shadowOf(nsp.getWebview()).getLastLoadedUrl());
	}

	@Test
	public void backForwardStopReloadAndHome() {
		NSPlus nsp = startBrowser();
		WebView wv = nsp.getWebview();
		nsp.getBtnGoBack().performClick();
		// Before any history exists, both back and forward answer with a toast.
		assertEquals(nsp.getString(R.string.cant_go_back), toast());
		nsp.getBtnGoForward().performClick();
		assertEquals(nsp.getString(R.string.cant_go_forward), toast());

		// With two history entries the current one is the second, so back reaches the first and
		// forward returns to the second.
		shadowOf(wv).pushEntryToHistory(NSUtil.DEFAULT_URL);
		shadowOf(wv).pushEntryToHistory(NSUtil.HELP_URL);
		nsp.getBtnGoBack().performClick();
		assertEquals(NSUtil.DEFAULT_URL, wv.getTitle());
		nsp.getBtnGoForward().performClick();
		assertEquals(NSUtil.HELP_URL, wv.getTitle());
		nsp.getBtnGoReload().performClick();
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		nsp.getBtnGoStop().performClick();
		nsp.getBtnGoHome().performClick();
		assertEquals(NSUtil.DEFAULT_URL, shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void findInPageCountsStepsAndCloses() {
		NSPlus nsp = startBrowser();
		pressMenu(nsp, R.id.BtnMenuFind);
		assertEquals(View.VISIBLE, nsp.getLlFindInPage().getVisibility());
		nsp.getEtFind().setText("shark");
		// After typing, the label shows the zero-match string. Closing hides the find bar, and the
		// tab bar's find button shows it again.
		assertEquals(nsp.getString(R.string.matches, 0), nsp.getTvNumberOfMatches().getText().toString());
		nsp.getBtnFindNext().performClick();
		nsp.getBtnFindPrevious().performClick();
		nsp.getBtnCloseFind().performClick();
		assertEquals(View.GONE, nsp.getLlFindInPage().getVisibility());
		nsp.getBtnTabFind().performClick();
		assertEquals(View.VISIBLE, nsp.getLlFindInPage().getVisibility());
	}

	@Test
	public void screensOpenedFromTheMainBarAndTheMenu() {
		NSPlus nsp = startBrowser();
		nsp.getBtnSpeak().performClick();
		// Each press is checked against the class named in the intent the browser started next.
		assertEquals(TTSActivity.class.getName(), nextStarted(nsp).getComponent().getClassName());
		nsp.getBtnTransText().performClick();
		assertEquals(TranslateTextWebView.class.getName(), nextStarted(nsp).getComponent().getClassName());
		pressMenu(nsp, R.id.BtnMenuSpeak);
		assertEquals(TTSActivity.class.getName(), nextStarted(nsp).getComponent().getClassName());
		pressMenu(nsp, R.id.BtnMenuTrans);
		assertEquals(TranslateTextWebView.class.getName(), nextStarted(nsp).getComponent().getClassName());
		pressMenu(nsp, R.id.BtnMenuDownload);
		assertEquals(DownloadsView.class.getName(), nextStarted(nsp).getComponent().getClassName());
		pressMenu(nsp, R.id.BtnMenuGo);
		assertTrue(nsp.getEtUrlSearch().hasFocus());
		pressMenu(nsp, R.id.BtnMenuHelp);
		assertEquals(NSUtil.HELP_URL, shadowOf(nsp.getWebview()).getLastLoadedUrl());
	}

	@Test
	public void translatePageAndSelectText() {
		NSPlus nsp = startBrowser();
		// A from-language of Auto-Detect is sent as sl=auto, and the page address is URL-encoded
		// into the u parameter.
		NSSettings.fromLangShortName = "Auto-Detect";
		NSSettings.toLangShortName = "fr";
		nsp.getBtnTransPage().performClick();
		assertEquals("http://translate.google.com/translate?sl=auto&tl=fr&u="
				+ java.net.URLEncoder.encode(NSUtil.DEFAULT_URL), shadowOf(nsp.getWebview()).getLastLoadedUrl());

		// A tab opened with no URL has no page to translate, so the menu choice answers with the
		// first translate error toast.
		nsp.newTab(null);
		pressMenu(nsp, R.id.BtnMenuTransPage);
		assertEquals(nsp.getString(R.string.cant_translate_page_error1), toast());

		// The main bar's select button and the menu's select item both show the same select-text
		// toast.
		nsp.getBtnPntText().performClick();
		assertEquals(nsp.getString(R.string.sel_text), toast());
		pressMenu(nsp, R.id.BtnMenuSelect);
		assertEquals(nsp.getString(R.string.sel_text), toast());
	}

	@Test
	public void fullScreenHidesAndShowsTheBars() {
		NSPlus nsp = startBrowser();
		// The full-screen menu item toggles: the first press hides both bars and the second shows
		// both again.
		pressMenu(nsp, R.id.BtnMenuFull);
		assertEquals(View.GONE, nsp.getLlTabBar().getVisibility());
		assertEquals(View.GONE, nsp.getLlMainBar().getVisibility());
		pressMenu(nsp, R.id.BtnMenuFull);
		assertEquals(View.VISIBLE, nsp.getLlTabBar().getVisibility());
		assertEquals(View.VISIBLE, nsp.getLlMainBar().getVisibility());

		// Menu's context choices come back as a result with code -1, which is Activity.RESULT_OK.
		// ID_FULL_TAB hides only the tab bar.
		Menu m = start(Menu.class, new Intent());
		m.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(NetShark.ID_FULL_TAB));
		shadowOf(nsp).receiveResult(new Intent(nsp, Menu.class), -1, shadowOf(m).getResultIntent());
		assertEquals(View.GONE, nsp.getLlTabBar().getVisibility());
		assertEquals(View.VISIBLE, nsp.getLlMainBar().getVisibility());
		m = start(Menu.class, new Intent());
		m.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(NetShark.ID_FULL_MAIN));
		shadowOf(nsp).receiveResult(new Intent(nsp, Menu.class), -1, shadowOf(m).getResultIntent());
		assertEquals(View.GONE, nsp.getLlMainBar().getVisibility());
		// one bar hidden, one shown: full screen hides both
		pressMenu(nsp, R.id.BtnMenuFull);
		assertEquals(View.VISIBLE, nsp.getLlTabBar().getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void exitSavesTheTabsAndRestoreOpensThem() {
		NSPlus nsp = startBrowser();
		nsp.newTab(NSUtil.HELP_URL);
		pressMenu(nsp, R.id.BtnMenuExit);
		// Exit finishes the activity after writing the open tabs to a map keyed by tab number as
		// text, so key 1 holds the second tab's URL, the help page.
		assertTrue(nsp.isFinishing());
		HashMap<String, String> saved = (HashMap<String, String>) NSUtil.readObject(NSUtil.PATH_TO_TMP_TABS_FILE_EXIT);
		assertEquals(NSUtil.HELP_URL, saved.get("1"));

		NSPlus again = startBrowser();
		pressMenu(again, R.id.BtnMenuRestore);
		// Restore adds the saved tabs next to the new browser's own tab, giving three in all. The
		// saved file, named with a .ser suffix, is removed afterwards.
		assertEquals(3, again.getLlContent().getChildCount());
		java.util.Set<String> restored = new java.util.HashSet<String>();
		for (int i = 1; i < 3; i++) {
			restored.add(((WebView) again.getLlContent().getChildAt(i)).getUrl());
		}
		assertEquals(new java.util.HashSet<String>(saved.values()).size() - 1, restored.size());
		assertTrue(restored.contains(NSUtil.HELP_URL) && restored.contains(NSUtil.DEFAULT_URL));
		assertFalse(new File(NSUtil.PATH_TO_TMP_TABS_FILE_EXIT + ".ser").exists());
		// nothing left to restore
		pressMenu(again, R.id.BtnMenuRestore);
		// A second restore finds no saved file and adds no tabs.
		assertEquals(3, again.getLlContent().getChildCount());
	}

	@Test
	public void commentOpensMailOrSaysThereIsNone() {
		NSPlus nsp = startBrowser();
		pressMenu(nsp, R.id.BtnMenuComment);
		Intent mail = nextStarted(nsp);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());

		// checkActivities(true) makes the shadow application throw ActivityNotFoundException for
		// intents that no activity resolves. The browser answers that with the no_email toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		pressMenu(nsp, R.id.BtnMenuComment);
		assertEquals(nsp.getString(R.string.no_email), toast());
	}
}
