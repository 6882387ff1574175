/*
 * Finds the feed URL for a site by sending the URL-encoded site address to a feed lookup API and
 * reading the JSON reply. It returns responseData.url only when responseStatus is 200; for blank
 * input, another status, or any failure (logged at debug level), it returns null.
 */
package com.jalterex.infinity.util;

import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONObject;

public class FeedLookupUtil {
	private static String TAG = "FeedLookupUtil";
	
	public static String lookup(String siteUrl){
		String feedUrl = null;
		if (siteUrl == null || siteUrl.trim().length() == 0){
			feedUrl = null;
		}
		else{
			try {
				String surl = URLEncoder.encode(siteUrl, "UTF-8");
				surl = NSUtil.GOOGLE_FEED_LOOKUP_API_URL + surl;
				WebFile wf = new WebFile(surl);
				// The response bytes are decoded with the platform default charset.
				String ret = new String((byte [])wf.getContent());
				JSONObject jsonObj = new JSONObject(ret);
				if ( jsonObj != null && jsonObj.getInt("responseStatus") == 200 ){
					feedUrl = jsonObj.getJSONObject("responseData").getString("url");
				}
			} catch (Exception e) {
				Log.d(TAG, e.getMessage(), e);
			}
		
		}
		return feedUrl;
	}
	
}
