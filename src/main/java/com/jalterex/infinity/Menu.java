/*
 * An Activity that serves as the browser's menu screen. Each button click, the long-press choices
 * on the Full button and the Menu key all end in callbackAndFinish, which returns an int code in
 * the result Intent and closes the screen. onCreate inflates the layout, looks up the buttons,
 * then registers this Activity as every button's click listener. The caller reads the code under
 * NSUtil.RESULT_MENU.
 */
package com.jalterex.infinity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.jalterex.infinity.util.NSUtil;

/**
 * Acts as the click listener for its own buttons, which is why handleActions can pass this.
 */
public class Menu extends Activity implements View.OnClickListener{
	/**
	 * Filled from the layout in createGui; onClick identifies the tapped button by comparing
	 * references to these fields.
	 */
	private Button btnBookmarks;
    private Button btnRestore;
    private Button btnDownloads;
    private Button btnFeeds;
    private Button btnFull;
    private Button btnSettings;
    private Button btnExit;
    private Button btnGo;
    private Button btnSearch;
    private Button btnFind;
    private Button btnComment;
    private Button btnHelp;
    private Button btnTrans;
    private Button btnTransPage;
    private Button btnSpeak;
    private Button btnSelect;
    
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before setContentView, which otherwise throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu);
        // createGui must run before handleActions, which dereferences the buttons it stores.
        createGui();
        handleActions();
	}
	private void createGui(){
        setBtnSelect((Button)this.findViewById(R.id.BtnMenuSelect));
        setBtnSpeak((Button)this.findViewById(R.id.BtnMenuSpeak));
        setBtnTrans((Button)this.findViewById(R.id.BtnMenuTrans));
        setBtnTransPage((Button)this.findViewById(R.id.BtnMenuTransPage));
		setBtnGo((Button)this.findViewById(R.id.BtnMenuGo));
		setBtnSearch((Button)this.findViewById(R.id.BtnMenuSearch));
		setBtnFind((Button)this.findViewById(R.id.BtnMenuFind));
        setBtnFull((Button)this.findViewById(R.id.BtnMenuFull));
        setBtnBookmarks((Button)this.findViewById(R.id.BtnMenuBookmarks));
        setBtnRestore((Button)this.findViewById(R.id.BtnMenuRestore));
        setBtnDownloads((Button)this.findViewById(R.id.BtnMenuDownload));
        setBtnFeeds((Button)this.findViewById(R.id.BtnMenuFeeds));
        setBtnHelp((Button)this.findViewById(R.id.BtnMenuHelp));			
        setBtnComment((Button)this.findViewById(R.id.BtnMenuComment));

        setBtnSettings((Button)this.findViewById(R.id.BtnMenuSettings));
		setBtnExit((Button)this.findViewById(R.id.BtnMenuExit));
    }
    /**
     * Puts the code into a Bundle under NSUtil.RESULT_MENU and always reports RESULT_OK. The
     * caller therefore tells actions apart, including the -1 from the Menu key, only by the code.
     */
    private void callbackAndFinish(int action_menu){
    	Bundle bundle = new Bundle();
    	bundle.putInt(NSUtil.RESULT_MENU, action_menu);
    	Intent mIntent = new Intent( );
    	mIntent.putExtras(bundle);
    	setResult(RESULT_OK, mIntent);
    	// setResult must come before finish for the code to reach the Activity that started this
    	// one.
    	finish();
    }
    @Override
    public boolean onContextItemSelected(MenuItem item){
    	boolean b=false;
    	switch (item.getItemId()) {
		case NetShark.ID_FULL_TAB:
			// Choosing the tab variant, for example, returns MENU_CODE_FULL_SCREEN_TAB with
			// RESULT_OK and closes the menu.
			callbackAndFinish(NSUtil.MENU_CODE_FULL_SCREEN_TAB);
			b=true;
			break;
		case NetShark.ID_FULL_MAIN:
			callbackAndFinish(NSUtil.MENU_CODE_FULL_SCREEN_MAIN);
			b=true;
			break;
		case NetShark.ID_FULL_NORMAL:
			callbackAndFinish(NSUtil.MENU_CODE_FULL_SCREEN);
			b=true;
			break;
		default:
			break;
		}
    	return b;
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU){
			callbackAndFinish(-1);
		}
		return super.onKeyDown(keyCode, event);
	}
	public void onClick(View v) {
        // Buttons are matched by reference in this fixed order; a view that matches none does
        // nothing.
        if (v == this.getBtnGo()) {
        	callbackAndFinish(NSUtil.MENU_CODE_GO);
        }else if (v == this.getBtnSearch()) {
       		callbackAndFinish(NSUtil.MENU_CODE_SEARCH);
       }else if (v == this.getBtnFind()) {
      		callbackAndFinish(NSUtil.MENU_CODE_FIND);
      }else if (v == this.getBtnFull()) {
           callbackAndFinish(NSUtil.MENU_CODE_FULL_SCREEN);
      }else if (v == this.getBtnBookmarks()) {
            callbackAndFinish(NSUtil.MENU_CODE_BOOKMARKS);
      }else if (v == this.getBtnRestore()) {
           callbackAndFinish(NSUtil.MENU_CODE_RESTORE);
      }else if (v == this.getBtnDownloads()) {
            callbackAndFinish(NSUtil.MENU_CODE_DOWNLOADS);
       }else if (v == this.getBtnFeeds()) {
            callbackAndFinish(NSUtil.MENU_CODE_FEEDS);
       }else if (v == this.getBtnComment()) {
            callbackAndFinish(NSUtil.MENU_CODE_COMMENT);
       }else if (v == this.getBtnHelp()) {
            callbackAndFinish(NSUtil.MENU_CODE_HELP);
       }else if (v == this.getBtnSettings()) {
            callbackAndFinish(NSUtil.MENU_CODE_SETTINGS);
       }else if (v == this.getBtnExit()) {
            callbackAndFinish(NSUtil.MENU_CODE_EXIT);
        }else if (v == this.getBtnTrans()) {
            callbackAndFinish(NSUtil.MENU_CODE_TRANSLATE);
        }else if (v == this.getBtnTransPage()) {
            callbackAndFinish(NSUtil.MENU_CODE_TRANSLATE_PAGE);
        }else if (v == this.getBtnSpeak()) {
            callbackAndFinish(NSUtil.MENU_CODE_TTS);
        }else if (v == this.getBtnSelect()) {
            callbackAndFinish(NSUtil.MENU_CODE_SELECT_TEXT);
        }
    }
	/**
	 * Every button sends its clicks to onClick in this Activity, which turns the tap into a result
	 * code.
	 */
	private void handleActions(){
        getBtnTrans().setOnClickListener(this);
        getBtnTransPage().setOnClickListener(this);
        getBtnSpeak().setOnClickListener(this);
        getBtnSelect().setOnClickListener(this);
        getBtnGo().setOnClickListener(this);
		getBtnSearch().setOnClickListener(this);
		getBtnFind().setOnClickListener(this);
        getBtnFull().setOnClickListener(this);
        getBtnBookmarks().setOnClickListener(this);
        getBtnRestore().setOnClickListener(this);
        getBtnDownloads().setOnClickListener(this);
        getBtnFeeds().setOnClickListener(this);
        getBtnHelp().setOnClickListener(this);			
        getBtnComment().setOnClickListener(this);

        getBtnSettings().setOnClickListener(this);
		getBtnExit().setOnClickListener(this);
        getBtnHelp().setOnClickListener(this);			
        getBtnComment().setOnClickListener(this);

        getBtnSettings().setOnClickListener(this);
		getBtnExit().setOnClickListener(this);
        // A long press on Full opens three full-screen variants, whose ids onContextItemSelected
        // turns into result codes.
        getBtnFull().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0,NetShark.ID_FULL_NORMAL, 0, R.string.full_all);			
				menu.add(0,NetShark.ID_FULL_MAIN, 0, R.string.full_main);			
				menu.add(0,NetShark.ID_FULL_TAB, 0, R.string.full_tab);			
			}
        	
        });
	}
	/**
	 * Setters only store the reference and register no listener, so a button set after
	 * handleActions does not report clicks.
	 */
	public Button getBtnBookmarks() {
		return btnBookmarks;
	}
	public void setBtnBookmarks(Button btnBookmarks) {
		this.btnBookmarks = btnBookmarks;
	}
	public Button getBtnRestore() {
		return btnRestore;
	}
	public void setBtnRestore(Button btnRestore) {
		this.btnRestore = btnRestore;
	}
	public Button getBtnDownloads() {
		return btnDownloads;
	}
	public void setBtnDownloads(Button btnDownloads) {
		this.btnDownloads = btnDownloads;
	}
	public Button getBtnFeeds() {
		return btnFeeds;
	}
	public void setBtnFeeds(Button btnFeeds) {
		this.btnFeeds = btnFeeds;
	}
	public Button getBtnFull() {
		return btnFull;
	}
	public void setBtnFull(Button btnFull) {
		this.btnFull = btnFull;
	}
	public Button getBtnSettings() {
		return btnSettings;
	}
	public void setBtnSettings(Button btnSettings) {
		this.btnSettings = btnSettings;
	}
	public Button getBtnExit() {
		return btnExit;
	}
	public void setBtnExit(Button btnExit) {
		this.btnExit = btnExit;
	}
	public Button getBtnGo() {
		return btnGo;
	}
	public void setBtnGo(Button btnGo) {
		this.btnGo = btnGo;
	}
	public Button getBtnSearch() {
		return btnSearch;
	}
	public void setBtnSearch(Button btnSearch) {
		this.btnSearch = btnSearch;
	}
	public Button getBtnFind() {
		return btnFind;
	}
	public void setBtnFind(Button btnFind) {
		this.btnFind = btnFind;
	}
	public Button getBtnComment() {
		return btnComment;
	}
	public void setBtnComment(Button btnComment) {
		this.btnComment = btnComment;
	}
	public Button getBtnHelp() {
		return btnHelp;
	}
	public void setBtnHelp(Button btnHelp) {
		this.btnHelp = btnHelp;
	}
	public Button getBtnTrans() {
		return btnTrans;
	}
	public void setBtnTrans(Button btnTrans) {
		this.btnTrans = btnTrans;
	}
	public Button getBtnSpeak() {
		return btnSpeak;
	}
	public void setBtnSpeak(Button btnSpeak) {
		this.btnSpeak = btnSpeak;
	}
	public Button getBtnTransPage() {
		return btnTransPage;
	}
	public void setBtnTransPage(Button btnTransPage) {
		this.btnTransPage = btnTransPage;
	}
	public Button getBtnSelect() {
		return btnSelect;
	}
	public void setBtnSelect(Button btnSelect) {
		this.btnSelect = btnSelect;
	}
}
