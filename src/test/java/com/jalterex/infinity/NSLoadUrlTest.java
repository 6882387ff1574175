/*
 * Exercises how NSLoadUrl routes a requested URL, and the URL helpers it relies on. route loads a
 * URL into the current tab and returns the next intent the browser started. A null result in the
 * page and feed cases shows the URL stayed in the browser, while other URLs are handed off to a
 * player, the mail app or the download screen. Served pages carry chosen content types, so each
 * branch of the MIME probe can be checked. WebAddress and NSUtil.guessFileName are called
 * directly.
 */
package com.jalterex.infinity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.jalterex.infinity.bookmark.WebAddress;
import com.jalterex.infinity.download.view.StartDownload;
import com.jalterex.infinity.media.DMGenericVideo;
import com.jalterex.infinity.media.DMYouTubeVideo;
import com.jalterex.infinity.util.NSUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NSLoadUrlTest extends TestSupport {

	/**
	 * Loads into the current tab and returns whatever intent that started; assertNull on the
	 * result means the URL stayed in the browser.
	 */
	private Intent route(NSPlus nsp, String url) {
		NSLoadUrl.loadUrl(nsp, url, nsp.getWebview());
		return nextStarted(nsp);
	}

	@Test
	public void youTubeLinksReachTheYouTubePlayer() {
		NSPlus nsp = startBrowser();
		Intent it = route(nsp, "vnd.youtube:Ab3_dEfGh1j?x=1");
		assertEquals(DMYouTubeVideo.class.getName(), it.getComponent().getClassName());
		assertEquals("ytv://Ab3_dEfGh1j", it.getDataString());
		assertEquals("ytv://abc", route(nsp, "vnd.youtube:abc").getDataString());

		// In the /v/ form the id ends at the first &, so Zyx987&hl=en gives Zyx987.
		it = route(nsp, "http://www.youtube.com/v/Zyx987&hl=en");
		assertEquals(DMYouTubeVideo.class.getName(), it.getComponent().getClassName());
		assertEquals("ytv://Zyx987", it.getDataString());

		// the player hands the id to the YouTube app
		DMYouTubeVideo player = start(DMYouTubeVideo.class, it);
		assertEquals("vnd.youtube:Zyx987", nextStarted(player).getDataString());
		assertTrue(player.isFinishing());
	}

	@Test
	public void tappedEmailAddressGoesToTheMailApp() {
		NSPlus nsp = startBrowser();
		// An email hit-test result takes precedence over the URL being loaded: the mail app gets
		// the address in EXTRA_EMAIL.
		shadowOf(nsp.getWebview()).setHitTestResult(
				ShadowWebView.createHitTestResult(WebView.HitTestResult.EMAIL_TYPE, "ann@mail.example"));
		Intent it = route(nsp, "http://mail.example/");
		assertEquals(Intent.ACTION_SEND, it.getAction());
		assertArrayEquals(new String[] { "ann@mail.example" }, it.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void guessedFileNamesKeepEveryPartAndAFolderGetsOne() {
		// Registers gz with the shadow MIME map so application/gzip maps back to that extension.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("gz", "application/gzip");
		Map<String, String> mime = new HashMap<String, String>();
		mime.put(NSUtil.KEY_MIMETYPE, "application/gzip");
		// Every dotted part of the last segment is kept, not only the final extension.
		assertEquals("backup.2026.tar.gz", NSUtil.guessFileName("http://h.example/backup.2026.tar.gz", null, mime));
		mime.put(NSUtil.KEY_MIMETYPE, "text/html");
		// A URL ending in / has no file name, so the name becomes downloadfile plus the extension
		// of the MIME type.
		assertEquals("downloadfile.html", NSUtil.guessFileName("http://h.example/files/", null, mime));
	}

	@Test
	public void mimeTypeProbeRoutesDownloadsPagesFeedsAndVideo() {
		NSPlus nsp = startBrowser();
		WebView wv = nsp.getWebview();
		String zip = serve("/get/archive", "application/zip", "PK");
		// A type that is not a page hands the URL to StartDownload.
		Intent it = route(nsp, zip);
		assertEquals(StartDownload.class.getName(), it.getComponent().getClassName());
		assertEquals(zip, it.getStringExtra("download_url_key"));

		String page = serve("/page", "text/html; charset=UTF-8", "<html></html>");
		// text/html with a charset parameter still counts as a page and loads in place.
		assertNull(route(nsp, page));
		assertEquals(page, shadowOf(wv).getLastLoadedUrl());

		String feed = serve("/news", "application/rss+xml", "<rss/>");
		assertNull(route(nsp, feed));
		// An RSS type loads rss_view.jsp with the feed URL form-encoded in its url parameter.
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("rss_view.jsp?url=" + java.net.URLEncoder.encode(feed)));

		String video = serve("/clip", "video/3gpp", "");
		// Video types go to DMGenericVideo with the URL as data.
		it = route(nsp, video);
		assertEquals(DMGenericVideo.class.getName(), it.getComponent().getClassName());
		assertEquals(video, it.getDataString());
	}

	@Test
	public void unreachableSiteLoadsNothing() {
		NSPlus nsp = startBrowser();
		// Stops the test server so the probe gets no answer.
		server.stop(0);
		String before = shadowOf(nsp.getWebview()).getLastLoadedUrl();
		// With no response, nothing new is loaded and a toast says so.
		assertNull(route(nsp, url("/gone")));
		assertEquals(before, shadowOf(nsp.getWebview()).getLastLoadedUrl());
		assertEquals(nsp.getString(R.string.no_response_from_website), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webAddressSplitsUrlsAndNeverThrows() {
		// The user part is dropped, the host keeps its case, and the fragment is left out of the
		// path.
		WebAddress wa = new WebAddress("https://user@Host.example:8443/a/b?q=1#frag");
		assertEquals("https", wa.mScheme);
		assertEquals("Host.example", wa.mHost);
		assertEquals(8443, wa.mPort);
		assertEquals("/a/b?q=1", wa.mPath);
		// Without //, everything before the colon ends up in mHost.
		assertEquals("vnd.youtube", new WebAddress("vnd.youtube:abc").mHost);
		wa = new WebAddress("http://host.example");
		// A missing port and path default to 80 and /.
		assertEquals(80, wa.mPort);
		assertEquals("/", wa.mPath);
		// Malformed inputs, including an out-of-range port, must not throw; only the constructor's
		// return is checked.
		for (String odd : new String[] { "", ":::", "http://h:99999999999/x", "//", "?#" }) {
			new WebAddress(odd);
		}
	}
}
