/*
 * Holds one history entry as display-ready strings; it is Serializable because DownloadUtil writes
 * the whole map of entries to a file.
 */
package com.jalterex.infinity.download.model;

import java.io.Serializable;

public class DownloadItem implements Serializable {

	/**
	 * Fixed so history files written earlier still deserialize while the class stays compatible.
	 */
	private static final long serialVersionUID = -6412155222449631502L;
	/**
	 * Every field starts as an empty string, so an entry left unset shows blank text rather than
	 * null.
	 */
	private String key = "";
	private String savedDirectory = "";
	private String fileName = "";
	private String domainName = "";
	private String totalSize = "";
	private String downloadDate = "";

	public DownloadItem() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSavedDirectory() {
		return savedDirectory;
	}

	public void setSavedDirectory(String savedDirectory) {
		this.savedDirectory = savedDirectory;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(String totalSize) {
		this.totalSize = totalSize;
	}

	public String getDownloadDate() {
		return downloadDate;
	}

	public void setDownloadDate(String downloadDate) {
		this.downloadDate = downloadDate;
	}
}
