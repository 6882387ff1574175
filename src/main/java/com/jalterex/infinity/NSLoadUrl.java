/*
 * Routes a requested URL to the right handler: the given WebView, a system app for maps, mail or
 * phone, the video or YouTube player, a feed viewer page or the download screen. loadUrl runs its
 * checks in a fixed order and returns at the first match, so earlier checks win, calling goYoutube
 * and checkForNetwork along the way. When the URL alone does not decide, it asks WebFile for the
 * resource's mimetype and routes on that. Every intent starts from the application context with
 * FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs to start an activity.
 */
package com.jalterex.infinity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalterex.infinity.bookmark.WebAddress;
import com.jalterex.infinity.download.view.StartDownload;
import com.jalterex.infinity.media.DMGenericVideo;
import com.jalterex.infinity.media.DMYouTubeVideo;
import com.jalterex.infinity.util.NSUtil;
import com.jalterex.infinity.util.WebFile;

import java.net.URLEncoder;

public class NSLoadUrl {

	private static final String TAG = "NSLoadUrl";
	
	public static void loadUrl(Activity activity, String url, WebView wv) {
		Log.d(TAG, ">>> url = "+url);
		if (url == null || wv == null) return;
		// Halts any load in progress first, so an old page does not keep loading while the new URL
		// goes elsewhere.
		wv.stopLoading();

    	Context context = activity.getApplicationContext();
    	// The offline message is shown as plain text inside the WebView, on top of the toast
    	// checkForNetwork has already raised.
    	if (!checkForNetwork(context)) {
    		wv.loadData(context.getString(R.string.no_network), "text/plain", "utf-8");
    		return;
    	}
    	
    	//  internal pages are loaded as they are
    	if (url.startsWith(NSUtil.urlsOnNetShark)) {
    		wv.loadUrl(url);
    		return;
    	}
    	Log.d(TAG, ">>> pass urlsOnNetShark...");
    	
    	//  url is: geo:latitude, longtitude, altitude
    	if (url.startsWith("geo:")) {
    		Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
    		return;
    	}
    	
    	//  url is: mailto:...
    	if (url.startsWith("mailto:")) {
    		Intent it = new Intent(android.content.Intent.ACTION_SENDTO);
    		it.setData(Uri.parse(url));
    		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		context.startActivity(it);
    		return;
    	}
    	
    	//  url is: tel:...
    	if (url.startsWith("tel:")) {
    		Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
    		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		context.startActivity(it);
    		return;
    	}

    	//  marker appended to urls which must not be shown as a feed
    	boolean isFlagWrongFeed = url.endsWith(NSUtil.FLAG_WRONG_FEED);
		
    	// The hit test describes the element last touched in the WebView, not the url argument, so
    	// a tap on an e-mail, address or phone number diverts to that app even when the url is
    	// ordinary; other hit types fall through.
    	WebView.HitTestResult htr = wv.getHitTestResult();
    	if (htr != null){
			int type = htr.getType();
			String extra = htr.getExtra();
			//  email
    		if (type == WebView.HitTestResult.EMAIL_TYPE){
    	    	try{
    	        	//  write
    	        	Intent it = new Intent(Intent.ACTION_SEND);
    	    		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        	// EXTRA_EMAIL takes an array of addresses, hence the one-element array.
    	        	it.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{extra});
    	        	context.startActivity(it);
        			return;
    	    	}catch(Exception ex){
    	    		// Reached when no app can handle ACTION_SEND and startActivity throws.
    	    		Toast.makeText(activity, activity.getText(R.string.no_email), Toast.LENGTH_LONG).show();
    	    		return;
    	    	}
    		}
    		//  geo
			else if (type == WebView.HitTestResult.GEO_TYPE){
				// The geo extra is address text, so it is passed as a query with 0,0 coordinates.
				Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="+extra));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
    		//  phone
    		else if (type == WebView.HitTestResult.PHONE_TYPE){
    	    	Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+extra));
    	    	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    	context.startActivity(it);
    			return;
    		}
    	}

    	WebAddress wa = new WebAddress(url);
    	//  youtube
    	if (goYoutube(wa, url, context, wv)) return;
    	
    	// test if we can open directly via wv or not
    	if (NSUtil.canOpenDirectlyInWebView(url)) {
    		wv.loadUrl(url);
    		return;
    	}
    	
    	// A URL whose parsed path is just "/" is loaded without probing its mimetype.
    	if ("/".equals(wa.mPath)) {
    		wv.loadUrl(url);
    		return;
    	}
    	
    	try {
    		String mimetype = null;
    		try {
    			long t1 = System.currentTimeMillis();
    			mimetype = WebFile.checkMimeType(url).get(NSUtil.KEY_MIMETYPE);
    			Log.d(TAG,"!!!!!!>>>>>>> mimeType = "+mimetype);
    		} catch (Exception e) {
    			// Any probe failure ends routing here, so the URL is not loaded at all.
    			Toast.makeText(context,context.getString(R.string.no_response_from_website),Toast.LENGTH_LONG).show();
    			return;
    		}
        	
        	Log.d(TAG, "mimetype = "+mimetype);
        	Log.d(TAG, "url = "+url);
        	
        	// Video is chosen by mimetype or by URL shape, so a video URL served with another type
        	// still opens in the player.
        	if (NSUtil.canOpenInVideoView(mimetype) || NSUtil.canOpenUrlInVideoView(url)) {
        		Intent it = new Intent(null, Uri.parse(url), context, DMGenericVideo.class);
        		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(it);
        		return;
        	}
        	if (NSUtil.canOpenInWebView(mimetype)) {
        		wv.loadUrl(url);
        		return;
        	}
        	
        	// Feeds are shown through a viewer page that receives the URL-encoded address, where
        	// ':' becomes %3A and '/' becomes %2F; URLs ending with FLAG_WRONG_FEED skip this
        	// step.
        	if (NSUtil.canOpenInRssView(mimetype) && !isFlagWrongFeed) {
        		String codeURL = URLEncoder.encode(url, "UTF-8");
        		String url1 = "http://rss-viewer.example/netshark/rss_view.jsp?url=" + codeURL;
        		wv.loadUrl(url1);
        		return;
        	}
        	
        	if (NSUtil.canOpenInDownloadView(mimetype)) {
        		Intent it = new Intent(activity.getApplicationContext(), StartDownload.class);
    			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			it.putExtra(NSUtil.KEY_DOWNLOAD_URL, url);
    			context.startActivity(it);
        		return;
        	}
        	Log.d(TAG, ">>> open in else...");
        	
        	// Any mimetype not matched above is still tried in the WebView, and an exception from
        	// that call is dropped.
        	try {
        		wv.loadUrl(url);
        	} catch (Exception e) {
        	}
    	} catch (Exception ex) {
    		// Covers the encoding step and anything else thrown after the probe; it is only
    		// logged.
    		Log.e(TAG, ex.getMessage(), ex);
    	}
	}


	private static boolean goYoutube(WebAddress wa, String url, Context context,
			WebView wv) {
		boolean loadedYoutube = false;
    	//  handles vnd.youtube links and youtube.com pages with a video id
		
		if (wa.mHost.equals("vnd.youtube")) {
			// For "vnd.youtube:abcdefghijkXYZ", idx is 4, so the id is the 11 characters from
			// index 12, "abcdefghijk"; a shorter id stops at the end of the string.
			int idx = url.indexOf("youtube:");
			// Takes at most 11 characters after "youtube:", which is 8 characters long.
			String ret = url.substring(idx+8, Math.min(url.length(), idx+8 + 11));
			ret = "ytv://"+ret;
			try {
				//  turn to Youtube player
				Intent it = new Intent(null, Uri.parse(ret), context, DMYouTubeVideo.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			}catch(Exception ex){
				// A failed launch is only logged; the URL still counts as handled.
				ex.printStackTrace();
			}
			loadedYoutube = true;
		} else {
			if (url.contains(".youtube.com/")){
				String path = wa.mPath;
				// A path such as "/watch?v=abc&t=5" splits into "/watch", "v=abc" and "t=5"; the
				// first part starting with "/v/" or "v=" wins and loses its prefix, giving "abc",
				// as "/v/abc" also does.
				String[] ress = path.split("[?&]");
				String viaPath = ress[0] ;
				boolean fits = false;
				for (String res: ress) {
					if (res.startsWith("/v/") || res.startsWith("v=")) {
						viaPath = res;
						fits = true;
						break;
					}
				}
				if (fits) {
					if (viaPath.startsWith("/v/")) {
						viaPath = viaPath.substring(3);
					} else if (viaPath.startsWith("v=")){
						viaPath = viaPath.substring(2);
					}
					String ret = "ytv://"+viaPath;
					try {
						//  turn to Youtube player
						Intent it = new Intent(null, Uri.parse(ret), context, DMYouTubeVideo.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(it);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				} else {
					wv.loadUrl(url);
				}
				loadedYoutube = true;
			} 
		}
		return loadedYoutube;
	}

	public static void viewDownloads(Activity activity, Uri downloadUri) {
	}


	private static void checkForNetworkDialog(Context con) {
		Toast.makeText(con, con.getResources().getText(R.string.no_network), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Returns true at the first network reporting CONNECTED; a missing ConnectivityManager, a null
	 * list or no connected entry give false after a toast, so callers need not warn the user
	 * again.
	 */
	public static boolean checkForNetwork(Context con) {
        //  check if there is any connected network; if not, tell the user.

        ConnectivityManager connec
            = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec == null) {
        	checkForNetworkDialog(con);
        	return false;
        }
        
        NetworkInfo[] netInfo = connec.getAllNetworkInfo();
        
        // no network info returned
        if (netInfo == null) {
            checkForNetworkDialog(con);
            return false;          
        }

        for (int i = 0; i < netInfo.length; i++) {
        	if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {        		
        		return true;
        	}
        }
        
        checkForNetworkDialog(con);
        return false;
	}
	
	
}
