package com.jalterex.infinity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.jalterex.infinity.util.NSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

	@Test
	public void startShowsOneTabLoadingTheHomePage() {
		NSPlus nsp = startBrowser();
		assertEquals(1, nsp.getLlContent().getChildCount());
		assertEquals(1, nsp.getLlTabs().getChildCount());
		assertEquals(NSUtil.DEFAULT_URL, shadowOf(nsp.getWebview()).getLastLoadedUrl());
	}
}
