/*
 * Static helpers for the browser: URL repair, lookups in the language list, MIME and file-name
 * tests that decide whether content opens in a web view, feed view, player or download, file
 * serialization, MD5 keys, memory reports and tab save and restore. The class holds no instance
 * state, and its non-final static fields, such as the base paths and the language array, are
 * shared by every caller. Tab persistence works in steps: saveTabs turns a map of tab index to URL
 * into a file through saveObject. magicTabs moves the not-exit snapshot onto the exit name.
 * restoreTabs reads the exit snapshot, or else the other one, through readTabLinks, reopens the
 * URLs in index order through NSPlus.newTab, and deletes the file. The three serialization helpers
 * append .ser to the name they get, and they print and swallow their failures.
 */
package com.jalterex.infinity.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.jalterex.infinity.NSPlus;
import com.jalterex.infinity.NotificationDisplay;
import com.jalterex.infinity.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In this class, we should put all thread safe method, which should be not
 * dependent to other classes to make it more reusable
 * 
 */
public class NSUtil {

	public static boolean IS_LOW_MEMORY = false;
	
	
	private static final String TAG = "NSUtil";

	/**
	 * Fallback charset in loadWebPage when the fetched page reports none.
	 */
	public static final String CHARSET = "UTF-8";

	/**
	 * Index 0 is Auto-Detect and every other entry has the form Name (code); getLanguageFullName
	 * depends on that layout when it searches for the parenthesised code, and getLanguageIndex
	 * matches against whole entries.
	 */
	public static String[] languages = { "Auto-Detect", "Afrikaans (af)",
			"Albanian (sq)", "Belarusian (be)", "Bulgarian (bg)",
			"Catalan (ca)", "Chinese-S (zh-CN)", "Chinese-T (zh-TW)",
			"Croatian (hr)", "Czech (cs)", "Danish (da)", "Dutch (nl)",
			"English (en)", "Estonian (et)", "Filipino (tl)", "Finnish (fi)",
			"French (fr)", "Galician (gl)", "German (de)", "Greek (el)",
			"Hungarian (hu)", "Icelandic (is)", "Indonesian (id)",
			"Irish (ga)", "Italian (it)", "Japanese (ja)", "Korean (ko)",
			"Latvian (lv)", "Lithuanian (lt)", "Macedonian (mk)",
			"Malay (ms)", "Maltese (mt)", "Norwegian (no)", "Polish (pl)",
			"Portuguese (pt)", "Romanian (ro)", "Russian (ru)",
			"Serbian (sr)", "Slovak (sk)", "Slovenian (sl)", "Spanish (es)",
			"Swahili (sw)", "Swedish (sv)", "Turkish (tr)", "Ukrainian (uk)",
			"Welsh (cy)" };

	public static final String RESULT_MENU = "netshark_menu_result";
	public static final String RESULT_UPDATE_CHANNEL = "netshark_update_channel";
	public static final String TRANSLATE_PAGE_URI = "translate_page_uri";
	public static final String FEED_CHANNEL_URI = "feed_channel_uri";
	public static final String KEY_DOWNLOAD_URL = "download_url_key";
	/**
	 * Key under which guessFileName reads the caller's MIME type from the map, and under which it
	 * may write back a normalized one.
	 */
	public static final String KEY_MIMETYPE = "mimetype";
	public static final String KEY_NETSHARKPLUS = "netshark_key";
	public static final String KEY_WEBVIEW = "netshark_wv_key";

	public static final String JAVASCRIPT_BRIDGE = "NSJS";

	public static final String HELP_URL = "http://service.example/netshark/help.jsp?type=h";
	public static final String GOOGLE_SEARCH_URL = "http://service.example/netshark/search_result.jsp?query=*&type=web";
	public static final String DEFAULT_URL = "http://service.example/netshark/index.jsp?type=s";

	public static final String FEED_PROXY_URL = "http://service.example/netshark/rss_view.jsp?url=";
	public static final String GOOGLE_COMPLETE_URL = "http://www.google.com/complete/search?hl=en&xml=true&qu=";

	public static final String GOOGLE_FEED_LOAD_API_URL = "http://ajax.googleapis.com/ajax/services/feed/load?v=1.0&hl=en&q=";
	public static final String GOOGLE_FEED_LOOKUP_API_URL = "http://ajax.googleapis.com/ajax/services/feed/lookup?v=1.0&hl=en&q=";

