/*
 * Shows each bookmark as its title over its URL, in URL order. A parallel urls array maps each
 * list position back to its key. A tap returns that URL as the result data; a long press removes
 * it and rebuilds the list.
 */
package com.jalterex.infinity.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalterex.infinity.R;

import java.util.TreeMap;

/**
 * Lists the bookmarks. A tap returns the bookmark's URL as the result's data; the long-press
 * menu removes one.
 */
public class BrowserBookmarksPage extends Activity {

	private static final int MENU_REMOVE_BOOKMARK = 1;

	private ListView lvBookmarks;
	/**
	 * Parallel to the list rows; starts empty and is replaced on each rebuild.
	 */
	private String[] urls = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_bookmarks_page);
		setTitle(R.string.bookmarks);
		lvBookmarks = (ListView) findViewById(R.id.list);
		setDataInListView();

		lvBookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The caller reads this URI back with getDataString and loads it.
				setResult(RESULT_OK, new Intent(null, Uri.parse(urls[position])));
				finish();
			}
		});
		lvBookmarks.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, MENU_REMOVE_BOOKMARK, 0, R.string.remove_bookmark);
			}
		});
	}

	private void setDataInListView() {
		TreeMap<String, String> bookmarks = AddBookmarkPage.getBookmarks();
		// TreeMap keys come out sorted, so row i is built from urls[i] and the list is in URL
		// order.
		urls = bookmarks.keySet().toArray(new String[bookmarks.size()]);
		String[] rows = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			rows[i] = bookmarks.get(urls[i]) + "\n" + urls[i];
		}
		lvBookmarks.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_REMOVE_BOOKMARK) {
			// The position refers to the rows built from urls when the menu opened.
			int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
			AddBookmarkPage.removeBookmark(urls[position]);
			// Rebuilds urls and the rows together, so later positions match the shortened list.
			setDataInListView();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	public ListView getLvBookmarks() {
		return lvBookmarks;
	}
}
