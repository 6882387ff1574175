/*
 * Shows one feed story (its title, shortened link, publication date and HTML content in a WebView)
 * with buttons to move to other stories of the same channel. onCreate reads the story from intent
 * extras, and handleActions fills the views and attaches every handler. The fields _index, _key,
 * _title, _link and _content describe the story currently shown, and each navigation handler
 * replaces them together. Previous, Next and Next unread reload the channel's TreeMap of items
 * from its file, pick a story by its position in the map's ascending key order, mark that story
 * read and save the map back. The back key first returns a WebView that has followed links to the
 * stored story content, and only then closes the activity.
 */
package com.jalterex.infinity.feed.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalterex.infinity.R;
import com.jalterex.infinity.bookmark.AddBookmarkPage;
import com.jalterex.infinity.feed.FeedUtil;
import com.jalterex.infinity.feed.model.RssItem;
import com.jalterex.infinity.util.NSUtil;

import java.util.Date;
import java.util.TreeMap;

public class Story extends Activity {

  private TextView   tvStoryTitle;
  private TextView   tvStoryLink;
  private TextView   tvStoryDate;
  private WebView    wvStory;

  /**
   * Channel whose items file the navigation handlers load; it is appended to
   * FeedUtil.ITEMS_FILE_NAME to form the file name.
   */
  private String     _channel_guid;
  private String     _key;
  /**
   * Position of the shown story among the channel's item keys in ascending order; it is -1 when
   * the intent carries no index extra.
   */
  private int        _index;
  private String     _title;
  private String     _link;
  private Date       _date;
  /**
   * HTML body of the shown story, kept so the back key can reload it after the WebView has
   * followed a link.
   */
  private String     _content;

  private Button     btnNext;
  private Button     btnPrevious;
  private Button     btnNextUnread;
  private Button     btnShare;
  private Button     btnBookmark;
  private Button     btnMarkUnread;

  private LinearLayout  LLStoryTitle;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must be requested before setContentView; it enables the title-bar progress that
    // onProgressChanged drives.
    requestWindowFeature(Window.FEATURE_PROGRESS);
    this.setContentView(R.layout.feed_story);

    Intent intent        = getIntent();
    this._channel_guid   = intent.getStringExtra(FeedUtil.CHANNEL_GUID_KEY);
    this._key            = intent.getStringExtra(FeedUtil.STORY_KEY);
    this._index          = intent.getIntExtra(FeedUtil.STORY_INDEX, -1);
    this._title          = intent.getStringExtra(FeedUtil.STORY_TITLE_KEY);
    this._link           = intent.getStringExtra(FeedUtil.STORY_URL_KEY);
    // The date arrives as a Serializable extra and is cast back to Date.
    this._date           = (Date)intent.getSerializableExtra(FeedUtil.STORY_DATE_KEY);
    this._content        = intent.getStringExtra(FeedUtil.STORY_CONTENT_KEY);