	/**
	 * These base directories are not final, so they can be reassigned at run time; the final paths
	 * below are fixed strings and do not follow such a change.
	 */
	public static String PATH_TO_DIR = "/sdcard/infinity";
	public static String PATH_TO_ADDONS_DIR = "/sdcard/infinity/addons/";
	public static String PATH_TO_THEMES_DIR = "/sdcard/infinity/themes/";

	public static final String PATH_TO_PICTURE_DIR = "/sdcard/infinity/pictures/";
	public static final String PATH_TO_DOWNLOAD_DIR = "/sdcard/infinity/download/";
	public static final String PATH_TO_TMP_DIR = "/sdcard/infinity/tmp/";
	public static final String PATH_TO_TMP_TABS_FILE_EXIT = "/sdcard/infinity/tmp/tab1268688.tmp";
	public static final String PATH_TO_TMP_TABS_FILE_NOT_EXIT = "/sdcard/infinity/tmp/tab1268686.tmp";

	public static final String PATH_TO_TMP_IMAGE_FILE = "/sdcard/infinity/tmp/tmp1268686.png";
	public static final String PATH_TO_TMP_DOWNLOAD_FILE = "/sdcard/infinity/tmp/dw1268686.tmp";

	public static final String PATH_TO_DATABASE_DIR = "/sdcard/infinity/database/";

	/**
	 * Stored in the tab map next to the numbered tab entries; both restore loops skip it, so it
	 * never opens as a tab.
	 */
	public static final String KEY_NORMAL_STOP = "normal_stop_key";

