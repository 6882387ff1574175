/*
 * Abstract base activity that only holds references to the browser's views (the WebView, bars,
 * panels, text fields, progress bar and buttons), plus the ID constants for its options and
 * context menus. It creates no views itself: each field stays null until its setter is called, and
 * each getter returns whatever was last stored, with no checks or copying. The bars and panels are
 * plain layouts, so showing or hiding one is left to the code that holds them.
 */
package com.jalterex.infinity;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base Activity holding the web view, tool bars and their controls.
 */
public abstract class NetShark extends Activity {
    
	/**
	 * The tab bar is a RelativeLayout while the main bar and tab list are LinearLayouts, so their
	 * setters take different types.
	 */
	private RelativeLayout llTabBar;
	private LinearLayout llMainBar;
	private LinearLayout llTabs;
    // keyword search box.
    private AutoCompleteTextView etSearchWeb;
    
    //  The UI components.
    private ProgressBar pbFullScreen;

    /**
     * Written only by setBtnSelectedTabSwitch and read only by its getter.
     */
    private Button btnSelectedTabSwitch;
    
    //  buttons for parent
    /**  control page */
    private Button btnCtrlPage;
    /**  control tab */
    private Button btnCtrlTab;
    /**  control mouse pointer */
    private Button btnCtrlPointer;
    /**  user of NetShark */
    private Button btnCtrlUser;
    
    /**  go back */
    private Button btnGoBack;
    /**  go forward */
    private Button btnGoForward;
    /**  go stop */
    private Button btnGoStop;
    /**  go reload */
    private Button btnGoReload;
    /**  go home */
    private Button btnGoHome;
    /**  go add bookmark */
    private Button btnGoAddBookmark;
    
    //  buttons for listener
    /**  new tab */
    private Button btnTabNew;
    /**  close tab */
    private Button btnTabClose;
    /**  duplicate tab */
    private Button btnTabDuplicate;
    /**  go to url */
    private Button btnTabGo;
    /**  find in page */
    private Button btnTabFind;
    
    //  buttons for pointer control
    /**  pointer text select */
    private Button btnPntText;
    
    //  buttons for page control
    /**  translate text */
    private Button btnTransText;
    /**  translate page */
    private Button btnTransPage;
    
    //  buttons for main control
    /**  close button in url search */
    private Button btnCloseUrl;
    /**  close button in find in page */
    private Button btnCloseFind;
    /**  switch main bar and URL search */
    private Button btnSearch;
    /**  go to web page */
    private Button btnGo;
    
	// find
    /** find next */
    private Button btnFindNext;
	/** find previous */
    private Button btnFindPrevious;

    /** url search View. */
	private EditText etUrlSearch;
    /** find in page */
	private EditText etFind;

    /**
     * The find-in-page and URL-search panels are separate layouts; per the btnSearch comment, the
     * URL panel takes turns with the main bar.
     */
    private LinearLayout llContent;
	private LinearLayout llFindInPage;
	private LinearLayout llUrlSearch;
	/** number of find in page matches */
	private TextView tvNumberOfMatches;
    /**
     * Reachable only through setWebview and getWebview.
     */
    private WebView webview;
    
    /** search in tab name list */
    private Button btnTabSearch;

    // // options menu.
    public static final int MENU_GROUP1 = 1;
    /**
     * Group numbers and item IDs reuse small values: MENU_GROUP2 and MENU_BOOKMARKS_ID are both 2,
     * and MENU_GROUP1 equals GROUP_BACK_FORWARD, so each value must be read in its own role.
     */
    public static final int MENU_GROUP2 = 2;

    /**
     * Options item IDs take the values 2 to 8, each used once.
     */
    public static final int MENU_HISTORY_ID = 3;
    public static final int MENU_BOOKMARKS_ID = 2;
    
    public static final int MENU_FEEDS_ID = 4;
    public static final int MENU_DOWNLOADS_ID = 5;
    
    public static final int MENU_SETTINGS_ID = 6;
	public static final int MENU_EXIT_ID = 7;
    
