/*
 * Runs the browser's main screen. Each tab is a web view in the content layout, paired by index
 * with a button in the tab strip. showTab shows one of them and passes it to setWebview, so
 * buttons, bars and menu items act on that current view. Clicks, Enter keys and menu codes lead to
 * onClick and doMenuCode. Long presses go through two context-menu listeners whose choices are
 * handled in onContextItemSelected. The web view callbacks find a tab's button through the shared
 * index to show its loading state, favicon and title. Tabs are saved on every stop and on exit.
 */
package com.jalterex.infinity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterex.infinity.bookmark.AddBookmarkPage;
import com.jalterex.infinity.bookmark.BrowserBookmarksPage;
import com.jalterex.infinity.download.view.DownloadsView;
import com.jalterex.infinity.download.view.StartDownload;
import com.jalterex.infinity.feed.FeedUtil;
import com.jalterex.infinity.feed.views.ChannelList;
import com.jalterex.infinity.media.DMAudio;
import com.jalterex.infinity.settings.BrowserPreferencesPage;
import com.jalterex.infinity.settings.BrowserSettings;
import com.jalterex.infinity.translate.TranslateTextWebView;
import com.jalterex.infinity.util.CustomExceptionHandler;
import com.jalterex.infinity.util.FeedLookupUtil;
import com.jalterex.infinity.util.NSUtil;

import java.io.File;
import java.net.URLEncoder;

/**
 * The main screen: the tabs with their web views, the tab bar, the main bar and the URL, search
 * and find bars, and the long-press menus of the pages and the tab buttons.
 */
public class NSPlus extends NetShark implements View.OnClickListener {

	private static final String TAG = "NSPlus";

	/**
	 * Folders created on each start in onCreate; mkdirs leaves a folder that already exists in
	 * place.
	 */
	private static final String[] DIRS = { NSUtil.PATH_TO_DATABASE_DIR, NSUtil.PATH_TO_DOWNLOAD_DIR,
			NSUtil.PATH_TO_TMP_DIR, NSUtil.PATH_TO_PICTURE_DIR };

	/** extra of the page item that was long-pressed: a link, a picture, a number, ... */
	private String contextExtra;