	public static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 1.5; en; Infinity Build/CUPCAKE) AppleWebkit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1";

	/**
	 * Alias of the layout constant that fills the parent, kept here with WRAP_CONTENT for building
	 * layout params in code.
	 */
	public static final int FULL_PARENT = android.widget.RelativeLayout.LayoutParams.FILL_PARENT;
	public static final int WRAP_CONTENT = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;

	public static final int DEFAULT_SHAKE_SENSITIVITY = 800;

	/**
	 * Menu codes run from 0 to 17 with no gaps.
	 */
	public static final int MENU_CODE_BOOKMARKS = 0;
	public static final int MENU_CODE_RESTORE = 1;
	public static final int MENU_CODE_DOWNLOADS = 2;
	public static final int MENU_CODE_FEEDS = 3;
	public static final int MENU_CODE_FULL_SCREEN = 4;
	public static final int MENU_CODE_SETTINGS = 5;
	public static final int MENU_CODE_EXIT = 6;
	public static final int MENU_CODE_GO = 7;
	public static final int MENU_CODE_SEARCH = 8;
	public static final int MENU_CODE_FIND = 9;
	public static final int MENU_CODE_HELP = 10;
	public static final int MENU_CODE_COMMENT = 11;
	public static final int MENU_CODE_FULL_SCREEN_TAB = 12;
	public static final int MENU_CODE_FULL_SCREEN_MAIN = 13;
	public static final int MENU_CODE_TTS = 14;
	public static final int MENU_CODE_TRANSLATE = 15;
	public static final int MENU_CODE_TRANSLATE_PAGE = 16;
	public static final int MENU_CODE_SELECT_TEXT = 17;

	/**
	 * Request codes fall in two groups, 80 to 84 and 185 to 188, so none equals a menu code.
	 */
	public static final int REQUEST_COMBO_PAGE = 80;
	public static final int REQUEST_BOOKMARKS_SAVE = 81;
	public static final int REQUEST_TRANSLATE_PAGE = 82;
	public static final int REQUEST_DOWNLOADS = 83;
	public static final int REQUEST_MENU = 84;
	public static final int REQUEST_ADD_FEED = 185;
	public static final int REQUEST_UPDATE_CHANNEL = 186;
	public static final int REQUEST_MARK_AS_READ_ALL = 187;
	public static final int REQUEST_MARK_AS_UNREAD_ALL = 188;

	/**
	 * Buffer size in bytes for the object streams in saveObject, readObject and readTabLinks.
	 */
	public static final int LOAD_BYTES = 1024;

	public static final String TRANSLATE_TEXT_URL = "http://service.example/netshark/multilple_language_dictionary_1.0.1.jsp";
	public static final String FLAG_WRONG_FEED = "?nofeednofeed=asf9adufa9sudfasf9asdfad";

	public static final String CRASH_URL = "http://crash.example/t/upload.php";
	public static String urlsOnNetShark = "http://service.example";
	/**
	 * Generate a number from the last 8 digits of the current time
	 */
	public static int generateId() {
		// timestamp
		long mylong = System.currentTimeMillis();

		// Keeping only the last 8 digits bounds the value by 99,999,999, below the int maximum, so
		// parseInt cannot overflow. A count ending in ...00012345 gives 12345, because the parse
		// drops leading zeros. The same id therefore comes back every 100,000,000 milliseconds.
		String str = "" + mylong;
		int int_MAX_DIGITS = 8;
		int nDigits = str.length();
		if (nDigits > int_MAX_DIGITS) {
			// 8 digits
			str = str.substring(nDigits - int_MAX_DIGITS);
			mylong = Integer.parseInt(str);
		} else {
			// Reached only for counts of 8 digits or fewer, which already fit an int.
			mylong = Math.abs((int) mylong);
		}

		return (int) mylong;
	}

	public static String fixUrl(String inUrl) {
		if (inUrl.startsWith("http://") || inUrl.startsWith("https://")
				|| inUrl.startsWith("mailto:") || inUrl.startsWith("geo:")
				|| inUrl.startsWith("tel:")
				|| inUrl.startsWith("google.streetview:")) {
			return inUrl;
		}

		if (inUrl.startsWith("http:") || inUrl.startsWith("https:")) {
			if (inUrl.startsWith("http:/") || inUrl.startsWith("https:/")) {
				// replaceFirst matches the first slash, which here is the one right after the
				// colon.
				inUrl = inUrl.replaceFirst("/", "//");
			} else {
				inUrl = inUrl.replaceFirst(":", "://");
			}
		}
		// Checked again after the repair, so the fixed http form returns without a second prefix.
		if (inUrl.startsWith("http://") || inUrl.startsWith("https://")
				|| inUrl.startsWith("mailto:") || inUrl.startsWith("geo:")
				|| inUrl.startsWith("tel:")
				|| inUrl.startsWith("google.streetview:")) {
			return inUrl;
		}
		return "http://" + inUrl;
	}

	public static CharSequence getTextFromClipboard(Context ctx) {
		ClipboardManager cm = (ClipboardManager) ctx
				.getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getText();
	}

	/**
	 * Compares the whole entry ignoring case, so the caller must pass a string like French (fr). A
	 * bare name or code gives defaultIndex, and the first match wins.
	 */
	public static int getLanguageIndex(String ln, int defaultIndex) {
		int ret = defaultIndex;
		for (int i = 0; i < languages.length; i++) {
			if (languages[i].equalsIgnoreCase(ln)) {
				ret = i;
				break;
			}
		}

		return ret;
	}

	/**
	 * Any index outside 0 to languages.length - 1, negatives included, returns defaultLanguage.
	 */
	public static String getLanguageName(int index, String defaultLanguage) {
		String ret = defaultLanguage;
		if (index > -1 && index < languages.length) {
			ret = languages[index];
		}

		return ret;
	}

	/**
	 * Looks for the code in parentheses and returns the text before the space in front of it. For
	 * fr, French (fr) has the match at 7, so substring(0, 6) gives French. The index > 1 test
	 * ignores a match at the start of an entry, and a code found nowhere gives Unknown.
	 */
	public static String getLanguageFullName(String shortName) {
		String ret = "Unknown";
		for (int i = 0; i < languages.length; i++) {
			String temp = "(" + shortName + ")";
			int index = languages[i].indexOf(temp);
			if (index > 1) {
				ret = languages[i].substring(0, index - 1);
				break;
			}
		}
		return ret;
	}

	/**
	 * Literal, non-overlapping replacement that scans left to right with no regular expressions:
	 * replaceAll(aaa, aa, b) matches at 0, resumes at 2 and returns ba.
	 */
	public static String replaceAll(String aInput, String aOldPattern,
			String aNewPattern) {
		// An empty pattern matches at every index without moving startIdx forward, so the loop
		// would never end; it is rejected up front.
		if (aOldPattern.equals("")) {
			throw new IllegalArgumentException(
					"Old pattern must have content.");
		}

		final StringBuffer result = new StringBuffer();
		int startIdx = 0;
		int idxOld = 0;
		while ((idxOld = aInput.indexOf(aOldPattern, startIdx)) >= 0) {
			result.append(aInput.substring(startIdx, idxOld));
			result.append(aNewPattern);

			// Resuming after the whole match keeps replacements from overlapping and keeps
			// inserted text from being scanned again.
			startIdx = idxOld + aOldPattern.length();
		}
		result.append(aInput.substring(startIdx));
		return result.toString();
	}

	/**
	 * Judged only by the URL's ending, with case counted, so a query string or fragment after the
	 * extension, or an upper-case extension, gives false.
	 */
	public static boolean canOpenDirectlyInWebView(String url) {
		boolean ret = false;
		if (url == null || url.trim().length() == 0) {
			ret = false;
		} else if (url.endsWith(".html") || url.endsWith(".htm")
				|| url.endsWith(".dhtml") || url.endsWith(".shtml")
				|| url.endsWith(".xhtml") || url.endsWith(".asp")
				|| url.endsWith(".aspx") || url.endsWith(".php")
				|| url.endsWith(".php3") || url.endsWith(".php4")
				|| url.endsWith(".php5") || url.endsWith(".jsp")
				|| url.endsWith(".py") || url.endsWith(".wml")) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Accepts HTML and XHTML types, WAP types and four image formats. The html and wap checks are
	 * substring tests, while the other types need an exact match ignoring case. Null or blank
	 * input returns false from the first branch.
	 */
	public static boolean canOpenInWebView(String mimeType) {
		boolean ret = false;
		if (mimeType == null || mimeType.trim().length() == 0) {
			ret = false;
		} else if ("text/html".equalsIgnoreCase(mimeType)
				|| mimeType.contains("/xhtml") || mimeType.contains("/html")
				|| mimeType.contains("/vnd.wap")
				|| "image/jpeg".equalsIgnoreCase(mimeType)
				|| "image/gif".equalsIgnoreCase(mimeType)
				|| "image/png".equalsIgnoreCase(mimeType)
				|| "image/bmp".equalsIgnoreCase(mimeType) || mimeType == null
				|| mimeType.trim().length() == 0) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Null is allowed: each comparison is called on a literal, so a null type simply gives false.
	 */
	public static boolean canOpenInRssView(String mimeType) {
		boolean ret = false;
		if ("application/rss+xml".equalsIgnoreCase(mimeType)
				|| "application/atom+xml".equalsIgnoreCase(mimeType)
				|| "application/rdf+xml".equalsIgnoreCase(mimeType)
				|| "application/xml".equalsIgnoreCase(mimeType)
				|| "text/xml".equalsIgnoreCase(mimeType)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Only the two MPEG audio types qualify; canOpenInVideoView accepts them too, so both tests
	 * return true for them.
	 */
	public static boolean canOpenInMediaPlayer(String mimeType) {
		boolean ret = false;
		if ("audio/mpeg".equalsIgnoreCase(mimeType)
				|| "audio/x-mpeg".equalsIgnoreCase(mimeType)) {
			ret = true;
		}

		return ret;
	}

	public static boolean canOpenInVideoView(String mimeType) {
		boolean ret = false;
		if ("video/3gpp".equalsIgnoreCase(mimeType)
				|| "video/mpeg".equalsIgnoreCase(mimeType)) {
			ret = true;
		} else if ("audio/mpeg".equalsIgnoreCase(mimeType)
				|| "audio/x-mpeg".equalsIgnoreCase(mimeType)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Judged by the URL's ending for common mobile video and audio containers, or by one fixed
	 * page prefix; case is counted in every test.
	 */
	public static boolean canOpenUrlInVideoView(String urlName) {
		boolean ret = false;
		if (urlName == null || urlName.trim().length() == 0) {
			ret = false;
		} else if (urlName.endsWith(".m4v") || urlName.endsWith(".3gp")
				|| urlName.endsWith(".3g2") || urlName.endsWith(".mp4")
				|| urlName.endsWith(".mp3") || urlName.endsWith(".m4a")
				|| urlName.startsWith("http://m.nbc.com/playvideo.php?")) {
			ret = true;
		}

		return ret;
	}

	/**
	 * The prefix tests count case while the two text types match ignoring it, so Application/zip
	 * gives false but TEXT/PLAIN gives true.
	 */
	public static boolean canOpenInDownloadView(String mimeType) {
		boolean ret = false;

		if (mimeType == null || mimeType.trim().length() == 0) {
			ret = false;
		} else if (mimeType.startsWith("application/")
				|| mimeType.startsWith("audio/")
				|| mimeType.startsWith("video/")
				|| "text/xml".equalsIgnoreCase(mimeType)
				|| "text/plain".equalsIgnoreCase(mimeType)) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Takes the name from the quoted Content-Disposition name first, then the last path segment of
	 * the decoded URL, then downloadfile, and settles the extension from the MIME type in
	 * mimeInfo. mimeInfo must not be null, and its KEY_MIMETYPE entry may be overwritten. For
	 * example, .../docs/report.pdf?x=1 with type application/pdf and no header loses its query,
	 * maps pdf to a type and back, and gives report.pdf.
	 */
	public static final String guessFileName(String url,
			String contentDisposition, Map<String, String> mimeInfo) {
		String filename = null;
		String extension = null;

		String mimeType = mimeInfo.get(KEY_MIMETYPE);

		// filename is always null here; this order lets a header name win over the URL.
		if (filename == null && contentDisposition != null) {
			filename = parseContentDisposition(contentDisposition);
			if (filename != null) {
				// Keeps only the part after the last slash, so a header name cannot carry
				// directories; with no slash, lastIndexOf gives -1, index becomes 0, and the name
				// is kept whole.
				int index = filename.lastIndexOf('/') + 1;
				if (index > 0) {
					filename = filename.substring(index);
				}
			}
		}

		if (filename == null) {
			String decodedUrl = Uri.decode(url);
			if (decodedUrl != null) {
				int queryIndex = decodedUrl.indexOf('?');

				// A ? at index 0 does not count as the start of a query, because the test is > 0.
				if (queryIndex > 0) {
					decodedUrl = decodedUrl.substring(0, queryIndex);
				}
				// A URL with no slash at all also leaves filename null, since index is then 0.
				if (!decodedUrl.endsWith("/")) {
					int index = decodedUrl.lastIndexOf('/') + 1;
					if (index > 0) {
						filename = decodedUrl.substring(index);
					}
				}
			}
		}

		// a URL of a folder names no file
		if (filename == null) {
			filename = "downloadfile";
		}

		int dotIndex = filename.lastIndexOf('.');

		if (dotIndex < 0) { // no extension such as .txt, .html, .java ...
			// A name with no dot takes its extension from the MIME type. If that fails, it gets
			// .html for text/html, .txt for other text types and .bin for anything else, a missing
			// type included.
			if (mimeType != null) {
				extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
				if (extension != null) {
					extension = "." + extension;
				}
			}

			if (extension == null) {
				if (mimeType != null
						&& mimeType.toLowerCase().startsWith("text/")) {
					if (mimeType.equalsIgnoreCase("text/html")) {
						extension = ".html";
					} else {
						extension = ".txt";
					}
				} else {
					extension = ".bin";
				}
			}
		} else {
			// With a dot and a known MIME type, the file's own extension goes through the MIME map
			// to a type and back to that type's usual extension; when this works, the extension's
			// type replaces the entry in mimeInfo.
			if (mimeType != null) {
				// Normalize the extension through the mime type of the
				// last segment of the file name.
				int lastDotIndex = filename.lastIndexOf('.');
				String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						filename.substring(lastDotIndex + 1));
				
				if (typeFromExt != null) {
					extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(typeFromExt);
				}
			}
			// When the map does not know the extension, or there is no MIME type, the original
			// extension is kept with its dot.
			if (extension == null) {
				extension = filename.substring(dotIndex);
			} else {
				String mimeType1 = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				mimeInfo.put(KEY_MIMETYPE, mimeType1);
			}

			// Cuts the base name at the last dot so the extension is not doubled when it is
			// appended; a.tar.gz keeps a.tar.
			filename = filename.substring(0, dotIndex);
		}

		// some extensions already carry their leading dot
		return filename + (extension.startsWith(".") ? "" : ".") + extension;
	}

	/**
	 * Returns unknown for a name with no dot; otherwise it returns the MIME map's answer, which is
	 * null for an extension the map does not list.
	 */
	public static final String guessMimeType(String fileName) {
		String mimeType = "unknown";

		int dotIndex = fileName.lastIndexOf('.');
		if (dotIndex < 0) {
			return "unknown";
		}

		String extension = fileName.substring(dotIndex + 1);
		mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

		return mimeType;
	}

	/**
	 * Matches only the quoted form with attachment in lower case, and captures the text between
	 * the quotes; inline or unquoted headers do not match.
	 */
	private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern
			.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

	/**
	 * find lets the match start anywhere in the header; when nothing matches, the result is null.
	 */
	static String parseContentDisposition(String contentDisposition) {
		try {
			Matcher m = CONTENT_DISPOSITION_PATTERN
					.matcher(contentDisposition);
			if (m.find()) {
				return m.group(1);
			}
		} catch (IllegalStateException ex) {
			// This function is defined as returning null when it can't parse
			// the header
		}
		return null;
	}

	/**
	 * Writes obj as a Java-serialized stream to fullFileName plus .ser, replacing earlier
	 * contents. The object graph must be serializable. Any failure, a missing parent directory
	 * included, is printed and swallowed, so the caller gets no signal.
	 */
	public static void saveObject(Object obj, String fullFileName) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;

		try {
			File f = new File(fullFileName + ".ser");
			if (!f.exists()) {
				f.createNewFile();
			}
			fos = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(fos, LOAD_BYTES);
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			// Closing the object stream flushes the buffer and closes the file; the close in
			// finally only has work to do when an earlier step threw.
			oos.close();

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			close(fos);
		}
	}

	/**
	 * Reads back what saveObject wrote under the same name and returns null when the file is
	 * missing or unreadable, or when its class cannot be loaded; the caller casts the result.
	 */
	public static Object readObject(String fullFileName) {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		Object obj = null;

		try {
			File f = new File(fullFileName + ".ser");

			fis = new FileInputStream(f);
			BufferedInputStream bis = new BufferedInputStream(fis, LOAD_BYTES);
			ois = new ObjectInputStream(bis);
			obj = ois.readObject();
			ois.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			close(fis);
		}

		return obj;
	}

	/**
	 * Reads the same way as readObject, but the stream may only resolve HashMap and String, the
	 * two classes in the map that saveTabs writes. Any other class in the file throws
	 * InvalidClassException, which is caught, so the method returns null.
	 */
	private static Object readTabLinks(String fullFileName) {
		FileInputStream fis = null;
		Object obj = null;

		try {
			File f = new File(fullFileName + ".ser");
			fis = new FileInputStream(f);
			BufferedInputStream bis = new BufferedInputStream(fis, LOAD_BYTES);
			ObjectInputStream ois = new ObjectInputStream(bis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!HashMap.class.getName().equals(name)
							&& !String.class.getName().equals(name)) {
						throw new InvalidClassException(name, "Unexpected class in tab list");
					}
					return super.resolveClass(desc);
				}
			};
			obj = ois.readObject();
			ois.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			close(fis);
		}

		return obj;
	}

	/** Closes the file that a failed read or write leaves open. */
	private static void close(Closeable stream) {
		try {
			// Null is allowed, so callers can pass a stream that was never opened; an error on
			// close is ignored.
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Hashes the text's bytes in the platform default charset with MD5, turns the 16-byte digest
	 * into characters, URL-encodes them and replaces % with _, so the output holds no percent
	 * sign. Any exception gives unknown.
	 */
	public static String generateMD5(String txt) {
		String result = "";

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = txt.getBytes();
			md5.update(bytes, 0, bytes.length);
			result = new String(md5.digest());
			result = URLEncoder.encode(result).replace('%', '_');
		} catch (Exception ex) {
			result = "unknown";
		}

		return result;
	}
	
	/**
	 * check memory status
	 */
	public static long checkMemory(Activity activity){
		// Returns the free bytes of the VM's currently allocated heap as Runtime reports them, not
		// the device's free memory.
		Runtime runtime = Runtime.getRuntime();
		long freeMemory = runtime.freeMemory();
		ActivityManager activityManager = (ActivityManager) activity.getSystemService( Activity.ACTIVITY_SERVICE );
        ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mInfo);
        
        return freeMemory;
	}
	/**
	 * Posts a status-bar notification titled LOW MEMORY whose text lists background processes;
	 * tapping it opens NotificationDisplay, with the full report in the LOW_MEMORY extra.
	 */
	public static void sendLowMemoryNotification(Activity activity){
		Runtime runtime = Runtime.getRuntime();
		ActivityManager activityManager = (ActivityManager) activity.getSystemService( Activity.ACTIVITY_SERVICE );
        
		StringBuffer sb0 = new StringBuffer();
		// Free heap is shown in KB by integer division, so fewer than 1024 bytes shows as 0.
		sb0.append("ATTENTION:\n\nYour phone's memory is getting low. Only "+(runtime.freeMemory()/1024)+" KB left.\n\n");
		sb0.append("More attention should be paid for the following application(s) running in the background:\n\n");
		StringBuffer sb = new StringBuffer();
		int count = 1;
	    List<ActivityManager.RunningAppProcessInfo>  lrp = activityManager.getRunningAppProcesses() ;
	    for(ActivityManager.RunningAppProcessInfo  rp : lrp)
	    {
	       // Counts only processes whose names start with com., leaves out com.google. and
	       // com.android. ones, and keeps only service or background importance; count starts at
	       // 1, so the list is numbered 1, 2, 3.
	       if (rp.processName.startsWith("com.") && !rp.processName.startsWith("com.google.") && !rp.processName.startsWith("com.android.") && (rp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE || rp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) ){
	        		sb.append("\t"+count+". "+rp.processName + "\n");
	        		count++;
	       }
	     }
	     //some apps
	     if( count > 1 )
	     {
	    	 // count above 1 means at least one process was listed, so the report adds the list
	    	 // only in that case.
	    	 sb0.append(sb);
	     }
	     sb0.append("\nTips: ");
	     sb0.append("\n\ta) if you uninstall the applications and then restart your phone, the memory will most likely get released.");
	     sb0.append("\n\tb) you also can try closing some tabs in the browser if you have too many open.");
	     sb0.append("\n\tc) you also can clear cache in the settings.");

	     //send to status bar
        Intent intent = new Intent(activity, NotificationDisplay.class);
        // The intent carries the full report with tips, while the notification text below holds
        // only the numbered list, which is empty when no process matched.
        intent.putExtra("LOW_MEMORY",sb0.toString());
        
        NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ssl_icon, "LOW MEMORY", System.currentTimeMillis());
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent that already
        // exists, so the report that opens is the latest one.
        notification.setLatestEventInfo(activity, "LOW MEMORY", sb.toString(), 
        		PendingIntent.getActivity(activity.getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Using the icon resource id as the notification id makes each call replace the previous
        // low-memory notification instead of adding another.
        notificationManager.notify(R.drawable.ssl_icon, notification);        
	}

	/**
	 * Load the page to WebView
	 */
	public static void loadWebPage(WebView wv, String url) {
		// Fetches the page with WebFile and decodes its content bytes in the reported charset, or
		// in UTF-8 when none is given. It loads the string with url as the base, so relative links
		// and resources resolve against the page's address. Any failure, content that is not a
		// byte array included, is printed and leaves the view unchanged.
		try {			
			WebFile wf = new WebFile(url);
			Object obj = wf.getContent();
			String c = wf.getCharset();
			if( c == null || c.trim().length() ==0 ){
				c = CHARSET;
			}
			String s = new String( (byte[]) obj, c );
			wv.loadDataWithBaseURL(url, s, wf.getMIMEType(), wf.getCharset(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void saveTabs(LinearLayout ll, String fileName) {
		// A plain save marks the snapshot as not a normal stop.
		saveTabs(ll, false, fileName);
	}
	
	protected static void saveTabs(LinearLayout ll, boolean isNormalStop, String fileName) {
		// Maps each child's index, as a string, to that tab's URL, and also holds the normal-stop
		// flag as the text true or false.
		HashMap<String, String> mLinks = new HashMap<String, String>();
		mLinks.put(KEY_NORMAL_STOP, "" + isNormalStop);
		int count = ll.getChildCount();
		for (int i = 0; i < count; i++) {
			try {
				// Each child is cast to WebView; a child that is not one, or that throws, is
				// skipped without ending the loop.
				WebView wv0 = (WebView) ll.getChildAt(i);
				wv0.stopLoading();
				String url0 = wv0.getUrl();
				// Tabs with no URL get no entry, so the saved keys can have gaps, for example 0
				// and 2 with 1 missing.
				if (url0 != null && url0.trim().length() != 0) {
					mLinks.put("" + i, wv0.getUrl());
				}
			} catch (Exception e) {
			}
		}
		NSUtil.saveObject(mLinks, fileName);		
	}

	/**
	 * Reopens the tabs from the EXIT snapshot if it exists, or else from the NOT_EXIT one, then
	 * deletes the file it used, so the next call finds nothing to reopen. Every path returns true;
	 * an empty or unreadable snapshot reopens nothing.
	 */
	@SuppressWarnings("unchecked")
	public static boolean restoreTabs(LinearLayout ll, NSPlus ns) {
		String fileName = PATH_TO_TMP_TABS_FILE_EXIT;

		File f = new File(PATH_TO_TMP_TABS_FILE_EXIT + ".ser");
		if (!f.exists()) {
			fileName = PATH_TO_TMP_TABS_FILE_NOT_EXIT;
		}

		f = new File(fileName + ".ser");
		if (!f.exists()) {
			// force to magic check
			return true;
		}

		HashMap<String, String> mLinks = (HashMap<String, String>) NSUtil
				.readTabLinks(fileName);

		if (mLinks == null || mLinks.size() <= 0) {
			return true;
		}
		
		String[] ss = mLinks.keySet().toArray( new String[mLinks.size()] );
		// tab numbers from the highest down, so the loop below reopens the tabs in their order
		Arrays.sort(ss, new Comparator<String>() {
			public int compare(String a, String b) {
				// Longer keys come first, then descending text order, which for numeric keys
				// without leading zeros is descending number order; plain text order would put 10
				// before 2.
				return a.length() != b.length() ? b.length() - a.length() : b.compareTo(a);
			}
		});

		// Walking from the end visits the lowest tab number first. Keys 0, 1, 10 and
		// normal_stop_key sort as normal_stop_key, 10, 1, 0, so tabs open as 0, 1, 10. The flag,
		// the longest key, sits at index 0 and is skipped.
		for (int i = ss.length - 1; i >= 0; i--) {
			if( KEY_NORMAL_STOP.equals(ss[i]) ){
				continue;
			}
			
			try {					
				String url0 = mLinks.get(ss[i]);
				if (url0 != null && url0.trim().length() != 0) {
					// A failure while opening one tab is swallowed, so the remaining tabs still
					// open.
					ns.newTab(url0);
				}
			} catch (Exception e) {
			}
		}
		
		// The snapshot is consumed: deleting it keeps a later call from reopening the same tabs.
		f = new File( fileName + ".ser" );
		f.delete();

		return true;
	}

	
	/**
	 * Reads the snapshot through readTabLinks and reopens every saved URL only when the layout's
	 * child count differs from the saved tab count. It takes the keys in the map's own iteration
	 * order, not sorted. It returns false once a map was read, and true when there is no file or
	 * no map.
	 */
	@SuppressWarnings("unchecked")
	public static boolean restoreTabs_bak(LinearLayout ll, NSPlus ns) {
		String fileName = PATH_TO_TMP_TABS_FILE_NOT_EXIT;

		File f = new File(PATH_TO_TMP_TABS_FILE_EXIT);
		if (f.exists()) {
			fileName = PATH_TO_TMP_TABS_FILE_EXIT;
		}

		f = new File(fileName);
		if (!f.exists()) {
			// force to magic check
			return true;
		}

		HashMap<String, String> mLinks = (HashMap<String, String>) NSUtil
				.readTabLinks(fileName);

		if (mLinks == null) {
			return true;
		}

		int count = ll.getChildCount();
		// mLinks.size() - 1 leaves out the normal-stop entry, so equal counts mean the layout
		// already holds as many tabs as were saved.
		if (count != mLinks.size() - 1) {
			String[] ss = mLinks.keySet().toArray(
					new String[mLinks.size()]);
			for (int i = ss.length - 1; i >= 0; i--) {
				if( KEY_NORMAL_STOP.equals(ss[i]) ){
					continue;
				}
				
				try {					
					String url0 = mLinks.get(ss[i]);
					if (url0 != null && url0.trim().length() != 0) {
						ns.newTab(url0);
					}
				} catch (Exception e) {
				}
			}
		}

		return false;
	}
	
	/**
	 * Magic for restoreTabs
	 */
	public static void magicTabs(){
		// Renaming the NOT_EXIT snapshot onto the EXIT name lets restoreTabs, which checks the
		// EXIT name first, pick it up. If the rename fails, the file keeps its old name, where
		// restoreTabs still finds it when no EXIT file exists.
		try{
			//update tmp file
			File ft = new File(PATH_TO_TMP_TABS_FILE_EXIT + ".ser" );
			File fp = new File( PATH_TO_TMP_TABS_FILE_NOT_EXIT + ".ser" );
			if( fp.exists() ){
				fp.renameTo(ft);
			}				
		} catch( Exception e ){
			e.printStackTrace();
		}		
	}
}
