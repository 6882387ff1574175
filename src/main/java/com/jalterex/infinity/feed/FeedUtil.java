/*
 * Stores feed channels and their stories as serialized TreeMaps on external storage, read and
 * written through NSUtil. Channels sit in one map keyed by channel id. Each channel's stories sit
 * in their own file, named from ITEMS_FILE_NAME plus that id and keyed by the story key FeedReader
 * builds. Every change loads a map, edits it and saves it back whole, and a null from getChannels
 * or getChannelItems stops the change before that map is written.
 */
package com.jalterex.infinity.feed;

import android.net.Uri;

import com.jalterex.infinity.feed.model.FeedReaderFactory;
import com.jalterex.infinity.feed.model.RssChannel;
import com.jalterex.infinity.feed.model.RssData;
import com.jalterex.infinity.feed.model.RssItem;
import com.jalterex.infinity.util.NSUtil;

import java.io.File;
import java.util.TreeMap;

public class FeedUtil {
	public static final String STORY_TITLE_KEY = "story_title_key";
	public static final String STORY_CONTENT_KEY = "story_content_key";
	public static final String STORY_URL_KEY = "story_url_key";
	public static final String STORY_DATE_KEY = "story_date_key";
	public static final String STORY_KEY = "story_key";
	public static final String STORY_INDEX = "story_index";
	public static final String CHANNEL_TITLE_KEY = "channel_title_key";
	public static final String CHANNEL_URL_KEY = "channel_url_key";
	public static final String CHANNEL_GUID_KEY = "channel_guid_key";
	public static final String CHANNELS_FILE_NAME = "/sdcard/infinity/database/channels";
	/**
	 * Prefix for per-channel story files, to which the channel id is appended; deleteChannel
	 * expects the stored file to carry a ".ser" suffix on top of that.
	 */
	public static final String ITEMS_FILE_NAME = "/sdcard/infinity/database/channel_";
	public static final int KEY_DELETE_CHANNEL = 100;
	public static final int KEY_UPDATE_CHANNEL = 101;
	public static final int KEY_EDIT_CHANNEL = 102;
	public static final int KEY_MARK_AS_READ_CHANNEL = 103;
	public static final int KEY_MARK_AS_UNREAD_CHANNEL = 104;
	public static final int KEY_ADD_CHANNEL = 105;
	
	private static final int MAX_ITEM_NUM = 400;

	/**
	 * The stored channels: empty when none are stored, null when the file can't be read, so that
	 * nothing is saved over it.
	 */
	public static TreeMap<String, RssChannel> getChannels()
	{
		TreeMap<String, RssChannel> mRssChannels  = null;
		try {
			// Any exception from reading or from the cast is swallowed here, leaving the map null
			// so the existence check below decides the result.
			mRssChannels = (TreeMap<String, RssChannel>)NSUtil.readObject(CHANNELS_FILE_NAME);
		} catch (Exception e) {
			// Do nothing
		}
		if(mRssChannels == null) {
			if(new File(CHANNELS_FILE_NAME+".ser").exists()) {
				return null;
			}
			mRssChannels = new TreeMap<String, RssChannel>();
		}
		return mRssChannels;
	}
	
	/**
	 * A channel's stored stories: empty when none are stored, null when the file can't be read.
	 */
	public static TreeMap<String, RssItem> getChannelItems(String channel_file_name)
	{
		TreeMap<String, RssItem> mRssItems  = null;
		try {
			mRssItems = (TreeMap<String, RssItem>)NSUtil.readObject(channel_file_name);
		} catch (Exception e) {
			// Do nothing
		}
		if(mRssItems == null) {
			if(new File(channel_file_name+".ser").exists()) {
				return null;
			}
			mRssItems = new TreeMap<String, RssItem>();
		}
		return mRssItems;
	}

