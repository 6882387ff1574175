/*
 * Feeds a ListView with one row per RssItem, showing the title styled by its read flag and the
 * publish date in GMT. getView reuses recycled rows and keeps the two TextViews in a ViewHolder
 * set as the view's tag, so the lookups run only when a row is first inflated.
 */
package com.jalterex.infinity.feed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalterex.infinity.R;
import com.jalterex.infinity.feed.model.RssItem;

public class StoryAdapter extends BaseAdapter {

	private static final String TAG = StoryAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private RssItem[] rssItems;

	public StoryAdapter(Context context, RssItem[] rssArray) {

		this.rssItems = rssArray;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return rssItems.length;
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
			convertView = mInflater.inflate(R.layout.feed_story_list, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView)convertView.findViewById(R.id.TvFeedStoryTitle);
			holder.tvDate = (TextView)convertView.findViewById(R.id.TvFeedStoryDate);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvTitle.setText(rssItems[position].getTitle());
		
		boolean read = rssItems[position].isRead();
		
		// Both branches set a style because a recycled row may still carry the other one from the
		// story it showed before.
		if(!read) {
			holder.tvTitle.setTextAppearance(convertView.getContext(), R.style.feed_unread_story);
		} else {
			holder.tvTitle.setTextAppearance(convertView.getContext(), R.style.feed_read_story);
		}
		
		// toGMTString formats the Date in GMT whatever the device's time zone.
		holder.tvDate.setText(rssItems[position].getPubDate().toGMTString());
		holder.tvDate.setTextColor(Color.CYAN);
		
		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvDate;
	}
}
