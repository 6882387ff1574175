/*
 * Shows the stories saved for one channel, whose id, title and link arrive as intent extras, and
 * opens a tapped story in Story. setDataInListView reads the channel's item map from storage and
 * splits it into two parallel arrays, keys and items, in the map's key order. The adapter shows
 * items, and a tap at position n sends keys[n], n and item n's fields to Story. When Story
 * returns, onActivityResult reloads the map, so changes Story saved, such as read marks, show in
 * the list.
 */
package com.jalterex.infinity.feed.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterex.infinity.R;
import com.jalterex.infinity.feed.FeedUtil;
import com.jalterex.infinity.feed.StoryAdapter;
import com.jalterex.infinity.feed.model.RssItem;

import java.util.TreeMap;

/**
 * Lists a channel's stories in the order of their keys; a tap opens the story.
 */
public class StoryList extends Activity {

	private String channelId;
	private ListView lvStoryList;
	/**
	 * Both arrays start empty, so they are never null. They are replaced together on each load and
	 * keep the same length, which lets one list position index both.
	 */
	private String[] keys = new String[0];
	private RssItem[] items = new RssItem[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_stories);
		setTitle(R.string.feed_story_list);
		// This must be read before setDataInListView, because that method builds its file name
		// from channelId.
		channelId = getIntent().getStringExtra(FeedUtil.CHANNEL_GUID_KEY);
		((TextView) findViewById(R.id.TVChannelTitle)).setText(getIntent().getStringExtra(FeedUtil.CHANNEL_TITLE_KEY));
		((TextView) findViewById(R.id.TVChannelLink)).setText(getIntent().getStringExtra(FeedUtil.CHANNEL_URL_KEY));
		lvStoryList = (ListView) findViewById(R.id.LVStoryList);
		setDataInListView();

		lvStoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RssItem item = items[position];
				Intent intent = new Intent(StoryList.this, Story.class);
				intent.putExtra(FeedUtil.CHANNEL_GUID_KEY, channelId);
				intent.putExtra(FeedUtil.STORY_KEY, keys[position]);
				intent.putExtra(FeedUtil.STORY_INDEX, position);
				intent.putExtra(FeedUtil.STORY_TITLE_KEY, item.getTitle());
				intent.putExtra(FeedUtil.STORY_URL_KEY, item.getLink());
				intent.putExtra(FeedUtil.STORY_DATE_KEY, item.getPubDate());
				intent.putExtra(FeedUtil.STORY_CONTENT_KEY, item.getContent());
				startActivityForResult(intent, 0);
			}
		});
	}

	private void setDataInListView() {
		// A null result shows a read-error toast and falls back to an empty map, so the screen
		// still opens with an empty list instead of failing.
		TreeMap<String, RssItem> mRssItems = FeedUtil.getChannelItems(FeedUtil.ITEMS_FILE_NAME + channelId);
		if (mRssItems == null) {
			Toast.makeText(this, R.string.feed_read_error, Toast.LENGTH_LONG).show();
			mRssItems = new TreeMap<String, RssItem>();
		}
		keys = mRssItems.keySet().toArray(new String[mRssItems.size()]);
		items = mRssItems.values().toArray(new RssItem[mRssItems.size()]);
		lvStoryList.setAdapter(new StoryAdapter(this, items));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads whatever the request or result code is, including when the story was
		// closed with Back.
		setDataInListView();
	}

	public ListView getLvStoryList() {
		return lvStoryList;
	}
}
