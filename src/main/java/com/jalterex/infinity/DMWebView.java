/*
 * A WebView subclass that forwards progress, title, URL-override and page start and finish events
 * to an NSPlus. It also records visited URLs and their icons in the platform history, ignores
 * downloads and keeps its settings in step with BrowserSettings. On API 17 and later it exposes an
 * MJSI object to page script. clone builds a second view of the same kind from this view's saved
 * state.
 */
package com.jalterex.infinity;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Browser;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalterex.infinity.settings.BrowserSettings;
import com.jalterex.infinity.util.MJSI;
import com.jalterex.infinity.util.NSUtil;

public class DMWebView extends WebView implements  Cloneable{
	private static final String TAG = "DMWebView";
	private Context context;
	protected NSPlus nsp;
	private WebChromeClient webChromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int newProgress){
			nsp.progressChanged(view,newProgress);
		}
       public void onReceivedTitle(WebView view,String title) {
			nsp.receivedTitle(view, title);
        }           
       public void onRequestFocus(WebView view) {
           super.onRequestFocus(view);
       }                                              
	};
	private WebViewClient webViewClient = new WebViewClient() {
		public void onFormResubmission(WebView view, Message dontResend, Message resend){
			super.onFormResubmission(view, dontResend, resend);
		}
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}  
		// A non-blank URL goes to nsp and returns true, so the WebView does not load it itself. A
		// null or whitespace-only URL returns false and loads normally.
		public boolean shouldOverrideUrlLoading(WebView view,String url){
			boolean b=false;
			if(url!=null){
				if (url.trim().length()!=0) {
					nsp.overrideUrlLoading(view,url);
					b=true;
				}
			}
			return b;
		}
		public void onPageFinished(WebView view, String url){
			nsp.pageFinished(view,url);

		}
		public void onPageStarted(WebView view, String url,Bitmap favicon){
			nsp.pageStarted(view,url,favicon);
		}
		//about: pages are not recorded in the history
		public void doUpdateVisitedHistory(WebView view, String url,boolean isReload){
			if(url!=null){
				// The prefix test ignores case, so About:blank is skipped too. The two platform
				// calls are guarded separately, so a failure writing history still lets the icon
				// be retained.
				if(!url.regionMatches(true, 0, "about:", 0,6)){
					try{
						ContentResolver cr=context.getContentResolver();
						Browser.updateVisitedHistory(cr,url,true);
					} catch (Exception e) {}
					try{
						WebIconDatabase.getInstance().retainIconForPageUrl(url);
					} catch (Exception e) {}
				}
			}
		}

	};
	private DownloadListener myDownLoadListener=new DownloadListener(){

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			// downloads are ignored
		}
		
	};
	public DMWebView(Context context){
		super(context);
		this.setId(NSUtil.generateId());
		this.context=context;
		this.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		this.getSettings().setNavDump(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		this.getSettings().setBuiltInZoomControls(true);
		BrowserSettings s = BrowserSettings.getInstance();
		// update is invoked at once with the singleton, so the view takes the current settings now
		// rather than on the next change.
		s.addObserver(this.getSettings()).update(s, null);
		this.setInitialScale(100);
        this.setWebChromeClient(this.webChromeClient);
        this.setWebViewClient(this.webViewClient);
        this.setDownloadListener(myDownLoadListener);
        // Below API 17 every public method of a bridge object is callable from page script. From
        // API 17 only annotated methods are exposed, so the bridge is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	addJavascriptInterface(new MJSI(), NSUtil.JAVASCRIPT_BRIDGE);
        }

	}
	public DMWebView(Context context,NSPlus nsp){
		super(context);
		this.setId(NSUtil.generateId());
		this.context=context;
		this.nsp=nsp;
		this.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		this.getSettings().setNavDump(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		this.getSettings().setBuiltInZoomControls(true);
		BrowserSettings s = BrowserSettings.getInstance();
		s.addObserver(this.getSettings()).update(s, null);
        this.setWebChromeClient(this.webChromeClient);
        this.setWebViewClient(this.webViewClient);
        // Unlike the one-argument constructor, this one dereferences nsp here, so nsp must not be
        // null.
        this.setOnCreateContextMenuListener(nsp.wvOnCreateContextMenuListener);
        this.setDownloadListener(myDownLoadListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	addJavascriptInterface(new MJSI(), NSUtil.JAVASCRIPT_BRIDGE);
        }
	}
	/**
	 * Copies the view by saving this view's state to a Bundle and restoring it into a new
	 * DMWebView with a fresh id, not through Object.clone. The new view is given this view's own
	 * client objects, so its callbacks run through the same nsp and context.
	 */
	protected DMWebView clone()throws CloneNotSupportedException{
		Bundle outState = new Bundle();
		this.saveState(outState);
		DMWebView dv=new DMWebView(this.context,nsp);
		dv.setId(NSUtil.generateId());
		dv.restoreState(outState);
		dv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		dv.setWebChromeClient(this.webChromeClient);
		dv.setWebViewClient(this.webViewClient);
		BrowserSettings.getInstance().addObserver(dv.getSettings()).update(BrowserSettings.getInstance(), null);
		dv.setOnCreateContextMenuListener(nsp.wvOnCreateContextMenuListener);
		dv.setDownloadListener(myDownLoadListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			dv.addJavascriptInterface(new MJSI(), NSUtil.JAVASCRIPT_BRIDGE);
		}
		return dv;
	}
}
