/*
 * Serializable story from a feed, built by FeedReader and stored by FeedUtil in per-channel
 * TreeMaps under its key. Besides the parsed fields it carries a read flag, which the adapters and
 * FeedUtil's mark methods read and set.
 */
package com.jalterex.infinity.feed.model;

import java.io.Serializable;
import java.util.Date;

public class RssItem implements Serializable {

	/**
	 * Changing this makes previously saved story maps fail to deserialize, and getChannelItems
	 * then returns null.
	 */
	private static final long serialVersionUID = -6412155222449631502L;
	private String _key = "";
	private String _id = "";
	private String _channel_id = "";
	private String _title = "";
	private String _link = "";
	private String _guid = "";
	private String _author = "";
	/**
	 * Defaults to the time the object is created, until setPubDate replaces it.
	 */
	private java.util.Date _pubDate = new Date();
	/**
	 * Unlike the other strings these start null, so callers must allow for an item whose content
	 * was never set.
	 */
	private String _contentSnippet;
	private String _content;
	private boolean read = false;

	public String getTitle() {

		return _title;
	}

	public void setTitle(String title) {

		_title = title;
	}

	public String getLink() {

		return _link;
	}

	public void setLink(String link) {

		_link = link;
	}

	public String getGuid() {

		return _guid;
	}

	public void setGuid(String guid) {

		_guid = guid;
	}

	public String getAuthor() {

		return _author;
	}

	public void setAuthor(String author) {

		_author = author;
	}

	public java.util.Date getPubDate() {

		return _pubDate;
	}

	public void setPubDate(java.util.Date pubDate) {

		_pubDate = pubDate;
	}

	public String getContentSnippet() {

		return _contentSnippet;
	}

	public void setContentSnippet(String snippet) {

		_contentSnippet = snippet;
	}

	public String getContent() {
		return _content;
	}

	public void setContent(String _content) {
		this._content = _content;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isRead() {
		return read;
	}

	public void setChannelId(String _channel_id) {
		this._channel_id = _channel_id;
	}

	public String getChannelId() {
		return _channel_id;
	}

	public void setId(String _id) {
		this._id = _id;
	}

	public String getId() {
		return _id;
	}

	public void setKey(String _key) {
		this._key = _key;
	}

	public String getKey() {
		return _key;
	}
}
