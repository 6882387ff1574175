/*
 * Lists the feed channels that FeedUtil holds. Adding, deleting, updating and marking run on a
 * worker thread behind a progress dialog, and the list is rebuilt afterwards. The channels array
 * mirrors the list rows, so tap and long-press positions index into it. selectedChannel carries
 * the long-pressed channel to the worker.
 */
package com.jalterex.infinity.feed.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jalterex.infinity.R;
import com.jalterex.infinity.feed.ChannelAdapter;
import com.jalterex.infinity.feed.FeedUtil;
import com.jalterex.infinity.feed.model.RssChannel;
import com.jalterex.infinity.util.NSUtil;

import java.util.TreeMap;

/**
 * Lists the subscribed channels; adds one by its feed URL; a tap opens its stories, a long press
 * deletes, updates or marks it.
 */
public class ChannelList extends Activity {

	private EditText etChannelAddress;
	private ListView lvChannels;
	/**
	 * Parallel to the list rows, in the order of the map's values.
	 */
	private RssChannel[] channels = new RssChannel[0];
	/**
	 * Set on the UI thread before the worker starts, and read by the worker.
	 */
	private RssChannel selectedChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_channels);
		setTitle(R.string.feed_channel_list);
		etChannelAddress = (EditText) findViewById(R.id.ETChannelAddress);
		lvChannels = (ListView) findViewById(R.id.LVChannels);
		setDataInListView();

		((Button) findViewById(R.id.BtnAddChannel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = etChannelAddress.getText().toString().trim();
				if (url.length() == 0) {
					Toast.makeText(ChannelList.this, R.string.feed_no_feed_url, Toast.LENGTH_LONG).show();
				} else {
					// Sends the fixed URL as the feed address; the add action does not read
					// selectedChannel.
					runInBackground(FeedUtil.KEY_ADD_CHANNEL, NSUtil.fixUrl(url));
				}
			}
		});
		lvChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChannelList.this, StoryList.class);
				// The story list receives the channel's id, title and link.
				intent.putExtra(FeedUtil.CHANNEL_GUID_KEY, channels[position].getId());
				intent.putExtra(FeedUtil.CHANNEL_TITLE_KEY, channels[position].getTitle());
				intent.putExtra(FeedUtil.CHANNEL_URL_KEY, channels[position].getLink());
				startActivity(intent);
			}
		});
		lvChannels.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, FeedUtil.KEY_DELETE_CHANNEL, 0, R.string.feed_delete_channel);
				menu.add(0, FeedUtil.KEY_UPDATE_CHANNEL, 0, R.string.feed_update_channel);
				menu.add(0, FeedUtil.KEY_MARK_AS_READ_CHANNEL, 0, R.string.feed_mark_as_read_all);
				menu.add(0, FeedUtil.KEY_MARK_AS_UNREAD_CHANNEL, 0, R.string.feed_mark_as_unread_all);
			}
		});
	}

	private void setDataInListView() {
		TreeMap<String, RssChannel> mRssChannels = FeedUtil.getChannels();
		// A null map shows the read error, and the list falls back to empty.
		if (mRssChannels == null) {
			Toast.makeText(this, R.string.feed_read_error, Toast.LENGTH_LONG).show();
			mRssChannels = new TreeMap<String, RssChannel>();
		}
		channels = mRssChannels.values().toArray(new RssChannel[mRssChannels.size()]);
		lvChannels.setAdapter(new ChannelAdapter(this, channels));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The id of the chosen menu item is itself the FeedUtil action key. The feed URI is
		// passed, but only the add action uses it.
		selectedChannel = channels[((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position];
		runInBackground(item.getItemId(), selectedChannel.getFeedUri());
		return true;
	}

	/**
	 * Runs a channel action off the UI thread behind a progress dialog, then refreshes the list.
	 */
	private void runInBackground(final int action, final String feedUrl) {
		final ProgressDialog pd = ProgressDialog.show(this, null, getString(R.string.feed_in_progress), true);
		new Thread() {
			public void run() {
				// Starts true, so delete and mark, which report no result, never show the error.
				boolean ok = true;
				switch (action) {
				case FeedUtil.KEY_ADD_CHANNEL:
					ok = FeedUtil.insertChannel(feedUrl);
					break;
				case FeedUtil.KEY_DELETE_CHANNEL:
					FeedUtil.deleteChannel(selectedChannel.getId());
					break;
				case FeedUtil.KEY_UPDATE_CHANNEL:
					ok = FeedUtil.updateChannel(selectedChannel.getId());
					break;
				default:
					// Any id other than add, delete and update lands here. Only the mark-as-read
					// key marks stories read; every other id marks them unread.
					FeedUtil.markStories(selectedChannel.getId(), action == FeedUtil.KEY_MARK_AS_READ_CHANNEL);
					break;
				}
				final boolean done = ok;
				runOnUiThread(new Runnable() {
					public void run() {
						// The dismissal, the error toast and the rebuild run on the UI thread,
						// because views may only be changed there.
						pd.dismiss();
						if (!done) {
							Toast.makeText(ChannelList.this, R.string.feed_read_error, Toast.LENGTH_LONG).show();
						}
						setDataInListView();
					}
				});
			}
		}.start();
	}

	public ListView getLvChannels() {
		return lvChannels;
	}
}
