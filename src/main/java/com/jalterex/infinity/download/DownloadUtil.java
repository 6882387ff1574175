/*
 * Keeps the download history as one serialized TreeMap in a fixed file; each change reads the
 * whole map, edits it and writes all of it back. insertDownload turns raw download facts into
 * display-ready text for a new entry, and deleteDownload drops an entry and then the downloaded
 * file.
 */
package com.jalterex.infinity.download;

import com.jalterex.infinity.download.model.DownloadItem;
import com.jalterex.infinity.util.NSUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.TreeMap;

public class DownloadUtil {
	
	private static final String TAG = "DownloadUtil";
	
	public static final String DOWNLOAD_FILE_NAME = "/sdcard/infinity/database/downloads";
	public static final int DOWNLOAD_BLOCK = 1024;

	public static final int KEY_DELETE_FILE = 100;

	@SuppressWarnings("unchecked")
	public static TreeMap<String, DownloadItem> getDownloads() {
		TreeMap<String, DownloadItem> mDownloads = null;
		
		// A failure to read or cast the stored object, or a null result, gives an empty map, so a
		// missing history file starts a fresh history.
		try {
			mDownloads = (TreeMap<String, DownloadItem>) NSUtil.readObject(DOWNLOAD_FILE_NAME);
		} catch (Exception e) {
		}
		
		if (mDownloads == null) {
			mDownloads = new TreeMap<String, DownloadItem>();
		}
		
		return mDownloads;
	}

	public static boolean insertDownload(String fileName, String domainName,
			long totalSize, Date downloadDate) {
		TreeMap<String, DownloadItem> mDownloads = getDownloads();
		
		DownloadItem di = new DownloadItem();
		di.setDomainName("from: " + domainName);
		di.setDownloadDate("on " + downloadDate.toLocaleString());
		di.setFileName(fileName);
		di.setSavedDirectory("saved in /sdcard/infinity/download/");
		
		// Digits are grouped by the default locale, e.g. 1234567 is stored as "1,234,567 bytes
		// complete".
		NumberFormat format = new DecimalFormat("###,###");
		String sSize = format.format(totalSize);
		
		di.setTotalSize(sSize + " bytes complete");
		// The same file from the same host in any letter case gives one key, e.g. "a.pdf" and
		// "example.com" make "A.PDF:EXAMPLE.COM", so a repeat download replaces the earlier entry.
		di.setKey((fileName + ":" + domainName).toUpperCase());
		
		mDownloads.put(di.getKey(), di);
		NSUtil.saveObject(mDownloads, DOWNLOAD_FILE_NAME);
		
		return true;
	}
	
	public static boolean deleteDownload(String key, String fileName) {
		boolean retval = false;
		
		try {
			TreeMap<String, DownloadItem> mDownloads = getDownloads();
			
			// The entry is removed and saved before the file is touched, so it leaves the history
			// even when deleting the file then fails.
			mDownloads.remove(key);
			
			NSUtil.saveObject(mDownloads, DOWNLOAD_FILE_NAME);
			
			System.out.println("file name = " + fileName);
			File f = new File(NSUtil.PATH_TO_DOWNLOAD_DIR + fileName);
			
			if (f.exists()) {
				retval = f.delete();
			}
			else {
				// A file that is already missing counts as deleted; false comes back only from a
				// failed delete or an exception.
				retval = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retval;
	}
}
