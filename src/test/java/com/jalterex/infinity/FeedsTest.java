/*
 * Tests RSS and Atom feeds end to end against feeds that the serve helper serves over HTTP. The
 * tests cover subscribing from a page that links its feed, adding a channel by address, reading
 * stories, a channel's long-press actions, refused input, and word suggestions through the page's
 * JavaScript interface. Fetching and saving run in the background, so checks use waitFor on
 * toasts, list counts or the saved item files.
 */
package com.jalterex.infinity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalterex.infinity.feed.FeedUtil;
import com.jalterex.infinity.feed.model.RssChannel;
import com.jalterex.infinity.feed.model.RssItem;
import com.jalterex.infinity.feed.views.ChannelList;
import com.jalterex.infinity.feed.views.Story;
import com.jalterex.infinity.feed.views.StoryList;
import com.jalterex.infinity.util.MJSI;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest extends TestSupport {

	/**
	 * The feed has two items, each with a title, link, date and HTML-escaped description. Stored
	 * order puts the later item, Second, first.
	 */
	private static final String RSS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Local News</title>"
			+ "<link>http://news.example/</link><description>News</description>"
			+ "<item><title>First</title><link>http://news.example/1</link>"
			+ "<pubDate>Mon, 14 Dec 2026 10:00:00 GMT</pubDate><description>&lt;p&gt;One&lt;/p&gt;</description></item>"
			+ "<item><title>Second</title><link>http://news.example/2</link>"
			+ "<pubDate>Tue, 15 Dec 2026 10:00:00 GMT</pubDate><description>&lt;p&gt;Two&lt;/p&gt;</description></item>"
			+ "</channel></rss>";

	/**
	 * The feed has one entry. The alternate link, not the self link, becomes the channel's link,
	 * and the updated element gives the story's date.
	 */
	private static final String ATOM = "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\">"
			+ "<title>Blog</title><link rel=\"self\" href=\"http://blog.example/atom\"/>"
			+ "<link rel=\"alternate\" href=\"http://blog.example/\"/><author><name>Ann</name></author>"
			+ "<entry><title>Hello</title><link href=\"http://blog.example/hello\"/>"
			+ "<updated>2026-12-01T08:00:00Z</updated><content type=\"html\">Hi there</content></entry></feed>";

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private ChannelList openChannels(NSPlus nsp) {
		pressMenu(nsp, R.id.BtnMenuFeeds);
		return start(ChannelList.class, nextStarted(nsp));
	}

	/**
	 * Each call starts a new browser. Adding runs in the background, so the method waits until the
	 * channel list shows one row.
	 */
	private ChannelList addChannel(String feedUrl) throws Exception {
		final ChannelList channels = openChannels(startBrowser());
		((EditText) channels.findViewById(R.id.ETChannelAddress)).setText(feedUrl);
		channels.findViewById(R.id.BtnAddChannel).performClick();
		waitFor(() -> channels.getLvChannels().getAdapter().getCount() == 1);
		return channels;
	}

	/** Both stories are saved, all read or all unread (a file still being written can't be read). */
	private static boolean allMarked(RssChannel channel, boolean read) {
		TreeMap<String, RssItem> items = items(channel);
		return items != null && items.size() == 2 && items.values().stream().allMatch(item -> item.isRead() == read);
	}

	/**
	 * Reads a channel's saved items from the file named by ITEMS_FILE_NAME plus the channel id.
	 * The result can be null while the file can't be read.
	 */
	private static TreeMap<String, RssItem> items(RssChannel channel) {
		return FeedUtil.getChannelItems(FeedUtil.ITEMS_FILE_NAME + channel.getId());
	}

	@Test
	public void subscribeFromAPageThatLinksItsFeed() throws Exception {
		// The page's link has a relative href, atom.xml, which must be resolved against the page
		// URL to give the served feed address asserted below.
		String feed = serve("/blog/atom.xml", "application/atom+xml", ATOM);
		String page = serve("/blog/index", "text/html", "<html><head><link rel=\"alternate\" "
				+ "type=\"application/atom+xml\" href=\"atom.xml\"></head></html>");
		NSPlus nsp = startBrowser();
		NSLoadUrl.loadUrl(nsp, page, nsp.getWebview());
		nsp.getBtnSubscribeFeed().performClick();
		waitFor(() -> nsp.getString(R.string.feed_insert).equals(toast()));
		RssChannel channel = FeedUtil.getChannels().firstEntry().getValue();
		assertEquals(feed, channel.getFeedUri());
		assertEquals("Blog", channel.getTitle());
		assertEquals("http://blog.example/", channel.getLink());
		RssItem hello = items(channel).firstEntry().getValue();
		assertEquals("Hello", hello.getTitle());
		assertEquals("http://blog.example/hello", hello.getLink());
		assertEquals(1796112000000L, hello.getPubDate().getTime());
	}

	@Test
	public void subscribeFromAPageWithoutFeed() throws Exception {
		String page = serve("/plain", "text/html", "<html><head></head></html>");
		NSPlus nsp = startBrowser();
		NSLoadUrl.loadUrl(nsp, page, nsp.getWebview());
		nsp.getBtnSubscribeFeed().performClick();
		// With no feed link in the page, a toast says so and no channel is stored.
		waitFor(() -> nsp.getString(R.string.feed_no_feed_url).equals(toast()));
		assertTrue(FeedUtil.getChannels().isEmpty());
	}

	@Test
	public void addChannelByUrlAndReadAStory() throws Exception {
		ChannelList channels = addChannel(serve("/news.rss", "application/rss+xml", RSS));
		shadowOf(channels.getLvChannels()).performItemClick(0);
		// Tapping the channel row starts StoryList for that channel, and the intent it started is
		// used to launch the screen.
		StoryList stories = start(StoryList.class, nextStarted(channels));
		assertEquals("Local News", ((android.widget.TextView) stories.findViewById(R.id.TVChannelTitle)).getText().toString());
		ListView lv = stories.getLvStoryList();
		assertEquals(2, lv.getAdapter().getCount());

		// Row 1 is First, because the list follows stored order with Second at row 0. The story
		// opened from it shows its title and its decoded HTML content.
		shadowOf(lv).performItemClick(1);
		Intent it = shadowOf(stories).peekNextStartedActivityForResult().intent;
		Story story = start(Story.class, it);
		assertEquals("First", story.getTvStoryTitle().getText().toString());
		assertEquals("<p>One</p>", shadowOf(story.getWvStory()).getLastLoadDataWithBaseURL().data);
		// Previous moves to Second, and by now both viewed stories are saved as read.
		story.getBtnPrevious().performClick();
		assertEquals("Second", story.getTvStoryTitle().getText().toString());
		RssChannel channel = FeedUtil.getChannels().firstEntry().getValue();
		for (RssItem item : items(channel).values()) {
			assertTrue(item.getTitle(), item.isRead());
		}

		// bookmark and mark unread take the story shown
		story.getBtnBookmark().performClick();
		Intent bookmark = shadowOf(story).getNextStartedActivityForResult().intent;
		assertEquals("Second", bookmark.getStringExtra("title"));
		assertEquals("http://news.example/2", bookmark.getStringExtra("url"));
		// Mark unread applies only to Second, which becomes unread while First stays read, and the
		// stored order doesn't change.
		story.getBtnMarkUnread().performClick();
		waitFor(() -> {
			TreeMap<String, RssItem> saved = items(channel);
			return saved != null && !saved.firstEntry().getValue().isRead();
		});
		assertEquals("Second", items(channel).firstEntry().getValue().getTitle());
		assertTrue(items(channel).lastEntry().getValue().isRead());
		story.finish();
		// Returning the result makes StoryList reload its list from storage.
		returnResult(stories, story);
	}

	@Test
	public void channelLongPressMarksUpdatesAndDeletes() throws Exception {
		ChannelList channels = addChannel(serve("/news.rss", "application/rss+xml", RSS));
		RssChannel channel = FeedUtil.getChannels().firstEntry().getValue();

		// Each long-press choice runs in the background and rewrites the item file, so the test
		// waits until both stories carry the new mark.
		channels.onContextItemSelected(contextItem(FeedUtil.KEY_MARK_AS_READ_CHANNEL, 0));
		waitFor(() -> allMarked(channel, true));
		channels.onContextItemSelected(contextItem(FeedUtil.KEY_MARK_AS_UNREAD_CHANNEL, 0));
		waitFor(() -> allMarked(channel, false));

		// an update adds the feed's new story to the stored ones, which stay read
		channels.onContextItemSelected(contextItem(FeedUtil.KEY_MARK_AS_READ_CHANNEL, 0));
		waitFor(() -> allMarked(channel, true));
		// The served feed is replaced by one with a third item dated after the others.
		server.removeContext("/news.rss");
		serve("/news.rss", "application/rss+xml", RSS.replace("</channel>", "<item><title>Third</title>"
				+ "<link>http://news.example/3</link><pubDate>Wed, 16 Dec 2026 10:00:00 GMT</pubDate></item></channel>"));
		channels.onContextItemSelected(contextItem(FeedUtil.KEY_UPDATE_CHANNEL, 0));
		waitFor(() -> {
			TreeMap<String, RssItem> saved = items(channel);
			return saved != null && saved.size() == 3;
		});
		// In stored order, Third comes first, ahead of the two older stories.
		RssItem[] stories = items(channel).values().toArray(new RssItem[3]);
		assertEquals("Third", stories[0].getTitle());
		assertFalse(stories[0].isRead());
		assertTrue(stories[1].isRead() && stories[2].isRead());
		// a feed that can't be read keeps the channel and its stories
		server.removeContext("/news.rss");
		channels.onContextItemSelected(contextItem(FeedUtil.KEY_UPDATE_CHANNEL, 0));
		waitFor(() -> channels.getString(R.string.feed_read_error).equals(toast()));
		assertEquals(1, channels.getLvChannels().getAdapter().getCount());
		assertEquals(3, items(channel).size());

		// Deleting removes the channel from the list and from storage, and deletes its item file.
		channels.onContextItemSelected(contextItem(FeedUtil.KEY_DELETE_CHANNEL, 0));
		waitFor(() -> channels.getLvChannels().getAdapter().getCount() == 0);
		assertTrue(FeedUtil.getChannels().isEmpty());
		assertFalse(new File(FeedUtil.ITEMS_FILE_NAME + channel.getId() + ".ser").exists());
	}

	@Test
	public void emptyAddressAndUnreadableFeedAreRefused() throws Exception {
		ChannelList channels = openChannels(startBrowser());
		channels.findViewById(R.id.BtnAddChannel).performClick();
		// An empty address is refused at once, without any background work, so no wait is needed.
		assertEquals(channels.getString(R.string.feed_no_feed_url), toast());

		((EditText) channels.findViewById(R.id.ETChannelAddress)).setText(serve("/broken", "text/xml", "<rss><chan"));
		// Malformed XML fails to parse, which gives the read-error toast and adds no channel.
		channels.findViewById(R.id.BtnAddChannel).performClick();
		waitFor(() -> channels.getString(R.string.feed_read_error).equals(toast()));
		assertEquals(0, channels.getLvChannels().getAdapter().getCount());

		// a channels file that can't be read is not saved over
		byte[] unreadable = "not a channel list".getBytes();
		Files.write(new File(FeedUtil.CHANNELS_FILE_NAME + ".ser").toPath(), unreadable);
		((EditText) channels.findViewById(R.id.ETChannelAddress)).setText(serve("/news.rss", "application/rss+xml", RSS));
		channels.findViewById(R.id.BtnAddChannel).performClick();
		// Two toasts were shown earlier, so a third one means the add has finished. It must be the
		// read error, and the file must keep its bytes.
		waitFor(() -> ShadowToast.shownToastCount() > 2);
		assertEquals(channels.getString(R.string.feed_read_error), toast());
		assertArrayEquals(unreadable, Files.readAllBytes(new File(FeedUtil.CHANNELS_FILE_NAME + ".ser").toPath()));
	}

	@Test
	public void suggestionsForAPrefixThroughTheNSJSInterface() {
		NSPlus nsp = startBrowser();
		// The WebView exposes MJSI under the name NSJS. update returns HTML with one div per
		// suggested word that starts with the prefix, so bo matches bookmark and book but not
		// browser.
		MJSI nsjs = (MJSI) shadowOf(nsp.getWebview()).getJavascriptInterface("NSJS");
		String html = nsjs.update("bo");
		assertTrue(html, html.contains(">bookmark</div>"));
		assertTrue(html, html.contains(">book</div>"));
		assertFalse(html, html.contains("browser"));
		// Input of a single space gives an empty string.
		assertEquals("", nsjs.update(" "));
	}
}