	public static final int MENU_FULLSCREEN_ID = 8;
	public static final int GROUP_BACK_FORWARD = 1;
	public static final String homeURL = "home:/";
	public static final String KEY_HOME = "NetSharkHome";
 
    /**
     * MP3 actions sit at 20 and 21, full-screen modes at 50 to 52, and home plus tab actions at
     * 100 to 108, so these ranges never meet.
     */
    public static final int ID_PLAY_MP3 = 20;
    public static final int ID_SAVE_MP3 = 21;
    public static final int ID_FULL_TAB = 50;
    public static final int ID_FULL_MAIN = 51;
    public static final int ID_FULL_NORMAL = 52;
    public static final int ID_HOME = 100;
	public static final int ID_TAB_CLOSE = 101;
	public static final int ID_TAB_NEW = 102;
	public static final int ID_TAB_DUPLICATE = 103;
	public static final int ID_TAB_GO_TO_URL = 104;
	public static final int ID_TAB_FIND_IN_PAGE = 105;
	public static final int ID_TAB_CLEAR_CACHE = 106;
	public static final int ID_TAB_PAGE_INFO = 107;
	public static final int ID_TAB_SHARE_LINK = 108;


	/**
	 * Context Menu IDs for different types of long press items
	 */

	// Link ID's
	public static final int ID_COPY_LINK = 1;
	/**
	 * Context-menu IDs run 0 to 13 and repeat values used above, for example ID_OPEN_LINK and
	 * MENU_BOOKMARKS_ID are both 2, so they are unique only within a context menu.
	 */
	public static final int ID_OPEN_LINK = 2;
	public static final int ID_OPEN_LINK_IN_NEW_TAB = 3;
	public static final int ID_BOOKMARK_LINK = 4;
	
	// Image ID's
	public static final int ID_COPY_PICTURE = 5;
	public static final int ID_SEND_PICTURE = 6;
	public static final int ID_SAVE_PICTURE = 7;
	// copy number
	public static final int ID_COPY_NUMBER  = 8;
	// make a call
	public static final int ID_MAKE_A_CALL  = 9;
		
	// Text ID's
	public static final int ID_COPY_ADDRESS = 10;
	// open in maps
	public static final int ID_OPEN_MAPS = 11;
	// copy E-mail
	public static final int ID_COPY_EMAIL = 12; 
    // write to E-mail
	public static final int ID_WRITE_EMAIL_TO = 13;
	
	/**
	 * 0 is the one value no other context-menu ID uses.
	 */
	public static final int ID_SELECT     = 0;	

    /**  Max len of textview. */
	public static final int MAX_TEXTVIEW_LEN = 80;

    /**  Hold time of the Hold Menu. */
	public static final int DEF_HOLD_MENU = 50;
    /**  Hold time of the Hold Back. */
	public static final int DEF_HOLD_BACK = 151;
	
	
    /**  subscribe feed. */
	private Button btnSubscribeFeed;
	/**  speak */
	private Button btnSpeak;

	/**
	 * Null until setWebview has run, so callers must set the view first.
	 */
	public WebView getWebview() {
		return webview;
	}




	/**
	 * Replaces the reference only; the previous WebView is not stopped or detached here.
	 */
	public void setWebview(WebView webview) {
		this.webview = webview;
	}

	/**
	 * The tab bar pair; the getter returns the same RelativeLayout instance that was stored.
	 */
	public RelativeLayout getLlTabBar(){
		return llTabBar;
	}

	public void setLlTabBar(RelativeLayout llTabBar){
		this.llTabBar = llTabBar;
	}



	/**
	 * The URL-search panel pair; nothing here shows or hides the panel.
	 */
	public LinearLayout getLlUrlSearch() {
		return llUrlSearch;
	}




	public void setLlUrlSearch(LinearLayout llUrlSearch) {
		this.llUrlSearch = llUrlSearch;
	}




	/**
	 * The find-in-page panel, used with etFind, the find buttons and tvNumberOfMatches.
	 */
	public LinearLayout getLlFindInPage() {
		return llFindInPage;
	}




	public void setLlFindInPage(LinearLayout llFindInPage) {
		this.llFindInPage = llFindInPage;
	}




	public LinearLayout getLlMainBar() {
		return llMainBar;
	}




