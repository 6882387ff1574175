/*
 * Serializable description of one feed channel, filled in by FeedReader and stored in FeedUtil's
 * channel map. The fields start with placeholder values, such as the title "default title", until
 * their setters run.
 */
package com.jalterex.infinity.feed.model;

import java.io.Serializable;

public class RssChannel implements Serializable {
	/**
	 * Changing this makes previously saved channel maps fail to deserialize, which getChannels
	 * reports by returning null.
	 */
	private static final long serialVersionUID = 6218884192625352629L;
	private String _key = "key";
	private String _id = "id";
	private String _title = "default title";
	private String _description = "";
	private String _link = "";
	private String _feeduri = "";
	private String _author = "";

	public RssChannel(String feeduri) {

		_feeduri = feeduri;
	}

	public String getTitle() {

		return _title;
	}

	public void setTitle(String title) {

		_title = title;
	}

	public String getDescription() {

		return _description;
	}

	public void setDescription(String description) {

		_description = description;
	}

	public String getLink() {

		return _link;
	}

	public void setLink(String link) {

		_link = link;
	}

	public void setAuthor(String _author) {
		this._author = _author;
	}

	public String getAuthor() {
		return _author;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public String getId() {
		return _id;
	}

	public String getFeedUri() {

		return _feeduri;
	}

	public void setFeedUri(String _feedUri) {

		_feeduri = _feedUri;
	}

	public void setKey(String _key) {
		this._key = _key;
	}

	public String getKey() {
		return _key;
	}
}
