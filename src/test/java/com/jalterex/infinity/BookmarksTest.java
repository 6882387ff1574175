/*
 * Tests bookmarking through the real screens. Pages are bookmarked with the main bar's add button,
 * the bookmarks list is opened through the browser menu, and results go back to the browser
 * through TestSupport helpers. The tests cover opening a bookmark from the list, removing one from
 * its long-press menu, and the add page refusing a missing title, a missing URL or a malformed
 * URL.
 */
package com.jalterex.infinity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalterex.infinity.bookmark.AddBookmarkPage;
import com.jalterex.infinity.bookmark.BrowserBookmarksPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest extends TestSupport {

	private static final String PAGE_A = "http://service.example/netshark/a.jsp";
	private static final String PAGE_B = "http://service.example/netshark/b.jsp";

	/**
	 * Checks each step of adding: the button's intent carries the loaded URL, the add page
	 * pre-fills its title field with that URL, and OK shows the added toast and finishes with
	 * RESULT_OK before the result goes back to the browser.
	 */
	private void bookmarkFromMainBar(NSPlus nsp, String url, String title) {
		NSLoadUrl.loadUrl(nsp, url, nsp.getWebview());
		nsp.getBtnGoAddBookmark().performClick();
		Intent it = shadowOf(nsp).peekNextStartedActivityForResult().intent;
		assertEquals(url, it.getStringExtra("url"));
		AddBookmarkPage add = start(AddBookmarkPage.class, it);
		assertEquals(url, ((EditText) add.findViewById(R.id.title)).getText().toString());
		((EditText) add.findViewById(R.id.title)).setText(title);
		add.findViewById(R.id.OK).performClick();
		assertEquals(add.getString(R.string.added_to_bookmarks), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		returnResult(nsp, add);
	}

	private BrowserBookmarksPage openBookmarksThroughMenu(NSPlus nsp) {
		pressMenu(nsp, R.id.BtnMenuBookmarks);
		return start(BrowserBookmarksPage.class, shadowOf(nsp).peekNextStartedActivityForResult().intent);
	}

	@Test
	public void bookmarksAddedFromTheMainBarOpenFromTheList() {
		NSPlus nsp = startBrowser();
		bookmarkFromMainBar(nsp, PAGE_A, "Page A");
		bookmarkFromMainBar(nsp, PAGE_B, "Page B");
		// A second tab is opened so the tap below can be shown to load into the current tab
		// instead of adding a tab, which leaves two tabs.
		nsp.newTab(nsp.getHomeUrl());

		BrowserBookmarksPage list = openBookmarksThroughMenu(nsp);
		ListView lv = list.getLvBookmarks();
		assertEquals(2, lv.getAdapter().getCount());
		// Each row reads as the title, a newline, then the URL.
		assertEquals("Page A\n" + PAGE_A, lv.getAdapter().getItem(0));
		shadowOf(lv).performItemClick(0);
		returnResult(nsp, list);
		assertEquals(PAGE_A, shadowOf(nsp.getWebview()).getLastLoadedUrl());
		assertEquals(2, nsp.getLlContent().getChildCount());
	}

	@Test
	public void removeBookmarkFromItsLongPressMenu() {
		NSPlus nsp = startBrowser();
		bookmarkFromMainBar(nsp, PAGE_A, "Page A");
		bookmarkFromMainBar(nsp, PAGE_B, "Page B");
		BrowserBookmarksPage list = openBookmarksThroughMenu(nsp);
		// The long-press choice given by contextItem(1, 0) removes the first row, Page A, from
		// both the list and the stored bookmarks.
		assertTrue(list.onContextItemSelected(contextItem(1, 0)));
		assertEquals(1, list.getLvBookmarks().getAdapter().getCount());
		assertEquals("Page B\n" + PAGE_B, list.getLvBookmarks().getAdapter().getItem(0));
		assertEquals(1, AddBookmarkPage.getBookmarks().size());
	}

	@Test
	public void addBookmarkRefusesMissingTitleMissingUrlAndBadUrl() {
		String[][] cases = { { "", "http://a.example/", "bookmark_needs_title" },
				{ "A", "", "bookmark_needs_url" }, { "A", "not a url", "bookmark_url_not_valid" } };
		for (String[] c : cases) {
			AddBookmarkPage add = start(AddBookmarkPage.class, new Intent().putExtra("title", c[0]).putExtra("url", c[1]));
			add.findViewById(R.id.OK).performClick();
			// The third column names the expected error string, which is looked up by name. It
			// must appear as the error on the title field for the title case and on the address
			// field for the other two.
			int id = add.getResources().getIdentifier(c[2], "string", add.getPackageName());
			EditText field = (EditText) add.findViewById(c[2].equals("bookmark_needs_title") ? R.id.title : R.id.address);
			assertEquals(add.getString(id), String.valueOf(field.getError()));
			assertFalse(add.isFinishing());
		}
		assertTrue(AddBookmarkPage.getBookmarks().isEmpty());
	}
}
