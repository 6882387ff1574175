/*
 * Drives the browser's long-press context menus under Robolectric. pressPage fakes the WebView
 * hit-test result and builds the menu the page would show, and pressTab builds the menu of a tab
 * button. choose hands a picked item to NSPlus.onContextItemSelected. Each test then checks what
 * the item did: clipboard text, the latest toast, the URL last loaded in the current WebView, the
 * count of open tabs, or the next started Intent. The nsp field is shared by the helpers.
 * pressPage starts the browser on first use, but pressTab and choose expect nsp to be set already,
 * so a test must call pressPage or assign startBrowser() first.
 */
package com.jalterex.infinity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.jalterex.infinity.bookmark.AddBookmarkPage;
import com.jalterex.infinity.download.view.StartDownload;
import com.jalterex.infinity.media.DMAudio;
import com.jalterex.infinity.util.NSUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LongPressTest extends TestSupport {

	/**
	 * Browser activity used by all helpers within one test; it stays null until pressPage or the
	 * test sets it, and JUnit gives each test method a fresh instance.
	 */
	private NSPlus nsp;

	/** Long-presses the page on an item of the given type, as the device reports it. */
	private ContextMenuBuilder pressPage(int type, String extra) {
		// Starts the browser lazily, so several pressPage calls in one test reuse the same
		// activity and its tabs.
		nsp = nsp == null ? startBrowser() : nsp;
		WebView wv = nsp.getWebview();
		// Which items the menu gets depends on this faked hit type and extra, so it must be set
		// before createContextMenu runs.
		shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
		// Collects the items that createContextMenu adds, so tests can count them with size() and
		// look them up with findItem.
		ContextMenuBuilder menu = new ContextMenuBuilder(nsp);
		wv.createContextMenu(menu);
		return menu;
	}

	private ContextMenuBuilder pressTab(int index) {
		ContextMenuBuilder menu = new ContextMenuBuilder(nsp);
		// Index counts tab buttons from the first child of the tab strip; nsp must already be set
		// here.
		nsp.getLlTabs().getChildAt(index).createContextMenu(menu);
		return menu;
	}

	private void choose(ContextMenuBuilder menu, int id) {
		MenuItem item = menu.findItem(id);
		// A missing item fails with its id in the message instead of a NullPointerException on the
		// next line.
		assertNotNull("no item " + id, item);
		// The activity must report the item as handled.
		assertTrue(nsp.onContextItemSelected(item));
	}

	private String clipboard() {
		// String.valueOf turns an empty clipboard into the text "null" instead of throwing, so a
		// mismatch still reads clearly.
		return String.valueOf(((ClipboardManager) nsp.getSystemService(NSPlus.CLIPBOARD_SERVICE)).getText());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void linkMenuCopiesOpensBookmarks() {
		String link = "http://service.example/netshark/page.jsp";
		ContextMenuBuilder menu = pressPage(WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
		// A plain link offers four items.
		assertEquals(4, menu.size());
		choose(menu, NetShark.ID_COPY_LINK);
		assertEquals(link, clipboard());
		assertEquals(nsp.getString(R.string.copied), toast());
		choose(menu, NetShark.ID_OPEN_LINK);
		// Open link loads into the current tab.
		assertEquals(link, shadowOf(nsp.getWebview()).getLastLoadedUrl());
		choose(menu, NetShark.ID_OPEN_LINK_IN_NEW_TAB);
		// Opening in a new tab adds a second content view.
		assertEquals(2, nsp.getLlContent().getChildCount());
		assertEquals(link, shadowOf(nsp.getWebview()).getLastLoadedUrl());
		choose(menu, NetShark.ID_BOOKMARK_LINK);
		// Bookmarking starts AddBookmarkPage with the link in the url extra.
		Intent it = nextStarted(nsp);
		assertEquals(AddBookmarkPage.class.getName(), it.getComponent().getClassName());
		assertEquals(link, it.getStringExtra("url"));
	}

	@Test
	public void mp3LinkMenuPlaysAndSaves() {
		// The extension is upper case, yet the mp3 items still appear, so the extension match
		// ignores case.
		String mp3 = "http://music.example/song.MP3";
		ContextMenuBuilder menu = pressPage(WebView.HitTestResult.SRC_ANCHOR_TYPE, mp3);
		// Two items beyond the four of a plain link, among them play and save.
		assertEquals(6, menu.size());
		choose(menu, NetShark.ID_PLAY_MP3);
		Intent it = nextStarted(nsp);
		assertEquals(DMAudio.class.getName(), it.getComponent().getClassName());
		assertEquals(mp3, it.getDataString());
		choose(menu, NetShark.ID_SAVE_MP3);
		it = nextStarted(nsp);
		assertEquals(StartDownload.class.getName(), it.getComponent().getClassName());
		assertEquals(mp3, it.getStringExtra("download_url_key"));
	}

	@Test
	public void imageMenuCopiesSendsAndSaves() throws Exception {
		// serve publishes a body under the given content type and returns its URL; the bytes need
		// not be a real PNG, because the save below must write them unchanged.
		String png = serve("/img/logo.png", "image/png", "not really a png");
		ContextMenuBuilder menu = pressPage(WebView.HitTestResult.IMAGE_TYPE, png);
		choose(menu, NetShark.ID_COPY_PICTURE);
		assertEquals(png, clipboard());
		choose(menu, NetShark.ID_SEND_PICTURE);
		// The ACTION_SEND intent is wrapped in the started intent's EXTRA_INTENT, as a chooser
		// does.
		Intent send = nextStarted(nsp).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(png, send.getStringExtra(Intent.EXTRA_TEXT));
		choose(menu, NetShark.ID_SAVE_PICTURE);
		// The saved name is the last path segment of the image URL, placed under the picture
		// directory.
		assertEquals("not really a png", new String(Files.readAllBytes(new File(NSUtil.PATH_TO_PICTURE_DIR + "logo.png").toPath())));

		// a page is not a picture: nothing is saved
		menu = pressPage(WebView.HitTestResult.IMAGE_TYPE, serve("/img/fake", "text/html", "<html/>"));
		// Refusal shows up as the sorry toast, and no file is written under the URL's last
		// segment.
		choose(menu, NetShark.ID_SAVE_PICTURE);
		assertEquals(nsp.getString(R.string.sorry), toast());
		assertFalse(new File(NSUtil.PATH_TO_PICTURE_DIR + "fake").exists());
	}

	@Test
	public void phoneGeoEmailAndTextMenus() {
		// Each hit type gets its own copy and act items; the extra is the raw text the page
		// reported.
		ContextMenuBuilder menu = pressPage(WebView.HitTestResult.PHONE_TYPE, "5551234");
		choose(menu, NetShark.ID_COPY_NUMBER);
		assertEquals("5551234", clipboard());
		choose(menu, NetShark.ID_MAKE_A_CALL);
		Intent it = nextStarted(nsp);
		assertEquals(Intent.ACTION_DIAL, it.getAction());
		assertEquals("tel:5551234", it.getDataString());

		menu = pressPage(WebView.HitTestResult.GEO_TYPE, "1 Main St");
		choose(menu, NetShark.ID_COPY_ADDRESS);
		assertEquals("1 Main St", clipboard());
		choose(menu, NetShark.ID_OPEN_MAPS);
		// The address goes into the query of a geo URI, percent-encoded, so spaces become %20.
		assertEquals("geo:0,0?q=1%20Main%20St", nextStarted(nsp).getDataString());

		menu = pressPage(WebView.HitTestResult.EMAIL_TYPE, "ann@mail.example");
		choose(menu, NetShark.ID_COPY_EMAIL);
		assertEquals("ann@mail.example", clipboard());
		choose(menu, NetShark.ID_WRITE_EMAIL_TO);
		it = nextStarted(nsp);
		assertEquals(Intent.ACTION_SENDTO, it.getAction());
		// Writing an email uses ACTION_SENDTO with a mailto: URI, not a send intent with extras.
		assertEquals("mailto:ann@mail.example", it.getDataString());

		// An unknown hit with no extra leaves only the select-text item.
		menu = pressPage(WebView.HitTestResult.UNKNOWN_TYPE, null);
		assertEquals(1, menu.size());
		choose(menu, NetShark.ID_SELECT);
		assertEquals(nsp.getString(R.string.sel_text), toast());
	}

	@Test
	public void tabMenuClosesOpensAndDuplicates() {
		// pressTab reads nsp, so the field is set directly here.
		nsp = startBrowser();
		nsp.newTab(NSUtil.HELP_URL);
		WebView help = nsp.getWebview();
		// long-pressing the first tab makes it the current one
		ContextMenuBuilder menu = pressTab(0);
		assertNotSame(help, nsp.getWebview());
		// Choosing close only opens the dialog; the tab closes once the dialog's close button is
		// clicked.
		choose(menu, NetShark.ID_TAB_CLOSE);
		CloseTabDialog dialog = (CloseTabDialog) ShadowDialog.getLatestDialog();
		dialog.getBtnClose().performClick();
		assertEquals(1, nsp.getLlContent().getChildCount());
		// With the first tab closed, the help tab is current again.
		assertSame(help, nsp.getWebview());

		choose(pressTab(0), NetShark.ID_TAB_NEW);
		assertEquals(2, nsp.getLlContent().getChildCount());
		// A new tab opened from the tab menu loads the default home URL.
		assertEquals(NSUtil.DEFAULT_URL, shadowOf(nsp.getWebview()).getLastLoadedUrl());

		choose(pressTab(0), NetShark.ID_TAB_DUPLICATE);
		assertEquals(3, nsp.getLlContent().getChildCount());
		assertTrue(nsp.getWebview() instanceof DMWebView);
		// The duplicate is a new DMWebView and is shown as the current tab.
		assertNotSame(help, nsp.getWebview());
		assertEquals(View.VISIBLE, nsp.getWebview().getVisibility());
	}

	@Test
	public void tabMenuBarsCacheInfoShareAndHome() {
		nsp = startBrowser();
		WebView wv = nsp.getWebview();
		choose(pressTab(0), NetShark.ID_TAB_GO_TO_URL);
		// Go to URL shows the address bar, and find in page shows the find bar.
		assertEquals(View.VISIBLE, nsp.getLlUrlSearch().getVisibility());
		choose(pressTab(0), NetShark.ID_TAB_FIND_IN_PAGE);
		assertEquals(View.VISIBLE, nsp.getLlFindInPage().getVisibility());
		choose(pressTab(0), NetShark.ID_TAB_CLEAR_CACHE);
		// Clear cache acts on wv, the only tab in this test.
		assertTrue(shadowOf(wv).wasClearCacheCalled());
		assertEquals(nsp.getString(R.string.cache_cleared), toast());
		choose(pressTab(0), NetShark.ID_TAB_PAGE_INFO);
		// Page info opens an alert whose message contains the current URL.
		assertTrue(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains(NSUtil.DEFAULT_URL));
		choose(pressTab(0), NetShark.ID_TAB_SHARE_LINK);
		assertEquals(NSUtil.DEFAULT_URL, ((Intent) nextStarted(nsp).getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT));

		// While the tab shows the default URL, set-as-home only reports that it is already home.
		choose(pressTab(0), NetShark.ID_HOME);
		assertEquals(nsp.getString(R.string.already_set_as_home), toast());
		NSLoadUrl.loadUrl(nsp, NSUtil.HELP_URL, wv);
		choose(pressTab(0), NetShark.ID_HOME);
		assertEquals(nsp.getString(R.string.successful_set_as_home), toast());
		// After the help page is loaded, the same item stores that URL in the default shared
		// preferences under KEY_HOME.
		assertEquals(NSUtil.HELP_URL, PreferenceManager.getDefaultSharedPreferences(nsp).getString(NetShark.KEY_HOME, null));
	}
}
