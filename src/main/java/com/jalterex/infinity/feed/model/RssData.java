/*
 * Pairs a channel with its list of items for one feed read. The constructor's channel holds only
 * the feed URI and is replaced when FeedReader calls setChannel.
 */
package com.jalterex.infinity.feed.model;

public class RssData {
	private RssItemList _items = new RssItemList();
	private RssChannel _channel = null;

	public RssData(String feeduri) {

		_channel = new RssChannel(feeduri);
	}

	public RssItemList getItems() {

		return _items;
	}

	public int size() {

		return _items.size();
	}

	public RssItem getItem(int position) {

		return _items.get(position);
	}

	public void addItem(RssItem item) {

		_items.add(item);
	}

	public void setChannel(RssChannel _channel) {
		this._channel = _channel;
	}

	public RssChannel getChannel() {
		return _channel;
	}
}
