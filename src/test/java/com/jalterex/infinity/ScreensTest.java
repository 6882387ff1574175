/*
 * Starts each secondary screen with a hand-made Intent and checks what it shows, returns or
 * starts: the notification text, the menu's result codes, text-to-speech, translation, downloads
 * and the feed story reader. Several tests depend on state outside the activity. Translation
 * languages come from NSSettings static fields, downloads are recorded through DownloadUtil and
 * saved as files under /sdcard/infinity, and a channel's items file is written and read through
 * NSUtil and FeedUtil. Background work is awaited with waitFor on a condition. Each spinner
 * selection is followed by idling the main looper so its listener runs before the next click.
 */
package com.jalterex.infinity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalterex.infinity.download.DownloadUtil;
import com.jalterex.infinity.download.view.DownloadsView;
import com.jalterex.infinity.download.view.StartDownload;
import com.jalterex.infinity.media.DMAudio;
import com.jalterex.infinity.translate.TranslateTextWebView;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import com.jalterex.infinity.bookmark.AddBookmarkPage;
import com.jalterex.infinity.feed.FeedUtil;
import com.jalterex.infinity.feed.model.RssItem;
import com.jalterex.infinity.feed.views.Story;
import com.jalterex.infinity.util.NSUtil;

import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends TestSupport {

	/** An engine that has no voice data for any language. */
	@Implements(TextToSpeech.class)
	public static class ShadowTtsWithoutData extends ShadowTextToSpeech {
		/**
		 * Makes every language check report missing voice data, which drives the
		 * check-then-install path.
		 */
		@Implementation
		protected int isLanguageAvailable(Locale locale) {
			return TextToSpeech.LANG_MISSING_DATA;
		}
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void notificationDisplayShowsTheLowMemoryText() {
		Intent it = new Intent().putExtra("LOW_MEMORY", "Only 12 KB left.");
		// The LOW_MEMORY extra is shown exactly as given.
		assertEquals("Only 12 KB left.", text(start(NotificationDisplay.class, it), R.id.TVNotification));
	}

	@Test
	public void menuReturnsTheCodeOfEachButton() {
		// Pairs of button id and the result code Menu returns for it; codes 12 and 13 come only
		// from the context items checked below.
		int[][] codes = { { R.id.BtnMenuBookmarks, 0 }, { R.id.BtnMenuRestore, 1 }, { R.id.BtnMenuDownload, 2 },
				{ R.id.BtnMenuFeeds, 3 }, { R.id.BtnMenuFull, 4 }, { R.id.BtnMenuSettings, 5 }, { R.id.BtnMenuExit, 6 },
				{ R.id.BtnMenuGo, 7 }, { R.id.BtnMenuSearch, 8 }, { R.id.BtnMenuFind, 9 }, { R.id.BtnMenuHelp, 10 },
				{ R.id.BtnMenuComment, 11 }, { R.id.BtnMenuSpeak, 14 }, { R.id.BtnMenuTrans, 15 },
				{ R.id.BtnMenuTransPage, 16 }, { R.id.BtnMenuSelect, 17 } };
		for (int[] c : codes) {
			// Each button gets a fresh Menu, since every click finishes the activity.
			Menu m = start(Menu.class, new Intent());
			m.findViewById(c[0]).performClick();
			assertTrue(m.isFinishing());
			// -9 is only the default for a missing extra, and no button's code equals it, so a
			// missing result fails.
			assertEquals(c[1], shadowOf(m).getResultIntent().getIntExtra("netshark_menu_result", -9));
		}
		// Context items 50, 51 and 52 give codes 12, 13 and 4, and 4 is also the full-screen
		// button's code.
		int[][] full = { { 50, 12 }, { 51, 13 }, { 52, 4 } };
		for (int[] c : full) {
			Menu m = start(Menu.class, new Intent());
			assertTrue(m.onContextItemSelected(new RoboMenuItem(c[0])));
			assertEquals(c[1], shadowOf(m).getResultIntent().getIntExtra("netshark_menu_result", -9));
		}
		Menu m = start(Menu.class, new Intent());
		// The menu key returns code -1.
		m.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
		assertEquals(-1, shadowOf(m).getResultIntent().getIntExtra("netshark_menu_result", -9));
	}

	@Test
	public void ttsSpeaksInTheChosenLanguageAndKeepsTheChoice() {
		// Makes French available to the shadow engine.
		ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
		TTSActivity tts = start(TTSActivity.class, new Intent());
		Spinner languages = (Spinner) tts.findViewById(R.id.SpnTTSLanguage);
		// Six language choices, with the first selected on a fresh start.
		assertEquals(6, languages.getCount());
		assertEquals(0, languages.getSelectedItemPosition());
		languages.setSelection(2);
		// Idling lets the spinner's selection listener run before the speak button is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) tts.findViewById(R.id.EtTTSText)).setText("bonjour");
		tts.findViewById(R.id.BtnTTSSpeak).performClick();
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("bonjour", engine.getLastSpokenText());
		assertEquals(Locale.FRANCE, engine.getCurrentLanguage());

		// the next start comes back to French
		tts = start(TTSActivity.class, new Intent());
		assertEquals(2, ((Spinner) tts.findViewById(R.id.SpnTTSLanguage)).getSelectedItemPosition());

		// a language the engine does not support speaks nothing
		((Spinner) tts.findViewById(R.id.SpnTTSLanguage)).setSelection(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) tts.findViewById(R.id.EtTTSText)).setText("guten Tag");
		tts.findViewById(R.id.BtnTTSSpeak).performClick();
		// The last engine instance has spoken nothing.
		assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	@Config(shadows = ShadowTtsWithoutData.class)
	public void ttsWithoutVoiceDataAsksToCheckThenInstallIt() {
		TTSActivity tts = start(TTSActivity.class, new Intent());
		((EditText) tts.findViewById(R.id.EtTTSText)).setText("hello");
		// Drops anything started while launching, so the next intent read is the one the click
		// started.
		shadowOf(tts).clearNextStartedActivities();
		tts.findViewById(R.id.BtnTTSSpeak).performClick();
		assertEquals(tts.getString(R.string.tts_no_data), toast());
		org.robolectric.shadows.ShadowActivity.IntentForResult check = shadowOf(tts).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());

		// A failed voice-data check leads to ACTION_INSTALL_TTS_DATA.
		shadowOf(tts).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, nextStarted(tts).getAction());
	}

	@Test
	public void translateLoadsTheTranslationAndRefusesWhatItCant() {
		// These static settings seed the spinners, so the screen opens with auto-detect as source
		// and English as target.
		NSSettings.fromLangLongName = "Auto-Detect";
		NSSettings.toLangLongName = "English (en)";
		TranslateTextWebView tr = start(TranslateTextWebView.class, new Intent());
		Button swap = (Button) tr.findViewById(R.id.BtnTranslateSwap);
		Button translate = (Button) tr.findViewById(R.id.BtnTransText);
		EditText words = (EditText) tr.findViewById(R.id.txtTransFrom);

		swap.performClick();
		// Swapping is refused while the source is auto-detect.
		assertEquals(tr.getString(R.string.cant_swap_from_error), toast());

		words.setText(" ");
		translate.performClick();
		// Text made only of a space is refused.
		assertEquals(tr.getString(R.string.cant_translate), toast());

		tr.getSpnFmLang().setSelection(16); // French (fr)
		tr.getSpnToLang().setSelection(18); // German (de)
		shadowOf(android.os.Looper.getMainLooper()).idle();
		words.setText("good day");
		translate.performClick();
		String loaded = shadowOf(tr.getWvResult()).getLastLoadedUrl();
		// The result WebView loads a URL whose query holds both short codes and the form-encoded
		// text, with the space as +.
		assertTrue(loaded, loaded.contains("?from=fr&to=de&word=good+day&lang=de"));

		swap.performClick();
		// Swap exchanges both the static short names and the spinner positions.
		assertEquals("de", NSSettings.fromLangShortName);
		assertEquals("fr", NSSettings.toLangShortName);
		assertEquals(18, tr.getSpnFmLang().getSelectedItemPosition());

		tr.getSpnToLang().setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		translate.performClick();
		// Position 0 of the target list is refused as a destination.
		assertEquals(tr.getString(R.string.cant_translate_to_error), toast());
	}

	@Test
	public void startDownloadSavesAndRecordsTheFile() throws Exception {
		String url = serve("/files/notes.txt", "text/plain", "some notes");
		StartDownload sd = start(StartDownload.class, new Intent().putExtra("download_url_key", url));
		// The target path is the download directory plus the URL's last segment.
		assertEquals("/sdcard/infinity/download/notes.txt", text(sd, R.id.TVDownloadFileName));
		sd.getBtnStartDownload().performClick();
		// The download runs off the main thread, and the list button turning visible marks its
		// end.
		waitFor(() -> sd.getBtnDownloadList().getVisibility() == android.view.View.VISIBLE);
		assertEquals(100, sd.getPbDownload().getProgress());
		assertEquals("some notes", new String(java.nio.file.Files.readAllBytes(
				new File("/sdcard/infinity/download/notes.txt").toPath())));
		// The record key is the upper-cased file name and the host, joined by a colon.
		assertTrue(DownloadUtil.getDownloads().containsKey("NOTES.TXT:127.0.0.1"));

		sd.getBtnDownloadList().performClick();
		assertEquals(DownloadsView.class.getName(), nextStarted(sd).getComponent().getClassName());
		// Opening the list finishes this screen.
		assertTrue(sd.isFinishing());

		// a download that fails is neither saved nor recorded
		StartDownload failed = start(StartDownload.class, new Intent().putExtra("download_url_key", url("/files/gone.txt")));
		failed.getBtnStartDownload().performClick();
		// A missing file shows the no-response text in the progress label.
		waitFor(() -> failed.getString(R.string.no_response_from_website).equals(text(failed, R.id.TVProgress)));
		assertFalse(new File("/sdcard/infinity/download/gone.txt").exists());
		// Only the earlier record remains, and the tmp directory holds no partial file.
		assertEquals(1, DownloadUtil.getDownloads().size());
		assertEquals(0, new File("/sdcard/infinity/tmp/").list().length);
	}

	@Test
	public void downloadWithoutExtensionTakesTheServersFileNameAndCancelCloses() {
		// The extra argument adds a Content-Disposition header, and its file name takes precedence
		// over the bare /get path and the ?id=1 query.
		String url = serve("/get", "application/pdf", "%PDF", "Content-Disposition: attachment; filename=report.pdf");
		StartDownload sd = start(StartDownload.class, new Intent().putExtra("download_url_key", url + "?id=1"));
		assertEquals("/sdcard/infinity/download/report.pdf", text(sd, R.id.TVDownloadFileName));
		sd.getBtnCancel().performClick();
		assertTrue(sd.isFinishing());
	}

	@Test
	public void downloadsViewListsOpensAndDeletes() throws Exception {
		File file = new File("/sdcard/infinity/download/song.mp3");
		// The list shows the download only when both the file and its record exist.
		java.nio.file.Files.write(file.toPath(), new byte[] { 1, 2 });
		DownloadUtil.insertDownload("song.mp3", "music.example", 2, new Date());
		DownloadsView dv = start(DownloadsView.class, new Intent());
		ListView lv = dv.getLvDownloads();
		assertEquals(1, lv.getAdapter().getCount());

		// Clicking a row opens the file with ACTION_VIEW and a MIME type taken from its extension,
		// audio/mpeg for mp3.
		shadowOf(lv).performItemClick(0);
		Intent open = nextStarted(dv);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());
		assertEquals("audio/mpeg", open.getType());

		// Long-clicking row 0 selects it, and context item 2 then deletes both the file and its
		// record.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertTrue(dv.onContextItemSelected(new RoboMenuItem(2)));
		// Deletion finishes in the background.
		waitFor(() -> lv.getAdapter().getCount() == 0);
		assertFalse(file.exists());
		assertTrue(DownloadUtil.getDownloads().isEmpty());
	}

	@Test
	public void storyLinkShowsItsUrlAndAudioPlaysItsUri() throws Exception {
		com.jalterex.infinity.feed.views.StoryLink link = start(com.jalterex.infinity.feed.views.StoryLink.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/a.html")));
		assertEquals("http://news.example/a.html", shadowOf(link.getWvStory()).getLastLoadedUrl());

		Uri song = Uri.parse("http://music.example/song.mp3");
		// Registers a 1000 ms duration with no preparation delay for the song's data source, so
		// the shadow player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), song),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		DMAudio audio = start(DMAudio.class, new Intent(Intent.ACTION_VIEW, song));
		// The player field is private, so reflection reads it.
		java.lang.reflect.Field f = DMAudio.class.getDeclaredField("mMediaPlayer");
		f.setAccessible(true);
		assertTrue(((MediaPlayer) f.get(audio)).isPlaying());
	}

	@Test
	public void storyStepsThroughTheChannelAndStopsAtBothEnds() {
		TreeMap<String, RssItem> items = new TreeMap<String, RssItem>();
		// Three stories k0, k1 and k2 in key order, with only k1 already read, saved as the items
		// file of channel chan.
		for (int i = 0; i < 3; i++) {
			RssItem item = new RssItem();
			item.setKey("k" + i);
			item.setTitle("Story " + i);
			item.setLink("http://news.example/" + i);
			item.setContent("<p>body " + i + "</p>");
			item.setRead(i == 1);
			items.put(item.getKey(), item);
		}
		NSUtil.saveObject(items, FeedUtil.ITEMS_FILE_NAME + "chan");
		// The extras describe story k0 at index 0 of channel chan.
		Intent it = new Intent().putExtra("channel_guid_key", "chan").putExtra("story_key", "k0")
				.putExtra("story_index", 0).putExtra("story_title_key", "Story 0")
				.putExtra("story_url_key", "http://news.example/0").putExtra("story_date_key", new Date())
				.putExtra("story_content_key", "<p>body 0</p>");
		Story story = start(Story.class, it);
		assertEquals("<p>body 0</p>", shadowOf(story.getWvStory()).getLastLoadDataWithBaseURL().data);
		// Opening a story marks it read in the saved file.
		assertTrue(FeedUtil.getChannelItems(FeedUtil.ITEMS_FILE_NAME + "chan").get("k0").isRead());

		// At the first story there is no previous one.
		story.getBtnPrevious().performClick();
		assertEquals(story.getString(R.string.feed_no_story), toast());
		// Next unread skips k1, which is read, and lands on k2.
		story.getBtnNextUnread().performClick();
		assertEquals("Story 2", story.getTvStoryTitle().getText().toString());
		story.getBtnNext().performClick();
		assertEquals(story.getString(R.string.feed_no_story), toast());
		story.getBtnPrevious().performClick();
		assertEquals("Story 1", story.getTvStoryTitle().getText().toString());
		// From k1 no unread story follows, because k2 was marked read when it was shown.
		story.getBtnNextUnread().performClick();
		assertEquals(story.getString(R.string.feed_no_unread_story), toast());

		story.getBtnBookmark().performClick();
		Intent bookmark = nextStarted(story);
		assertEquals(AddBookmarkPage.class.getName(), bookmark.getComponent().getClassName());
		// the story shown, not the one first opened
		assertEquals("http://news.example/1", bookmark.getStringExtra("url"));
		story.getBtnShare().performClick();
		// Share starts an intent with a mailto: URI.
		assertEquals("mailto:", nextStarted(story).getDataString());
	}

	@Test
	public void storyMarkUnread() throws Exception {
		RssItem item = new RssItem();
		item.setKey("k0");
		TreeMap<String, RssItem> items = new TreeMap<String, RssItem>();
		items.put("k0", item);
		NSUtil.saveObject(items, FeedUtil.ITEMS_FILE_NAME + "chan");
		Story story = start(Story.class, new Intent().putExtra("channel_guid_key", "chan").putExtra("story_key", "k0")
				.putExtra("story_index", 0).putExtra("story_date_key", new Date()));
		// Opening marked k0 read, so this click must turn it back to unread.
		story.getBtnMarkUnread().performClick();
		// the items file is read while the screen's thread may still be writing it: it can't be read then
		waitFor(() -> {
			TreeMap<String, RssItem> saved = FeedUtil.getChannelItems(FeedUtil.ITEMS_FILE_NAME + "chan");
			// A null map or entry counts as not done yet rather than as a failure.
			return saved != null && saved.get("k0") != null && !saved.get("k0").isRead();
		});
	}
}
