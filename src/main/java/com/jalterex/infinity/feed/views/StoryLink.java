/*
 * Opens the page whose address is the launching intent's data URI in a WebView with JavaScript
 * enabled.
 */
package com.jalterex.infinity.feed.views;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalterex.infinity.R;

public class StoryLink extends Activity {

  private WebView   wvStory;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.feed_storylink);

    buildGui();
    handleActions();
  }

  private void buildGui(){
    setWvStory((WebView)findViewById(R.id.WVStory));
  }

  private void handleActions(){
    getWvStory().getSettings().setJavaScriptEnabled(true);

    getWvStory().setWebViewClient(new WebViewClient(){

      // Keeps followed links inside this WebView instead of handing them to another app.
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        getWvStory().loadUrl(url);
        return true;
      }
    });
    // getDataString returns the intent's data URI as text, which is loaded directly.
    this.getWvStory().loadUrl(getIntent().getDataString());
  }

  public void setWvStory(WebView wvStory) {
    this.wvStory = wvStory;
  }

  public WebView getWvStory() {
    return wvStory;
  }
}
