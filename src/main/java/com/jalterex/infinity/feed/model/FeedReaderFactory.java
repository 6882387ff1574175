/*
 * Returns a new FeedReader on each call.
 */
package com.jalterex.infinity.feed.model;

public class FeedReaderFactory {

	public static FeedReader createReader() {
		return new FeedReader();
	}
}
