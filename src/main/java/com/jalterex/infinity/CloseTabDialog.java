/*
 * Shows a closing dialog with a clear-cache checkbox and two buttons. Each button calls closeClear
 * on the stored NSPlus and then dismisses: Close passes the checkbox state with code 2, and Cancel
 * passes false with code 3.
 */
package com.jalterex.infinity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class CloseTabDialog extends Dialog{
	private Button btnCancel;
	private Button btnClose;
	private CheckBox cbClearCache;
	private NSPlus nsp;
	public CloseTabDialog(Context context) {
		super(context);
		// The layout must be set before createGui, because findViewById searches this content view
		// and would return null without it.
		setContentView(R.layout.close_dialog);
		setTitle(context.getResources().getText(R.string.closing));
		createGui();
		handleActions();
	}
	public CloseTabDialog(Context context,NSPlus nsp) {
		super(context);
		setContentView(R.layout.close_dialog);
		setTitle(context.getResources().getText(R.string.closing));
		this.nsp=nsp;
		createGui();
		handleActions();
	}
	private void createGui(){
		setBtnCancel((Button)this.findViewById(R.id.BtnCancel));
		setBtnClose((Button)this.findViewById(R.id.BtnClose));
		setCbClearCache((CheckBox)this.findViewById(R.id.CBClearCache));
		// The clear-cache option starts checked, so a plain Close passes true unless the user
		// unticks it.
		getCbClearCache().setChecked(true);
	}
	private void handleActions(){
		getBtnClose().setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean isClearCache=getCbClearCache().isChecked();
				nsp.closeClear(true,isClearCache,2);
				dismiss();
			}
			
		});
		// Cancel still calls closeClear rather than only dismissing; it just never asks for the
		// cache to be cleared.
		getBtnCancel().setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				nsp.closeClear(true,false,3);
				dismiss();
			}
			
		});
	}
	public Button getBtnCancel() {
		return btnCancel;
	}
	public void setBtnCancel(Button btnCancel) {
		this.btnCancel = btnCancel;
	}
	public Button getBtnClose() {
		return btnClose;
	}
	public void setBtnClose(Button btnClose) {
		this.btnClose = btnClose;
	}
	public void setCbClearCache(CheckBox cbClearCache) {
		this.cbClearCache = cbClearCache;
	}
	public CheckBox getCbClearCache() {
		return cbClearCache;
	}

}