	public static boolean insertChannel(String uri)
	{
		TreeMap<String, RssChannel> mRssChannels = getChannels();
		if(mRssChannels == null) {
			return false;
		}

		RssData data = FeedReaderFactory.createReader().readFeed(Uri.parse(uri));
		
		if(data != null)
		{
			// The channel id is the MD5 of the feed URL, so inserting the same URL again replaces
			// the stored channel instead of adding another. The channel map is saved before the
			// stories are loaded, so a false return for an unreadable story file still leaves the
			// channel stored.
			mRssChannels.put(data.getChannel().getId(),data.getChannel());
			NSUtil.saveObject(mRssChannels, CHANNELS_FILE_NAME);
			String channelId = data.getChannel().getId();
			String channel_file_name = ITEMS_FILE_NAME+channelId;
			
			TreeMap<String, RssItem> mRssItems = getChannelItems(channel_file_name);
			if(mRssItems == null) {
				return false;
			}
			// Fresh items replace stored ones with the same key, while stored stories absent from
			// the new feed are kept.
			for(RssItem item : data.getItems()) {
				// a story read before stays read
				RssItem stored = mRssItems.get(item.getKey());
				item.setRead(stored != null && stored.isRead());
				mRssItems.put(item.getKey(), item);
			}
			
			int size = mRssItems.size();
			if(size > MAX_ITEM_NUM){
				// keySet returns keys in ascending string order, so the first 400 are kept and the
				// rest removed: with 450 stories, keys[400] through keys[449] go.
				String[] keys = mRssItems.keySet().toArray(new String[size]);
				for(int i=MAX_ITEM_NUM;i<size;i++) {
					mRssItems.remove(keys[i]);
				}
			}
			
			NSUtil.saveObject(mRssItems, channel_file_name);
			return true;
		}
		
		return false;
	}
	
	public static boolean deleteChannel(String guid)
	{
		TreeMap<String, RssChannel> mRssChannels = getChannels();
		if(mRssChannels == null) {
			return false;
		}
		mRssChannels.remove(guid);
		NSUtil.saveObject(mRssChannels, CHANNELS_FILE_NAME);
		// The channel map is already saved without the entry, so a missing story file still counts
		// as success.
		File channel_file = new File(ITEMS_FILE_NAME+guid+".ser");
		if(channel_file.exists()) {
			channel_file.delete();
		}
		return true;
	}

	/**
	 * Reads the channel's feed again into its stored stories; the channel stays when that fails.
	 */
	public static boolean updateChannel(String guid)
	{
		TreeMap<String, RssChannel> mRssChannels = getChannels();
		RssChannel channel = mRssChannels == null ? null : mRssChannels.get(guid);
		return channel != null && insertChannel(channel.getFeedUri());
	}
	
	/**
	 * Both mark methods are static synchronized and take the class lock, so neither can run its
	 * load, edit and save while the other is between load and save.
	 */
	public synchronized static boolean markStories(String channelGuid, boolean read) {
		String channel_file_name = ITEMS_FILE_NAME+channelGuid;
		
		TreeMap<String, RssItem> mRssItems = getChannelItems(channel_file_name);
		if(mRssItems == null) {
			return false;
		}
		
		String[] keys = mRssItems.keySet().toArray(new String[mRssItems.size()]);
			
		for(int i=0;i<keys.length;i++) {
			(mRssItems.get(keys[i])).setRead(read);
		}
		
		NSUtil.saveObject(mRssItems, channel_file_name);
		return true;
	}
	
	public synchronized static boolean markThisStory(String channelGuid, String storyKey, boolean read){
		String channel_file_name = ITEMS_FILE_NAME+channelGuid;
		
		TreeMap<String, RssItem> mRssItems = getChannelItems(channel_file_name);
		if(mRssItems == null) {
			return false;
		}
		
		(mRssItems.get(storyKey)).setRead(read);
		
		NSUtil.saveObject(mRssItems, channel_file_name);
		return true;
	}
}
