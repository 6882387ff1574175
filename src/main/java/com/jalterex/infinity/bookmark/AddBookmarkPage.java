/*
 * Checks the edited title and address and writes the page into the bookmark map, which is keyed by
 * URL. On success it finishes with RESULT_OK. The static helpers read or rewrite the whole map and
 * are shared with the bookmark list.
 */
package com.jalterex.infinity.bookmark;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalterex.infinity.R;
import com.jalterex.infinity.util.NSUtil;

import java.util.TreeMap;

/**
 * Saves a page, prefilled from the "title" and "url" extras, to the bookmarks. The bookmarks are
 * one serialized map from URL to title.
 */
public class AddBookmarkPage extends Activity {

	/**
	 * A single file under the database folder holds the whole map.
	 */
	public static final String BOOKMARKS_FILE_NAME = NSUtil.PATH_TO_DATABASE_DIR + "bookmarks";

	private EditText etTitle;
	private EditText etAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_add_bookmark);
		setTitle(R.string.add_bookmark);
		etTitle = (EditText) findViewById(R.id.title);
		etAddress = (EditText) findViewById(R.id.address);
		etTitle.setText(getIntent().getStringExtra("title"));
		etAddress.setText(getIntent().getStringExtra("url"));

		((Button) findViewById(R.id.OK)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The page stays open when a check fails, so the error shown on the field can be
				// corrected.
				if (save()) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private boolean save() {
		String title = etTitle.getText().toString().trim();
		String url = etAddress.getText().toString().trim();
		// Checks run in order: title, then address, then the fixed address against
		// Patterns.WEB_URL. The first failure sets its error and stops.
		if (title.length() == 0) {
			etTitle.setError(getText(R.string.bookmark_needs_title));
			return false;
		}
		if (url.length() == 0) {
			etAddress.setError(getText(R.string.bookmark_needs_url));
			return false;
		}
		url = NSUtil.fixUrl(url);
		if (!Patterns.WEB_URL.matcher(url).matches()) {
			etAddress.setError(getText(R.string.bookmark_url_not_valid));
			return false;
		}
		TreeMap<String, String> bookmarks = getBookmarks();
		// A URL that is already present keeps one entry, and its title is replaced.
		bookmarks.put(url, title);
		NSUtil.saveObject(bookmarks, BOOKMARKS_FILE_NAME);
		Toast.makeText(this, R.string.added_to_bookmarks, Toast.LENGTH_SHORT).show();
		return true;
	}

	@SuppressWarnings("unchecked")
	public static TreeMap<String, String> getBookmarks() {
		TreeMap<String, String> bookmarks = (TreeMap<String, String>) NSUtil.readObject(BOOKMARKS_FILE_NAME);
		// When readObject gives null, an empty map is used, so callers never get null.
		if (bookmarks == null) {
			bookmarks = new TreeMap<String, String>();
		}
		return bookmarks;
	}

	public static void removeBookmark(String url) {
		// Reads, changes and rewrites the whole file; removing a URL that is not present still
		// writes it again.
		TreeMap<String, String> bookmarks = getBookmarks();
		bookmarks.remove(url);
		NSUtil.saveObject(bookmarks, BOOKMARKS_FILE_NAME);
	}
}
