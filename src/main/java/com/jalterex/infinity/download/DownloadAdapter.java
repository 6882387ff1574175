/*
 * Feeds the download history list, where each row is the DownloadItem at the same index of the
 * array given at construction, so a list position doubles as an index into that array. getView
 * inflates the row layout only when no recycled row is offered, caches the row's five text views
 * in a ViewHolder stored as its tag, and on reuse just refills the texts from the item.
 */
package com.jalterex.infinity.download;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalterex.infinity.R;
import com.jalterex.infinity.download.model.DownloadItem;

public class DownloadAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied; the activity holds the same array and its click handlers
	 * index it with the positions this adapter displays.
	 */
	private DownloadItem[] downloadItems;
	private LayoutInflater mInflater;

	public DownloadAdapter(Context context, DownloadItem[] downloadItems) {
		this.downloadItems = downloadItems;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return downloadItems.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no recycled row is available; a recycled row already carries
		// its holder as its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.download_list_item, null);

			holder = new ViewHolder();

			holder.tvFileName = (TextView) convertView.findViewById(R.id.TvDownloadFileName);
			holder.tvDirectory = (TextView) convertView.findViewById(R.id.TvDownloadDirectory);
			holder.tvDomainName = (TextView) convertView.findViewById(R.id.TvDownloadDomainName);
			holder.tvTotalSize = (TextView) convertView.findViewById(R.id.TvDownloadSize);
			holder.tvDownloadDate = (TextView) convertView.findViewById(R.id.TvDownloadDate);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvFileName.setText(downloadItems[position].getFileName());
		holder.tvDirectory.setText(downloadItems[position].getSavedDirectory());
		holder.tvDomainName.setText(downloadItems[position].getDomainName());
		// Set on every bind, so recycled rows always show the domain in the same color.
		holder.tvDomainName.setTextColor(Color.CYAN);
		holder.tvTotalSize.setText(downloadItems[position].getTotalSize());
		holder.tvDownloadDate.setText(downloadItems[position].getDownloadDate());

		return convertView;
	}

	/**
	 * Caches the row's text views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView tvFileName;
		TextView tvDirectory;
		TextView tvDomainName;
		TextView tvTotalSize;
		TextView tvDownloadDate;
	}

}
