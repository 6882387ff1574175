/*
 * A tab button view that inflates the tab layout into itself, takes the default button background
 * and fixes its pixel size on medium and low density screens. It keeps references to the favicon,
 * title and loading indicator from that layout, so callers update them through the getters, and
 * the indicator starts hidden.
 */
package com.jalterex.infinity;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TabButton extends RelativeLayout {

	private ImageView ivFavicon = null;
	private TextView tvTitle = null;
	private ProgressBar pbLoading = null;
	
	public TabButton(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.tab, this);
		setBackgroundResource(android.R.drawable.btn_default);
		
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int density = metrics.densityDpi;
		// Medium density gets 130 by 48 pixels and low density 95 by 40; other densities set no
		// layout params here.
		if(density == DisplayMetrics.DENSITY_MEDIUM){
			setLayoutParams(new RelativeLayout.LayoutParams(130, 48));
		}
		else if(density == DisplayMetrics.DENSITY_LOW){
			setLayoutParams(new RelativeLayout.LayoutParams(95, 40));
		}
		
		this.setIvFavicon((ImageView)this.findViewById(R.id.IVFavicon));
		this.setTvTitle((TextView)this.findViewById(R.id.TVTitle));
		this.setPbLoading((ProgressBar)this.findViewById(R.id.PBLoading));
		// The loading indicator starts gone, so it takes no space until a caller shows it.
		this.getPbLoading().setVisibility(View.GONE);
	}

	public ImageView getIvFavicon() {
		return ivFavicon;
	}

	public void setIvFavicon(ImageView ivFavicon) {
		this.ivFavicon = ivFavicon;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public void setTvTitle(TextView tvTitle) {
		this.tvTitle = tvTitle;
	}

	public ProgressBar getPbLoading() {
		return pbLoading;
	}

	public void setPbLoading(ProgressBar pbLoading) {
		this.pbLoading = pbLoading;
	}
}