    // buildGui must run first, because handleActions uses the views it looks up.
    buildGui();
    handleActions();
  }

  private void buildGui(){
    // Looks up every view in the feed_story layout once; the getters used later return these
    // references.
    setLLStoryTitle((LinearLayout)findViewById(R.id.LLStoryTitle));
    setTvStoryTitle((TextView)findViewById(R.id.TVStoryTitle));
    setTvStoryLink((TextView)findViewById(R.id.TVStoryLink));
    setTvStoryDate((TextView)findViewById(R.id.TVStoryDate));
    setWvStory((WebView)findViewById(R.id.WVStory));
    setBtnBookmark((Button)findViewById(R.id.BtnBookmark));
    setBtnNext((Button)findViewById(R.id.BtnNext));
    setBtnPrevious((Button)findViewById(R.id.BtnPrevious));
    setBtnNextUnread((Button)findViewById(R.id.BtnNextUnread));
    setBtnShare((Button)findViewById(R.id.BtnShare));
    setBtnMarkUnread((Button)findViewById(R.id.BtnMarkUnread));

  }

  private void handleActions(){
    getTvStoryTitle().setText(_title);
    // Links longer than 47 characters show only their first 45 plus an ellipsis, so a 60-character
    // link shows 48 characters while a 47-character link shows whole.
    if ( _link != null && _link.length() > 47 )
      getTvStoryLink().setText(_link.substring(0,45)+"...");
    else
      getTvStoryLink().setText(_link);
    getTvStoryDate().setText(_date.toGMTString());
    getWvStory().getSettings().setJavaScriptEnabled(true);

    getWvStory().setWebViewClient(new WebViewClient(){

      // Loads every clicked link inside this WebView and returns true, so no other app is launched
      // for it.
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        getWvStory().loadUrl(url);
        return true;
      }

      public void onPageFinished(WebView view, String url) { } });

    getWvStory().setWebChromeClient(new WebChromeClient(){

      public void onProgressChanged(WebView view, int progress) {
        // WebView reports progress from 0 to 100 while the window progress bar runs from 0 to
        // 10000, so 50 percent becomes 5000.
        setProgress(progress * 100);
      }});

    // Using _link as the base URL lets relative links and images in the content resolve against
    // the story's page.
    getWvStory().loadDataWithBaseURL(_link, _content, "text/html", "UTF-8", null);

    /* events over the buttons */
    getBtnBookmark().setOnClickListener(new View.OnClickListener(){
      public void onClick(View v) {
        Intent intent = new Intent(Story.this, AddBookmarkPage.class);
        // Falls back to the link as the title when none was given; this also overwrites _title for
        // the rest of the activity.
        if ( _title==null )
          _title = _link;
        intent.putExtra("title", _title);
        intent.putExtra("url", _link);
        startActivityForResult(intent, NSUtil.REQUEST_BOOKMARKS_SAVE);
      }

    });
    getBtnMarkUnread().setOnClickListener(new View.OnClickListener(){
      public void onClick(View v) {
        // The indeterminate dialog covers the screen until the background thread has made the call
        // and dismisses it.
        final ProgressDialog pd =
          ProgressDialog.show(Story.this, null, getString(R.string.feed_delete), true);
        new Thread() {
          public void run() {
            // Passes false for the current channel and key, the opposite of the true passed when
            // the story is opened.
            FeedUtil.markThisStory(_channel_guid, _key, false);
            pd.dismiss();
          }
        }.start();
      }
    });
    getBtnShare().setOnClickListener(new View.OnClickListener(){
      public void onClick(View v){
        // SENDTO with a bare mailto: URI limits the choice to email apps; the subject is fixed and
        // the body holds only the link.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "You may be interested in the following article");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,    _link);
        emailIntent.setData(Uri.parse("mailto:"));
        startActivity(emailIntent);
      }
    });
    getBtnNext().setOnClickListener(new View.OnClickListener(){
      public void onClick(View v){
        String channel_file = FeedUtil.ITEMS_FILE_NAME + _channel_guid;
        // Reloads the items from file on every click, so the read flags saved by other clicks are
        // seen.
        TreeMap<String, RssItem> mRssItems = FeedUtil.getChannelItems(channel_file);
        if ( mRssItems == null )
          return;
        String[] keys =
          mRssItems.keySet().toArray(new String[mRssItems.size()]);
        int size = keys.length;
        // On the last story (index size-1) only a toast is shown; otherwise, with five items and
        // _index 2, the story under keys[3] is shown.
        if ( _index == (size-1) ){
          Toast.makeText(
            Story.this, R.string.feed_no_story, Toast.LENGTH_LONG).show();
        } else {
          String nextKey = keys[_index+1];
          RssItem ri = mRssItems.get(nextKey);
          getTvStoryTitle().setText(ri.getTitle());
          String _nlink = ri.getLink();
          if ( _nlink != null && _nlink.length() > 47 )
            getTvStoryLink().setText(_nlink.substring(0,45)+"...");
          else
            getTvStoryLink().setText(_nlink);
          getTvStoryDate().setText(ri.getPubDate().toGMTString());
          // Marks the new story read in the map and writes the whole map back to its file.
          ri.setRead(true);
          mRssItems.put(nextKey, ri);
          NSUtil.saveObject(mRssItems, channel_file);
          // All story fields change together, so later clicks, bookmarking, sharing and the back
          // key act on the new story.
          _index = _index + 1;
          _key = nextKey;
          _title = ri.getTitle();
          _link = _nlink;
          _content = ri.getContent();
          getWvStory().loadDataWithBaseURL(_nlink, ri.getContent(), "text/html", "UTF-8", null);
        }
      }
    });
    getBtnPrevious().setOnClickListener(new View.OnClickListener(){
      public void onClick(View v){
        String channel_file = FeedUtil.ITEMS_FILE_NAME + _channel_guid;
        TreeMap<String, RssItem> mRssItems = FeedUtil.getChannelItems(channel_file);
        if ( mRssItems == null )
          return;
        String[] keys =
          mRssItems.keySet().toArray(new String[mRssItems.size()]);
        // At index 0 there is no earlier story; otherwise the key one position lower is shown,
        // mirroring the Next handler.
        if ( _index == 0 ){
          Toast.makeText(
            Story.this, R.string.feed_no_story, Toast.LENGTH_LONG).show();
        } else {
          String nextKey = keys[_index-1];
          RssItem ri = mRssItems.get(nextKey);
          getTvStoryTitle().setText(ri.getTitle());
          String _nlink = ri.getLink();
          if ( _nlink != null && _nlink.length() > 47 )
            getTvStoryLink().setText(_nlink.substring(0,45)+"...");
          else
            getTvStoryLink().setText(_nlink);
          getTvStoryDate().setText(ri.getPubDate().toGMTString());
          ri.setRead(true);
          mRssItems.put(nextKey, ri);
          NSUtil.saveObject(mRssItems, channel_file);
          _index = _index - 1;
          _key = nextKey;
          _title = ri.getTitle();
          _link = _nlink;
          _content = ri.getContent();
          getWvStory().loadDataWithBaseURL(_nlink, ri.getContent(), "text/html", "UTF-8", null);
        }
      }
    });
    getBtnNextUnread().setOnClickListener(new View.OnClickListener(){
      public void onClick(View v){
        String channel_file = FeedUtil.ITEMS_FILE_NAME + _channel_guid;
        TreeMap<String, RssItem> mRssItems = FeedUtil.getChannelItems(channel_file);
        if ( mRssItems == null )
          return;
        String[] keys =
          mRssItems.keySet().toArray(new String[mRssItems.size()]);
        int size = keys.length;
        // The scan is skipped when the current story is already the last one.
        if ( _index == (size-1) ){
          Toast.makeText(
            Story.this, R.string.feed_no_story, Toast.LENGTH_LONG).show();
        } else {
          boolean found = false;
          // Scans forward from the position after the current one and stops at the first item
          // whose isRead is false; with _index 1 and items 2 and 3 already read, item 4 is chosen
          // if it is unread.
          for ( int i=(_index+1); i<size; i++ ){
            String nextKey = keys[i];
            RssItem ri = mRssItems.get(nextKey);
            if ( !ri.isRead() ){
              getTvStoryTitle().setText(ri.getTitle());
              String _nlink = ri.getLink();
              if ( _nlink != null && _nlink.length() > 47 )
                getTvStoryLink().setText(_nlink.substring(0,45)+"...");
              else
                getTvStoryLink().setText(_nlink);
              getTvStoryDate().setText(ri.getPubDate().toGMTString());
              ri.setRead(true);
              mRssItems.put(nextKey, ri);
              NSUtil.saveObject(mRssItems, channel_file);
              _index = i;
              _key = nextKey;
              _title = ri.getTitle();
              _link = _nlink;
              _content = ri.getContent();
              getWvStory().loadDataWithBaseURL(_nlink, ri.getContent(), "text/html", "UTF-8", null);
              found = true;
              break;
            }
          }
          // Reached when every later item is already read.
          if ( !found ){
            Toast.makeText(Story.this,
              R.string.feed_no_unread_story, Toast.LENGTH_LONG).show();
          }
        }
      }
    });

    getLLStoryTitle().setOnClickListener(new View.OnClickListener(){
      public void onClick(View v){
        // Clicking the title row opens the full article page in the WebView, unless the link is
        // null or only whitespace.
        if ( _link != null && _link.trim().length() > 0 ){
          getWvStory().loadUrl(_link);
        }
      }
      });

    // Marks the opened story read by passing true; the navigation handlers instead set the read
    // flag and save the map themselves.
    FeedUtil.markThisStory(_channel_guid, _key, true);
  }

  /**
   * The back key is always consumed here by returning true, so the default back handling never
   * runs for it.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ( keyCode == KeyEvent.KEYCODE_BACK ){

      // check if the link has been clicked
      String url = this.getWvStory().getUrl();
      // A URL under the feed provider's items path closes the activity after clearing the WebView
      // cache.
      if ( url != null &&
        url.startsWith("content://com.jalterex.infinity.feed.FeedProvider/items") ){
        this.getWvStory().clearCache(true);
        finish();
      } else if ( getWvStory().canGoBack() ) {
        // When the WebView has followed links, its history is cleared and the stored story is
        // reloaded, so one back press returns to the story instead of stepping back through pages.
        getWvStory().clearHistory();
        getWvStory().loadDataWithBaseURL(_link, _content, "text/html", "UTF-8", null);
      } else {
        // Nothing to go back to, so the cache is cleared and the activity closes.
        this.getWvStory().clearCache(true);
        this.finish();
      }
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  public void finish() {
    // Every close, by the back key or otherwise, reports RESULT_OK to the caller.
    setResult(RESULT_OK);
    super.finish();
  }

  public TextView getTvStoryTitle() {
    return tvStoryTitle;
  }

  public void setTvStoryTitle(TextView tvStoryTitle) {
    this.tvStoryTitle = tvStoryTitle;
  }
  public void setTvStoryLink(TextView tvStoryLink) {
    this.tvStoryLink = tvStoryLink;
  }

  public TextView getTvStoryLink() {
    return tvStoryLink;
  }

  public void setTvStoryDate(TextView tvStoryDate) {
    this.tvStoryDate = tvStoryDate;
  }

  public TextView getTvStoryDate() {
    return tvStoryDate;
  }

  public void setWvStory(WebView wvStory) {
    this.wvStory = wvStory;
  }

  public WebView getWvStory() {
    return wvStory;
  }

  public Button getBtnNext() {
    return btnNext;
  }

  public void setBtnNext(Button btnNext) {
    this.btnNext = btnNext;
  }

  public Button getBtnPrevious() {
    return btnPrevious;
  }

  public void setBtnPrevious(Button btnPrevious) {
    this.btnPrevious = btnPrevious;
  }

  public Button getBtnNextUnread() {
    return btnNextUnread;
  }

  public void setBtnNextUnread(Button btnNextUnread) {
    this.btnNextUnread = btnNextUnread;
  }

  public Button getBtnShare() {
    return btnShare;
  }

  public void setBtnShare(Button btnShare) {
    this.btnShare = btnShare;
  }

  public Button getBtnBookmark() {
    return btnBookmark;
  }

  public void setBtnBookmark(Button btnBookmark) {
    this.btnBookmark = btnBookmark;
  }

  public Button getBtnMarkUnread() {
    return btnMarkUnread;
  }

  public void setBtnMarkUnread(Button btnMarkUnread) {
    this.btnMarkUnread = btnMarkUnread;
  }

  public void setLLStoryTitle(LinearLayout lLStoryTitle) {
    LLStoryTitle = lLStoryTitle;
  }

  public LinearLayout getLLStoryTitle() {
    return LLStoryTitle;
  }
}
