/*
 * Loads a feed through a JSON feed-loading web service: the feed URL is URL-encoded, appended to
 * NSUtil.GOOGLE_FEED_LOAD_API_URL, fetched with WebFile and parsed as JSON. The response's feed
 * object becomes an RssChannel and each entry an RssItem, all gathered in one RssData. Any
 * failure, whether network, JSON or a rejected response, is caught at the end of readFeed. In that
 * case readFeed returns null, so callers see only a result or null.
 */
package com.jalterex.infinity.feed.model;

import android.net.Uri;

import com.jalterex.infinity.util.NSUtil;
import com.jalterex.infinity.util.WebFile;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedReader {

	/**
	 * Thrown and caught inside readFeed, so it never reaches callers.
	 */
	public static class InvalidFeedException extends Exception {

		private static final long serialVersionUID = 4801886352198022415L;

		public InvalidFeedException() {
			
			super("Failed to parse xml", new Exception());
		}
	}

	public RssData readFeed(Uri uri) {

		RssData rssData = null;
		try {
			String feedUrl = uri.toString();
			String url = URLEncoder.encode(feedUrl, "UTF-8");
			String gurl = NSUtil.GOOGLE_FEED_LOAD_API_URL + url;
			WebFile resource = new WebFile(gurl);
			byte[] contentBytes = (byte[]) resource.getContent();
			String val = new String(contentBytes, "UTF-8");
			JSONObject json = new JSONObject(val);
			String responseDetails = json.getString("responseDetails");
			int responseStatus = json.getInt("responseStatus");
			// The response counts as invalid when responseDetails is null or blank, or when the
			// status isn't 200.
			boolean invalidFeed = (responseDetails == null
					|| responseDetails.trim().length() == 0 || 200 != responseStatus);

			if (invalidFeed) {

				throw new InvalidFeedException();

			}
			rssData = new RssData(feedUrl);
			JSONObject responseData = (JSONObject) json.get("responseData");
			JSONObject feed = responseData.getJSONObject("feed");
			String feedTitle = feed.getString("title");
			String feedLinks = feed.getString("link");
			String feedAuthor = feed.getString("author");
			String feedDescription = feed.getString("description");

			RssChannel rssChannel = new RssChannel(feedUrl);
			rssChannel.setKey(feedTitle+":"+feedLinks);
			
			// Hashing the feed URL gives the same id each time the feed is read, which lets
			// FeedUtil replace the stored channel and name its story file.
			rssChannel.setId(NSUtil.generateMD5(feedUrl));
			rssChannel.setAuthor(feedAuthor);
			rssChannel.setDescription(feedDescription);
			rssChannel.setLink(feedLinks);
			rssChannel.setTitle(feedTitle);
			rssChannel.setFeedUri(feedUrl);
			rssData.setChannel(rssChannel);

			JSONArray resultArray = feed.getJSONArray("entries");
			for (int i = 0, len = resultArray.length(); i < len; i++) {

				RssItem rssItem = new RssItem();
				JSONObject pos = resultArray.getJSONObject(i);

				// The magic number below makes newer articles get smaller
				// keys, so they sort first.
				String item_title = pos.getString("title");
				String item_link = pos.getString("link");
				String item_author = pos.getString("author");
				String item_publishedDate = pos.getString("publishedDate");				
				String item_contentSnippet = pos
						.getString("contentSnippet");
				String item_content = pos.getString("content");

				rssItem.setChannelId(rssChannel.getId());
				rssItem.setAuthor(item_author);
				rssItem.setContent(item_content);
				rssItem.setContentSnippet(item_contentSnippet);
				rssItem.setLink(item_link);
				try {
					// The deprecated Date(String) parser reads the publish date, and if it throws,
					// the story is dated now.
					rssItem.setPubDate(new Date(item_publishedDate));
				} catch (Exception e) {
					rssItem.setPubDate(new Date());
				}
				
				long superlongNumber = 4102454944478L;
				
				// Example: a publish time of 1,300,000,000,000 ms gives the key "2802454944478:"
				// followed by the title; a later time gives a smaller number.
				rssItem.setKey((superlongNumber-rssItem.getPubDate().getTime())+":"+item_title);
				
				rssItem.setTitle(item_title);

				// id and guid are MD5 hashes of the link and the trimmed title, set only when
				// those are non-blank; otherwise they keep RssItem's defaults.
				if (item_link != null && item_link.trim().length() > 0) {
					rssItem.setId(NSUtil.generateMD5(item_link));
				}
				if (item_title != null && item_title.trim().length() > 0) {
					rssItem.setGuid(NSUtil.generateMD5(item_title.trim()));
				}
				String contentSnippet = item_contentSnippet;
				String content = item_content;
				/*
				 * Without content, fall back to the snippet, or else to the
				 * link.
				 */
				if (content == null || content.trim().length() == 0) {
					if (contentSnippet != null) {
						content = contentSnippet;
					} else {
						content = item_link;
						contentSnippet = item_link;
					}
					rssItem.setContent(content);
				}

				if (contentSnippet == null
						|| contentSnippet.trim().length() == 0) {
					if (content != null) {
					}
				}

				// Every new item starts unread, and FeedUtil.insertChannel then carries over the
				// read flag of a stored story with the same key.
				rssItem.setRead(false);
				rssData.addItem(rssItem);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			rssData = null;
		}
		return rssData;
	}
}
