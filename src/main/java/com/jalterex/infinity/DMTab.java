/*
 * Holds one tab's title, favicon, current flag, an index and a list of strings, with close()
 * wiping them all.
 */
package com.jalterex.infinity;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class DMTab {
	private String title;
	private Bitmap favicon;
	private boolean isCurrent;//only current is true,whole others are false;
	private int currentIndex;
	private ArrayList<String> alBackForward=new ArrayList<String>();

	/**
	 * After close the list is null rather than empty, so callers of getAlBackForward must handle
	 * null. The index returns to 0 and the tab is no longer current.
	 */
	public void close(){
		setTitle(null);
		setFavicon(null);
		setAlBackForward(null);
		setCurrentIndex(0);
		setCurrent(false);
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Bitmap getFavicon() {
		return favicon;
	}
	public void setFavicon(Bitmap favicon) {
		this.favicon = favicon;
	}
	public boolean isCurrent() {
		return isCurrent;
	}
	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
	public int getCurrentIndex() {
		return currentIndex;
	}
	public void setAlBackForward(ArrayList<String> alBackForward) {
		this.alBackForward = alBackForward;
	}
	public ArrayList<String> getAlBackForward() {
		return alBackForward;
	}
}