	public void setLlMainBar(LinearLayout llMainBar) {
		this.llMainBar = llMainBar;
	}




	public Button getBtnSelectedTabSwitch() {
		return btnSelectedTabSwitch;
	}




	public void setBtnSelectedTabSwitch(Button btnSelectedTabSwitch) {
		this.btnSelectedTabSwitch = btnSelectedTabSwitch;
	}




	/**
	 * The four control buttons (page, tab, pointer, user) each get a plain pair; no listeners are
	 * attached in this class.
	 */
	public Button getBtnCtrlPage() {
		return btnCtrlPage;
	}




	public void setBtnCtrlPage(Button btnCtrlPage) {
		this.btnCtrlPage = btnCtrlPage;
	}




	public Button getBtnCtrlTab() {
		return btnCtrlTab;
	}




	public void setBtnCtrlTab(Button btnCtrlTab) {
		this.btnCtrlTab = btnCtrlTab;
	}




	public Button getBtnCtrlPointer() {
		return btnCtrlPointer;
	}




	public void setBtnCtrlPointer(Button btnCtrlPointer) {
		this.btnCtrlPointer = btnCtrlPointer;
	}




	public Button getBtnCtrlUser() {
		return btnCtrlUser;
	}




	public void setBtnCtrlUser(Button btnCtrlUser) {
		this.btnCtrlUser = btnCtrlUser;
	}




	/**
	 * Navigation buttons: back, forward, stop, reload, home and add bookmark follow the same
	 * store-and-return pattern.
	 */
	public Button getBtnGoBack() {
		return btnGoBack;
	}




	public void setBtnGoBack(Button btnGoBack) {
		this.btnGoBack = btnGoBack;
	}




	public Button getBtnGoForward() {
		return btnGoForward;
	}




	public void setBtnGoForward(Button btnGoForward) {
		this.btnGoForward = btnGoForward;
	}




	public Button getBtnGoStop() {
		return btnGoStop;
	}




	public void setBtnGoStop(Button btnGoStop) {
		this.btnGoStop = btnGoStop;
	}




	public Button getBtnGoReload() {
		return btnGoReload;
	}




	public void setBtnGoReload(Button btnGoReload) {
		this.btnGoReload = btnGoReload;
	}




	public Button getBtnGoHome() {
		return btnGoHome;
	}




	public void setBtnGoHome(Button btnGoHome) {
		this.btnGoHome = btnGoHome;
	}




	public Button getBtnGoAddBookmark() {
		return btnGoAddBookmark;
	}




	public void setBtnGoAddBookmark(Button btnGoAddBookmark) {
		this.btnGoAddBookmark = btnGoAddBookmark;
	}




	/**
	 * Tab action buttons for new, close, duplicate, go and find.
	 */
	public Button getBtnTabNew() {
		return btnTabNew;
	}




	public void setBtnTabNew(Button btnTabNew) {
		this.btnTabNew = btnTabNew;
	}




	public Button getBtnTabClose() {
		return btnTabClose;
	}




	public void setBtnTabClose(Button btnTabClose) {
		this.btnTabClose = btnTabClose;
	}




	public Button getBtnTabDuplicate() {
		return btnTabDuplicate;
	}




	public void setBtnTabDuplicate(Button btnTabDuplicate) {
		this.btnTabDuplicate = btnTabDuplicate;
	}




	public Button getBtnTabGo() {
		return btnTabGo;
	}




	public void setBtnTabGo(Button btnTabGo) {
		this.btnTabGo = btnTabGo;
	}




	public Button getBtnTabFind() {
		return btnTabFind;
	}




	public void setBtnTabFind(Button btnTabFind) {
		this.btnTabFind = btnTabFind;
	}




	/**
	 * The pointer text-select button, the only pointer control held here.
	 */
	public Button getBtnPntText() {
		return btnPntText;
	}




	public void setBtnPntText(Button btnPntText) {
		this.btnPntText = btnPntText;
	}




	/**
	 * Translation buttons for selected text and whole page.
	 */
	public Button getBtnTransText() {
		return btnTransText;
	}