	/**
	 * Builds the long-press menu of a page from its hit test. The ids added here are handled in
	 * onContextItemSelected, which reads contextExtra, so both places must agree on what the extra
	 * holds for each hit type.
	 */
	public View.OnCreateContextMenuListener wvOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			WebView.HitTestResult htr = ((WebView) v).getHitTestResult();
			// Stored before the switch because the chosen item is handled later and must act on
			// the item pressed now; each new long press overwrites it.
			contextExtra = htr.getExtra();
			switch (htr.getType()) {
			case WebView.HitTestResult.SRC_ANCHOR_TYPE:
				menu.add(0, ID_COPY_LINK, 0, R.string.copy_link);
				menu.add(0, ID_OPEN_LINK, 0, R.string.open_link);
				menu.add(0, ID_OPEN_LINK_IN_NEW_TAB, 0, R.string.open_link_in_new_tab);
				menu.add(0, ID_BOOKMARK_LINK, 0, R.string.bookmark_link);
				// Only links ending in .mp3, in any letter case, get play and save; for example, a
				// link ending in Song.MP3 matches after toLowerCase. The null check covers a link
				// hit that has no extra.
				if (contextExtra != null && contextExtra.toLowerCase().endsWith(".mp3")) {
					menu.add(0, ID_PLAY_MP3, 0, R.string.play_mp3);
					menu.add(0, ID_SAVE_MP3, 0, R.string.save_mp3);
				}
				break;
			case WebView.HitTestResult.IMAGE_TYPE:
			case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
				menu.add(0, ID_COPY_PICTURE, 0, R.string.copy_picture);
				menu.add(0, ID_SEND_PICTURE, 0, R.string.send_picture);
				menu.add(0, ID_SAVE_PICTURE, 0, R.string.save_picture);
				break;
			case WebView.HitTestResult.PHONE_TYPE:
				menu.add(0, ID_COPY_NUMBER, 0, R.string.copy_number);
				menu.add(0, ID_MAKE_A_CALL, 0, R.string.make_a_call);
				break;
			case WebView.HitTestResult.GEO_TYPE:
				menu.add(0, ID_COPY_ADDRESS, 0, R.string.copy_address);
				menu.add(0, ID_OPEN_MAPS, 0, R.string.open_maps);
				break;
			case WebView.HitTestResult.EMAIL_TYPE:
				menu.add(0, ID_COPY_EMAIL, 0, R.string.copy_email);
				menu.add(0, ID_WRITE_EMAIL_TO, 0, R.string.write_email_to);
				break;
			// Any other hit, such as plain text, only offers text selection.
			default:
				menu.add(0, ID_SELECT, 0, R.string.select_text);
				break;
			}
		}
	};

	private View.OnCreateContextMenuListener tabOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// the menu acts on the tab that was long-pressed
			showTab(getLlTabs().indexOfChild(v));
			menu.add(0, ID_TAB_CLOSE, 0, R.string.close_tab);
			menu.add(0, ID_TAB_NEW, 0, R.string.new_tab);
			menu.add(0, ID_TAB_DUPLICATE, 0, R.string.duplicate_tab);
			menu.add(0, ID_TAB_GO_TO_URL, 0, R.string.go_to_url);
			menu.add(0, ID_TAB_FIND_IN_PAGE, 0, R.string.find);
			menu.add(0, ID_TAB_CLEAR_CACHE, 0, R.string.clear_cache);
			menu.add(0, ID_TAB_PAGE_INFO, 0, R.string.page_info);
			menu.add(0, ID_TAB_SHARE_LINK, 0, R.string.share_link);
			menu.add(0, ID_HOME, 0, R.string.set_as_home);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: the layout must be set before createGui finds its views, and
		// handleActions reads those views back. The first tab is opened last, after settings are
		// loaded.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		createGui();
		handleActions();

		DMFileOperator.checkForSdCard(this);
		for (String dir : DIRS) {
			new File(dir).mkdirs();
		}
		NSUtil.magicTabs();
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, NSUtil.PATH_TO_TMP_DIR,
				NSUtil.CRASH_URL));
		// Loaded before the first tab starts its page.
		BrowserSettings.getInstance().loadFromPreferences(this);
		newTab(getHomeUrl());
	}

	/**
	 * Must run before handleActions or any tab call, because those read these views back through
	 * the matching getters.
	 */
	private void createGui() {
		setPbFullScreen((ProgressBar) findViewById(R.id.PBFullScreen));
		setLlTabBar((RelativeLayout) findViewById(R.id.LLTabBar));
		setLlTabs((LinearLayout) findViewById(R.id.Tabs));
		setBtnTabNew((Button) findViewById(R.id.BtnTabNew));
		setLlUrlSearch((LinearLayout) findViewById(R.id.LLUrlSearch));
		setEtSearchWeb((AutoCompleteTextView) findViewById(R.id.ETSearchWeb));
		setEtUrlSearch((EditText) findViewById(R.id.ETUrl));
		setBtnSearch((Button) findViewById(R.id.BtnSearch));
		setBtnGo((Button) findViewById(R.id.BtnGotoUrl));
		setBtnCloseUrl((Button) findViewById(R.id.BtnCloseUrl));
		setLlFindInPage((LinearLayout) findViewById(R.id.LLFindInPage));
		setEtFind((EditText) findViewById(R.id.ETFindInPage));
		setTvNumberOfMatches((TextView) findViewById(R.id.TVNumberOfMatches));
		setBtnFindNext((Button) findViewById(R.id.BtnNextReference));
		setBtnFindPrevious((Button) findViewById(R.id.BtnPreviousReference));
		setBtnCloseFind((Button) findViewById(R.id.BtnCloseFindInPage));
		setLlContent((LinearLayout) findViewById(R.id.LLContent));
		setLlMainBar((LinearLayout) findViewById(R.id.LLMainBar));
		setBtnTabGo((Button) findViewById(R.id.BtnTabGotoUrl));
		setBtnTabSearch((Button) findViewById(R.id.BtnTabSearch));
		setBtnGoBack((Button) findViewById(R.id.BtnGoBack));
		setBtnGoForward((Button) findViewById(R.id.BtnGoForward));
		setBtnGoStop((Button) findViewById(R.id.BtnGoStop));
		setBtnGoReload((Button) findViewById(R.id.BtnGoReload));
		setBtnGoHome((Button) findViewById(R.id.BtnGoHome));
		setBtnGoAddBookmark((Button) findViewById(R.id.BtnGoAddBookmark));
		setBtnSubscribeFeed((Button) findViewById(R.id.BtnSubscribeFeed));
		setBtnTabFind((Button) findViewById(R.id.BtnTabFindInPage));
		setBtnSpeak((Button) findViewById(R.id.BtnSpeak));
		setBtnPntText((Button) findViewById(R.id.BtnPntText));
		setBtnTransText((Button) findViewById(R.id.BtnTransText));
		setBtnTransPage((Button) findViewById(R.id.BtnTransPage));
	}

	private void handleActions() {
		// Every button shares one listener; onClick tells them apart by identity.
		Button[] buttons = { getBtnTabNew(), getBtnSearch(), getBtnGo(), getBtnCloseUrl(), getBtnFindNext(),
				getBtnFindPrevious(), getBtnCloseFind(), getBtnTabGo(), getBtnTabSearch(), getBtnGoBack(),
				getBtnGoForward(), getBtnGoStop(), getBtnGoReload(), getBtnGoHome(), getBtnGoAddBookmark(),
				getBtnSubscribeFeed(), getBtnTabFind(), getBtnSpeak(), getBtnPntText(), getBtnTransText(),
				getBtnTransPage() };
		for (Button b : buttons) {
			b.setOnClickListener(this);
		}
		// Both the key-down and the key-up of Enter are consumed, so the field never gets a line
		// break, and the load runs once, on key-up.
		getEtUrlSearch().setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					goToUrl();
				}
				return keyCode == KeyEvent.KEYCODE_ENTER;
			}
		});
		getEtSearchWeb().setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					searchWeb();
				}
				return keyCode == KeyEvent.KEYCODE_ENTER;
			}
		});
		// Each edit reruns findAll over the page of the tab that is current at that moment and
		// shows the returned count of matches.
		getEtFind().addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				int matches = getWebview().findAll(s.toString());
				getTvNumberOfMatches().setText(getString(R.string.matches, matches));
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	public void onClick(View v) {
		// Read once at click time, so the button acts on the tab that is current then.
		WebView wv = getWebview();
		if (v == getBtnTabNew()) {
			newTab(getHomeUrl());
		} else if (v == getBtnTabGo()) {
			doMenuCode(NSUtil.MENU_CODE_GO);
		} else if (v == getBtnTabSearch()) {
			doMenuCode(NSUtil.MENU_CODE_SEARCH);
		} else if (v == getBtnCloseUrl()) {
			getLlUrlSearch().setVisibility(View.GONE);
		} else if (v == getBtnGo()) {
			goToUrl();
		} else if (v == getBtnSearch()) {
			searchWeb();
		} else if (v == getBtnGoBack()) {
			// With no history to go back to, only a toast appears; the forward button below works
			// the same way.
			if (wv.canGoBack()) {
				wv.goBack();
			} else {
				Toast.makeText(this, R.string.cant_go_back, Toast.LENGTH_SHORT).show();
			}
		} else if (v == getBtnGoForward()) {
			if (wv.canGoForward()) {
				wv.goForward();
			} else {
				Toast.makeText(this, R.string.cant_go_forward, Toast.LENGTH_SHORT).show();
			}
		} else if (v == getBtnGoStop()) {
			wv.stopLoading();
		} else if (v == getBtnGoReload()) {
			wv.reload();
		} else if (v == getBtnGoHome()) {
			// Loads the home URL as it is stored at the moment of the click.
			NSLoadUrl.loadUrl(this, getHomeUrl(), wv);
		} else if (v == getBtnGoAddBookmark()) {
			addBookmark(wv.getTitle(), wv.getUrl());
		} else if (v == getBtnSubscribeFeed()) {
			subscribeFeed(wv.getUrl());
		} else if (v == getBtnTabFind()) {
			doMenuCode(NSUtil.MENU_CODE_FIND);
		} else if (v == getBtnFindNext()) {
			wv.findNext(true);
		} else if (v == getBtnFindPrevious()) {
			wv.findNext(false);
		} else if (v == getBtnCloseFind()) {
			// Hiding the bar alone would leave the matches highlighted, so they are cleared as
			// well.
			getLlFindInPage().setVisibility(View.GONE);
			wv.clearMatches();
		} else if (v == getBtnSpeak()) {
			doMenuCode(NSUtil.MENU_CODE_TTS);
		} else if (v == getBtnTransText()) {
			doMenuCode(NSUtil.MENU_CODE_TRANSLATE);
		} else if (v == getBtnTransPage()) {
			doMenuCode(NSUtil.MENU_CODE_TRANSLATE_PAGE);
		} else if (v == getBtnPntText()) {
			doMenuCode(NSUtil.MENU_CODE_SELECT_TEXT);
		}
	}

	public String getHomeUrl() {
		// Read from the default shared preferences on each call, so a change made by setAsHome
		// applies to the next new tab or Home press; NSUtil.DEFAULT_URL is used when nothing is
		// stored.
		return PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_HOME, NSUtil.DEFAULT_URL);
	}

	/* tabs: the web views in LLContent and their buttons in Tabs share their index */

	public void newTab(String url) {
		// The view is added and shown before loading, so it is already the current web view when
		// the load starts.
		DMWebView wv = new DMWebView(this, this);
		addTab(wv);
		// Shows the URL as the tab title until the page reports its own title through
		// receivedTitle.
		receivedTitle(wv, url);
		NSLoadUrl.loadUrl(this, url, wv);
	}

	private void addTab(WebView wv) {
		// The view and its button are appended at the end of both layouts, so they get the same
		// index.
		getLlContent().addView(wv);
		final TabButton tb = new TabButton(this);
		tb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The index is looked up at click time, not captured, because closing an earlier
				// tab shifts the later ones down.
				showTab(getLlTabs().indexOfChild(tb));
			}
		});
		tb.setOnCreateContextMenuListener(tabOnCreateContextMenuListener);
		getLlTabs().addView(tb);
		// Count minus one is the index just appended; for example, the third tab added gets index
		// 2.
		showTab(getLlContent().getChildCount() - 1);
	}

	/**
	 * The index must lie from 0 to the tab count minus 1. Every tab is visited, so only the chosen
	 * view stays visible and only its button is selected and drawn in black.
	 */
	private void showTab(int index) {
		for (int i = 0; i < getLlContent().getChildCount(); i++) {
			getLlContent().getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
			TabButton tb = (TabButton) getLlTabs().getChildAt(i);
			tb.setSelected(i == index);
			tb.getTvTitle().setTextColor(getResources().getColor(
					i == index ? R.color.black_colour : R.color.not_current_tab_colour));
		}
		setWebview((WebView) getLlContent().getChildAt(index));
	}

	private TabButton getTabButton(WebView view) {
		// Maps a view to its button through the shared index; gives null when the view is not in
		// the content layout.
		int index = getLlContent().indexOfChild(view);
		return index < 0 ? null : (TabButton) getLlTabs().getChildAt(index);
	}

	/**
	 * Answers the close dialog: code 2 closes the current tab, code 3 cancels. The last tab stays.
	 */
	public void closeClear(boolean isClose, boolean isClearCache, int code) {
		// Every code other than 2 returns here and changes nothing.
		if (code != 2) {
			return;
		}
		WebView wv = getWebview();
		// The cache is cleared even when the tab is not closed, for example when it is the last
		// one.
		if (isClearCache) {
			wv.clearCache(true);
		}
		// Taken before removal; the index of the tab to show next is worked out from it.
		int count = getLlContent().getChildCount();
		if (isClose && count > 1) {
			int index = getLlContent().indexOfChild(wv);
			// Loading stops, and the view and the button are removed at the same index to keep the
			// pairing. The view is destroyed only after it has left the layout.
			wv.stopLoading();
			getLlContent().removeViewAt(index);
			getLlTabs().removeViewAt(index);
			wv.destroy();
			// count - 2 is the last index left after removal. Closing index 2 of 3 shows index 1;
			// closing index 0 of 3 shows the new index 0, which was the second tab.
			showTab(Math.min(index, count - 2));
		}
	}

	/* callbacks of DMWebView */

	public void pageStarted(WebView view, String url, Bitmap favicon) {
		// The flag lives in NSSettings and is shared by all tabs; any tab that starts loading sets
		// it.
		NSSettings.isLoadingPage = true;
		// A view with no button, one that is not in the tab layout, is skipped.
		TabButton tb = getTabButton(view);
		if (tb != null) {
			tb.getPbLoading().setVisibility(View.VISIBLE);
			// A null favicon keeps the icon already on the button.
			if (favicon != null) {
				tb.getIvFavicon().setImageBitmap(favicon);
			}
		}
	}

	public void pageFinished(WebView view, String url) {
		NSSettings.isLoadingPage = false;
		TabButton tb = getTabButton(view);
		if (tb != null) {
			tb.getPbLoading().setVisibility(View.GONE);
		}
	}

	public void progressChanged(WebView view, int newProgress) {
		// Only the current tab drives the full-screen progress bar; progress from background tabs
		// is ignored. The bar hides once progress reaches 100.
		if (view == getWebview()) {
			getPbFullScreen().setProgress(newProgress);
			getPbFullScreen().setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
	}

	public void receivedTitle(WebView view, String title) {
		TabButton tb = getTabButton(view);
		// A null title leaves the text as it is. Titles longer than MAX_TEXTVIEW_LEN are cut to
		// that many characters.
		if (tb != null && title != null) {
			tb.getTvTitle().setText(title.length() > MAX_TEXTVIEW_LEN ? title.substring(0, MAX_TEXTVIEW_LEN) : title);
		}
	}

	public void overrideUrlLoading(WebView view, String url) {
		// Every navigation the view hands over goes through NSLoadUrl and stays in the same view.
		NSLoadUrl.loadUrl(this, url, view);
	}

	/* bars */

	private void showUrlSearch(EditText focus) {
		// One bar holds both the URL field and the search field; focusing the given field marks
		// which one is meant.
		getLlUrlSearch().setVisibility(View.VISIBLE);
		focus.requestFocus();
	}

	private void showFindInPage() {
		getLlFindInPage().setVisibility(View.VISIBLE);
		getEtFind().requestFocus();
	}

	private void goToUrl() {
		String url = getEtUrlSearch().getText().toString().trim();
		// A blank or whitespace-only entry keeps the bar open and only shows a toast.
		if (url.length() == 0) {
			Toast.makeText(this, R.string.not_valid_url, Toast.LENGTH_SHORT).show();
			return;
		}
		getLlUrlSearch().setVisibility(View.GONE);
		NSLoadUrl.loadUrl(this, NSUtil.fixUrl(url), getWebview());
	}

	private void searchWeb() {
		String words = getEtSearchWeb().getText().toString().trim();
		if (words.length() == 0) {
			Toast.makeText(this, R.string.not_valid_search, Toast.LENGTH_SHORT).show();
			return;
		}
		getLlUrlSearch().setVisibility(View.GONE);
		// The words are form-encoded, so "red fox" becomes red+fox, and NSUtil.replaceAll puts
		// them in place of * in the search URL template.
		NSLoadUrl.loadUrl(this, NSUtil.replaceAll(NSUtil.GOOGLE_SEARCH_URL, "*", URLEncoder.encode(words)),
				getWebview());
	}

	private void addBookmark(String title, String url) {
		// AddBookmarkPage prefills its fields from the title and url extras. Its result comes back
		// under REQUEST_BOOKMARKS_SAVE, which onActivityResult does not act on.
		Intent intent = new Intent(this, AddBookmarkPage.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivityForResult(intent, NSUtil.REQUEST_BOOKMARKS_SAVE);
	}

	private void subscribeFeed(final String pageUrl) {
		// The feed lookup and insertion run on a new thread. Only the toast goes back to the UI
		// thread, choosing between no feed found, inserted and read error.
		new Thread() {
			public void run() {
				String feedUrl = FeedLookupUtil.lookup(pageUrl);
				final int message = feedUrl == null ? R.string.feed_no_feed_url
						: FeedUtil.insertChannel(feedUrl) ? R.string.feed_insert : R.string.feed_read_error;
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(NSPlus.this, message, Toast.LENGTH_LONG).show();
					}
				});
			}
		}.start();
	}

	private void translatePage() {
		String url = getWebview().getUrl();
		// A view that has loaded nothing has no URL, so there is nothing to translate.
		if (url == null) {
			Toast.makeText(this, R.string.cant_translate_page_error1, Toast.LENGTH_LONG).show();
			return;
		}
		String from = NSSettings.fromLangShortName;
		// The default source language is sent as auto. equalsIgnoreCase also returns false for a
		// null setting rather than throwing.
		if (TranslateTextWebView.DEFAULT_LANGUAGE_FROM.equalsIgnoreCase(from)) {
			from = "auto";
		}
		// Loads the Google Translate page for the encoded URL straight into the current view,
		// without going through NSLoadUrl.
		getWebview().loadUrl("http://translate.google.com/translate?sl=" + from + "&tl="
				+ NSSettings.toLangShortName + "&u=" + URLEncoder.encode(url));
	}

	private void selectText() {
		// A left-shift key-down event is dispatched to the current web view, and a toast then
		// shows the sel_text hint.
		KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
		shiftPressEvent.dispatch(getWebview());
		Toast.makeText(this, R.string.sel_text, Toast.LENGTH_LONG).show();
	}

	private void toggleVisibility(View v) {
		v.setVisibility(v.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void startActivityOrToast(Intent intent, int message) {
		// Used where no installed app may take the intent, such as email; the given message is
		// shown instead of letting ActivityNotFoundException escape.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, and results without data, are ignored for every request code.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == NSUtil.REQUEST_COMBO_PAGE) {
			// The bookmarks page returns the chosen URL as the intent data, and it loads in the
			// current tab.
			NSLoadUrl.loadUrl(this, data.getDataString(), getWebview());
		} else if (requestCode == NSUtil.REQUEST_MENU) {
			// The menu screen returns a menu code; -1 is used when the extra is missing.
			doMenuCode(data.getIntExtra(NSUtil.RESULT_MENU, -1));
		}
	}

	private void doMenuCode(int code) {
		// One dispatcher serves the toolbar buttons, the result of the menu screen and the
		// text-select context item.
		switch (code) {
		case NSUtil.MENU_CODE_BOOKMARKS:
			startActivityForResult(new Intent(this, BrowserBookmarksPage.class), NSUtil.REQUEST_COMBO_PAGE);
			break;
		case NSUtil.MENU_CODE_RESTORE:
			NSUtil.restoreTabs(getLlContent(), this);
			break;
		case NSUtil.MENU_CODE_DOWNLOADS:
			startActivity(new Intent(this, DownloadsView.class));
			break;
		case NSUtil.MENU_CODE_FEEDS:
			startActivity(new Intent(this, ChannelList.class));
			break;
		case NSUtil.MENU_CODE_FULL_SCREEN:
			// If either bar is showing, both hide; both show only when both are hidden. For
			// example, with the tab bar shown and the main bar hidden, both become GONE.
			int visibility = getLlTabBar().getVisibility() == View.VISIBLE
					|| getLlMainBar().getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
			getLlTabBar().setVisibility(visibility);
			getLlMainBar().setVisibility(visibility);
			break;
		case NSUtil.MENU_CODE_FULL_SCREEN_TAB:
			toggleVisibility(getLlTabBar());
			break;
		case NSUtil.MENU_CODE_FULL_SCREEN_MAIN:
			toggleVisibility(getLlMainBar());
			break;
		case NSUtil.MENU_CODE_SETTINGS:
			startActivity(new Intent(this, BrowserPreferencesPage.class));
			break;
		case NSUtil.MENU_CODE_EXIT:
			// Saved to the exit file before finishing; onStop writes a different file.
			NSUtil.saveTabs(getLlContent(), NSUtil.PATH_TO_TMP_TABS_FILE_EXIT);
			finish();
			break;
		case NSUtil.MENU_CODE_GO:
			showUrlSearch(getEtUrlSearch());
			break;
		case NSUtil.MENU_CODE_SEARCH:
			showUrlSearch(getEtSearchWeb());
			break;
		case NSUtil.MENU_CODE_FIND:
			showFindInPage();
			break;
		case NSUtil.MENU_CODE_HELP:
			NSLoadUrl.loadUrl(this, NSUtil.HELP_URL, getWebview());
			break;
		case NSUtil.MENU_CODE_COMMENT:
			// A bare mailto lets the user choose the recipient; the subject is the app name.
			Intent comment = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			comment.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			startActivityOrToast(comment, R.string.no_email);
			break;
		case NSUtil.MENU_CODE_TTS:
			startActivity(new Intent(this, TTSActivity.class));
			break;
		case NSUtil.MENU_CODE_TRANSLATE:
			startActivity(new Intent(this, TranslateTextWebView.class));
			break;
		case NSUtil.MENU_CODE_TRANSLATE_PAGE:
			translatePage();
			break;
		case NSUtil.MENU_CODE_SELECT_TEXT:
			selectText();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// For the tab items this is the long-pressed tab, because the tab menu listener showed it
		// before the menu opened.
		WebView wv = getWebview();
		switch (item.getItemId()) {
		case ID_COPY_LINK:
		case ID_COPY_PICTURE:
		case ID_COPY_NUMBER:
		case ID_COPY_ADDRESS:
		case ID_COPY_EMAIL:
			((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(contextExtra);
			Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show();
			break;
		case ID_OPEN_LINK:
			NSLoadUrl.loadUrl(this, contextExtra, wv);
			break;
		case ID_OPEN_LINK_IN_NEW_TAB:
			newTab(contextExtra);
			break;
		case ID_BOOKMARK_LINK:
			// The link URL is used as both the title and the address; the user can edit the title
			// on the page that opens.
			addBookmark(contextExtra, contextExtra);
			break;
		case ID_PLAY_MP3:
			// The mp3 URL becomes the data of the intent that starts DMAudio.
			startActivity(new Intent(null, Uri.parse(contextExtra), this, DMAudio.class));
			break;
		case ID_SAVE_MP3:
			startActivity(new Intent(this, StartDownload.class).putExtra(NSUtil.KEY_DOWNLOAD_URL, contextExtra));
			break;
		case ID_SEND_PICTURE:
			share(contextExtra, R.string.send_picture);
			break;
		case ID_SAVE_PICTURE:
			savePicture(contextExtra);
			break;
		case ID_MAKE_A_CALL:
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contextExtra)));
			break;
		case ID_OPEN_MAPS:
			// A geo URI at 0,0 with q asks a maps app to search for the encoded address text.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(contextExtra))));
			break;
		case ID_WRITE_EMAIL_TO:
			startActivityOrToast(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contextExtra)),
					R.string.no_email);
			break;
		case ID_SELECT:
			doMenuCode(NSUtil.MENU_CODE_SELECT_TEXT);
			break;
		case ID_TAB_CLOSE:
			// The dialog reports the user's choice back through closeClear.
			new CloseTabDialog(this, this).show();
			break;
		case ID_TAB_NEW:
			newTab(getHomeUrl());
			break;
		case ID_TAB_DUPLICATE:
			try {
				// The clone is added as a new tab and becomes current, so getWebview() now returns
				// the clone while wv still holds the original. The original's title is then copied
				// to the new button.
				addTab(((DMWebView) wv).clone());
				getTabButton(getWebview()).getTvTitle().setText(getTabButton(wv).getTvTitle().getText());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			break;
		case ID_TAB_GO_TO_URL:
			doMenuCode(NSUtil.MENU_CODE_GO);
			break;
		case ID_TAB_FIND_IN_PAGE:
			doMenuCode(NSUtil.MENU_CODE_FIND);
			break;
		case ID_TAB_CLEAR_CACHE:
			wv.clearCache(true);
			Toast.makeText(this, R.string.cache_cleared, Toast.LENGTH_SHORT).show();
			break;
		case ID_TAB_PAGE_INFO:
			new AlertDialog.Builder(this).setTitle(R.string.page_info)
					.setMessage(wv.getTitle() + "\n\n" + wv.getUrl()).setPositiveButton(R.string.ok, null).show();
			break;
		case ID_TAB_SHARE_LINK:
			share(wv.getUrl(), R.string.share_link);
			break;
		case ID_HOME:
			setAsHome(wv.getUrl());
			break;
		default:
			// Unknown ids go to the superclass; every handled id returns true below.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	private void share(String text, int title) {
		// A chooser titled by the given resource lets the user pick any app that accepts plain
		// text.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getText(title)));
	}

	private void savePicture(String url) {
		// The file name is the last path segment of the URL, or picture when there is none; for
		// example, a URL ending /img/cat.png is saved as cat.png in the picture folder.
		String name = Uri.parse(url).getLastPathSegment();
		if (name == null) {
			name = "picture";
		}
		try {
			DMFileOperator.savePicture(url, NSUtil.PATH_TO_PICTURE_DIR + name);
			Toast.makeText(this, NSUtil.PATH_TO_PICTURE_DIR + name, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(this, R.string.sorry, Toast.LENGTH_LONG).show();
		}
	}

	private void setAsHome(String url) {
		// Compares against the stored home, or the default one; an equal URL is not written again.
		if (getHomeUrl().equals(url)) {
			Toast.makeText(this, R.string.already_set_as_home, Toast.LENGTH_SHORT).show();
			return;
		}
		// commit writes the preference before returning.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString(KEY_HOME, url).commit();
		Toast.makeText(this, R.string.successful_set_as_home, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key opens the menu screen; the code chosen there comes back through
		// onActivityResult.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			startActivityForResult(new Intent(this, Menu.class), NSUtil.REQUEST_MENU);
			return true;
		}
		// Back walks the current tab's history first; the default back handling runs only when
		// there is no history or no web view.
		if (keyCode == KeyEvent.KEYCODE_BACK && getWebview() != null && getWebview().canGoBack()) {
			getWebview().goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		// Tabs are saved on every stop, before the superclass call, to a file separate from the
		// one written on exit.
		NSUtil.saveTabs(getLlContent(), NSUtil.PATH_TO_TMP_TABS_FILE_NOT_EXIT);
		super.onStop();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		NSUtil.sendLowMemoryNotification(this);
	}
}
