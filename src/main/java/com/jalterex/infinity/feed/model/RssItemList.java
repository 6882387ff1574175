/*
 * ArrayList of RssItems that drops null items and can find or remove one by guid, comparing with
 * equals.
 */
package com.jalterex.infinity.feed.model;

import java.util.ArrayList;
import java.util.Iterator;

public class RssItemList extends ArrayList<RssItem> {

	private static final long serialVersionUID = -6528589805068554467L;

	public boolean containsGuid(String guid) {
		for (RssItem rssItem : this) {
			if (rssItem.getGuid().equals(guid)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean add(RssItem rssItem) {
		return (rssItem != null && super.add(rssItem));
	}

	public RssItem removeGuid(String guid) {
		RssItem result = null;
		Iterator<RssItem> it = this.iterator();
		while (it.hasNext()) {
			RssItem rssItem = it.next();
			if (rssItem.getGuid().equals(guid)) {
				// Removing through the list, not the iterator, is followed at once by break, so
				// the iterator is never advanced after the change.
				this.remove(rssItem);
				result = rssItem;
				break;
			}
		}
		return result;
	}

}
