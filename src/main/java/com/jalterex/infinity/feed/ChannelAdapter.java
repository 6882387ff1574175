/*
 * Feeds a ListView with one row per RssChannel from the array given at construction, showing its
 * title and a shortened feed URI. getView inflates a row layout only when no recycled view is
 * passed in. It keeps the two TextViews in a ViewHolder stored as the view's tag, so later calls
 * skip the lookups.
 */
package com.jalterex.infinity.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalterex.infinity.R;
import com.jalterex.infinity.feed.model.RssChannel;

public class ChannelAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private RssChannel[] rssChannels;

	public ChannelAdapter(Context context, RssChannel[] rssArray) {

		this.rssChannels = rssArray;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return rssChannels.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.feed_channel_list, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView)convertView.findViewById(R.id.TvFeedChannelTitle);
			holder.tvLink = (TextView)convertView.findViewById(R.id.TvFeedChannelLink);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvTitle.setText(rssChannels[position].getTitle());
		String feedUri = rssChannels[position].getFeedUri();
		if(feedUri != null) {
			// Long URIs are cut to 45 characters: a 60-character URI becomes its first 42
			// characters plus "...", while one of exactly 45 is shown whole. A null URI leaves the
			// link view's text as it was.
			if(feedUri.length() > 45) {
				holder.tvLink.setText(feedUri.substring(0,42)+"...");
			} else {
				holder.tvLink.setText(feedUri);
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvLink;
	}
}
