/*
 * Downloads a URL into memory and parses the response's Content-Type header into a lowercase MIME
 * type and an optional charset. The public constructor reads the whole body first and then parses
 * the header. checkMimeType connects only to get the header, parses it into a blank instance made
 * by the private constructor, and returns just the MIME type in a map.
 */
package com.jalterex.infinity.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a web resource with an HTTP GET and keeps its body, MIME type and charset.
 */
public class WebFile {

	private byte[] content;
	private String mimeType;
	private String charset;

	public WebFile(String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setRequestProperty("User-Agent", NSUtil.USER_AGENT);
		// The finally block closes the stream even when a read fails, and the exception still
		// reaches the caller.
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[NSUtil.LOAD_BYTES];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			content = out.toByteArray();
		} finally {
			in.close();
		}
		parseContentType(conn.getContentType());
	}

	private WebFile() {
	}

	private void parseContentType(String contentType) {
		// With no header, both mimeType and charset stay null.
		if (contentType == null) {
			return;
		}
		String[] parts = contentType.split(";");
		// For example, text/html; Charset="UTF-8" gives mimeType text/html and charset UTF-8 with
		// its quotes stripped. 8 is the length of charset=, and when several charset parameters
		// appear, the last one wins.
		mimeType = parts[0].trim().toLowerCase();
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.toLowerCase().startsWith("charset=")) {
				charset = part.substring(8).replace("\"", "").trim();
			}
		}
	}

	/**
	 * Asks the server for the type of url without reading its body. The map holds it under
	 * NSUtil.KEY_MIMETYPE.
	 */
	public static Map<String, String> checkMimeType(String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setRequestProperty("User-Agent", NSUtil.USER_AGENT);
		WebFile wf = new WebFile();
		try {
			conn.connect();
			wf.parseContentType(conn.getContentType());
		} finally {
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put(NSUtil.KEY_MIMETYPE, wf.mimeType);
		return map;
	}

	public Object getContent() {
		return content;
	}

	public String getMIMEType() {
		return mimeType;
	}

	public String getCharset() {
		return charset;
	}
}