	public void setBtnTransText(Button btnTransText) {
		this.btnTransText = btnTransText;
	}




	public Button getBtnTransPage() {
		return btnTransPage;
	}




	public void setBtnTransPage(Button btnTransPage) {
		this.btnTransPage = btnTransPage;
	}




	/**
	 * The two close buttons belong to the URL-search and find panels.
	 */
	public Button getBtnCloseUrl() {
		return btnCloseUrl;
	}




	public void setBtnCloseUrl(Button btnCloseUrl) {
		this.btnCloseUrl = btnCloseUrl;
	}




	public Button getBtnCloseFind() {
		return btnCloseFind;
	}




	public void setBtnCloseFind(Button btnCloseFind) {
		this.btnCloseFind = btnCloseFind;
	}




	/**
	 * Swaps the main bar with URL search, according to the field comment.
	 */
	public Button getBtnSearch() {
		return btnSearch;
	}




	public void setBtnSearch(Button btnSearch) {
		this.btnSearch = btnSearch;
	}




	public Button getBtnGo() {
		return btnGo;
	}




	public void setBtnGo(Button btnGo) {
		this.btnGo = btnGo;
	}




	/**
	 * Find next and previous act together with etFind and tvNumberOfMatches.
	 */
	public Button getBtnFindNext() {
		return btnFindNext;
	}




	public void setBtnFindNext(Button btnFindNext) {
		this.btnFindNext = btnFindNext;
	}




	public Button getBtnFindPrevious() {
		return btnFindPrevious;
	}




	public void setBtnFindPrevious(Button btnFindPrevious) {
		this.btnFindPrevious = btnFindPrevious;
	}




	/**
	 * Text field inside the URL-search panel.
	 */
	public EditText getEtUrlSearch() {
		return etUrlSearch;
	}




	public void setEtUrlSearch(EditText etUrlSearch) {
		this.etUrlSearch = etUrlSearch;
	}




	/**
	 * Text field inside the find-in-page panel.
	 */
	public EditText getEtFind() {
		return etFind;
	}




	public void setEtFind(EditText etFind) {
		this.etFind = etFind;
	}




	public LinearLayout getLlTabs() {
		return llTabs;
	}




	public void setLlTabs(LinearLayout llTabs) {
		this.llTabs = llTabs;
	}




	public LinearLayout getLlContent() {
		return llContent;
	}




	public void setLlContent(LinearLayout llContent) {
		this.llContent = llContent;
	}




	/**
	 * Shows the number of find-in-page matches; this class never writes text to it.
	 */
	public TextView getTvNumberOfMatches() {
		return tvNumberOfMatches;
	}




	public void setTvNumberOfMatches(TextView tvNumberOfMatches) {
		this.tvNumberOfMatches = tvNumberOfMatches;
	}




	public Button getBtnTabSearch() {
		return btnTabSearch;
	}




	public void setBtnTabSearch(Button btnTabSearch) {
		this.btnTabSearch = btnTabSearch;
	}




	/**
	 * Typed as AutoCompleteTextView, so callers must pass that class or a subclass, not a plain
	 * EditText.
	 */
	public AutoCompleteTextView getEtSearchWeb() {
		return etSearchWeb;
	}




	public void setEtSearchWeb(AutoCompleteTextView etSearchWeb) {
		this.etSearchWeb = etSearchWeb;
	}




	/**
	 * This setter comes before its getter, unlike the other pairs; behaviour is the same.
	 */
	public void setBtnSubscribeFeed(Button btnSubscribeFeed) {
		this.btnSubscribeFeed = btnSubscribeFeed;
	}




	public Button getBtnSubscribeFeed() {
		return btnSubscribeFeed;
	}




	public Button getBtnSpeak() {
		return btnSpeak;
	}




	public void setBtnSpeak(Button btnSpeak) {
		this.btnSpeak = btnSpeak;
	}

	/**
	 * The full-screen progress bar; visibility is left to whoever holds it.
	 */
	public void setPbFullScreen(ProgressBar pbFullScreen) {
		this.pbFullScreen = pbFullScreen;
	}

	public ProgressBar getPbFullScreen() {
		return pbFullScreen;
	}

}
