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

public class Menu extends Activity implements View.OnClickListener{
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu);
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
    private void callbackAndFinish(int action_menu){
    	Bundle bundle = new Bundle();
    	bundle.putInt("netshark_menu_result", action_menu);
    	Intent mIntent = new Intent( );
    	mIntent.putExtras(bundle);
    	setResult(RESULT_OK, mIntent);
    	finish();
    }
    @Override
    public boolean onContextItemSelected(MenuItem item){
    	boolean b=false;
    	switch (item.getItemId()) {
		case 50:
			callbackAndFinish(12);
			b=true;
			break;
		case 51:
			callbackAndFinish(13);
			b=true;
			break;
		case 52:
			callbackAndFinish(4);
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
        if (v == this.getBtnGo()) {
        	callbackAndFinish(7);
        }else if (v == this.getBtnSearch()) {
       		callbackAndFinish(8);
       }else if (v == this.getBtnFind()) {
      		callbackAndFinish(9);
      }else if (v == this.getBtnFull()) {
           callbackAndFinish(4);
      }else if (v == this.getBtnBookmarks()) {
            callbackAndFinish(0);
      }else if (v == this.getBtnRestore()) {
           callbackAndFinish(1);
      }else if (v == this.getBtnDownloads()) {
            callbackAndFinish(2);
       }else if (v == this.getBtnFeeds()) {
            callbackAndFinish(3);
       }else if (v == this.getBtnComment()) {
            callbackAndFinish(11);
       }else if (v == this.getBtnHelp()) {
            callbackAndFinish(10);
       }else if (v == this.getBtnSettings()) {
            callbackAndFinish(5);
       }else if (v == this.getBtnExit()) {
            callbackAndFinish(6);
        }else if (v == this.getBtnTrans()) {
            callbackAndFinish(15);
        }else if (v == this.getBtnTransPage()) {
            callbackAndFinish(16);
        }else if (v == this.getBtnSpeak()) {
            callbackAndFinish(14);
        }else if (v == this.getBtnSelect()) {
            callbackAndFinish(17);
        }
    }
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
        getBtnFull().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0,52, 0, R.string.full_all);			
				menu.add(0,51, 0, R.string.full_main);			
				menu.add(0,50, 0, R.string.full_tab);			
			}
        	
        });
	}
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
