package com.jalterex.infinity.bookmark;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a URL into scheme, host, port and path. The path keeps the query. Odd input never
 * throws: what does not match is left empty.
 */
public class WebAddress {

	private static final Pattern URL_PATTERN = Pattern
			.compile("(?:([a-zA-Z][a-zA-Z0-9+.-]*)://)?(?:[^@/?#]*@)?([^:/?#]*)(?::([0-9]*))?([^#]*)");

	public String mScheme = "http";
	public String mHost = "";
	public int mPort = 80;
	public String mPath = "/";

	public WebAddress(String address) {
		Matcher m = URL_PATTERN.matcher(address);
		if (m.lookingAt()) {
			if (m.group(1) != null) {
				mScheme = m.group(1).toLowerCase();
			}
			mHost = m.group(2);
			mPort = "https".equals(mScheme) ? 443 : 80;
			try {
				mPort = Integer.parseInt(m.group(3));
			} catch (NumberFormatException e) {
				// no port or not a number: the scheme's default stays
			}
			if (m.group(4).length() > 0) {
				mPath = m.group(4);
			}
		}
	}
}
