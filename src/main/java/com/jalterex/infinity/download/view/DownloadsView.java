/*
 * Shows the download history and lets the user open or delete entries. The stored map is copied
 * into an array in key order and handed to the adapter; tapping a row opens the file with another
 * app, and a long press stores the row's file and key before the context menu offers deletion.
 * Deletion runs on a worker thread behind a progress dialog whose dismissal reloads the list, and
 * the list is also reloaded when a started activity returns RESULT_OK.
 */
package com.jalterex.infinity.download.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalterex.infinity.R;
import com.jalterex.infinity.download.DownloadAdapter;
import com.jalterex.infinity.download.DownloadUtil;
import com.jalterex.infinity.download.model.DownloadItem;
import com.jalterex.infinity.util.NSUtil;

import java.io.File;
import java.util.TreeMap;

public class DownloadsView extends Activity {

	private static final int MENU_DELETE_FILE = 2;

	private static final String TAG = "DownloadsView";

	private ListView lvDownloads;

	/**
	 * Rebuilt by setDataInListView; list positions index this array.
	 */
	private DownloadItem[] downloadItems = new DownloadItem[0];
	private ProgressDialog pd = null;

	/**
	 * Set by the long-click listener and read by the delete thread, so they hold the row chosen by
	 * the most recent long press.
	 */
	private String selectedFile = "";
	private String selectedKey = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list);
		setTitle(R.string.download_history);

		buildGui();
		handleActions();
	}

	private void buildGui() {
		setLvDownloads((ListView) findViewById(R.id.LVDownloads));

		// The empty-history layout is laid over the whole screen and registered as the list's
		// empty view, so it shows only while the list has no rows.
		View v = LayoutInflater.from(DownloadsView.this).inflate(
				R.layout.no_downloads, null);
		addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		getLvDownloads().setEmptyView(v);
	}

	private void handleActions() {
		setDataInListView();

		getLvDownloads().setOnItemClickListener(new ViewDownloadListener());

		EditDownloadListener listener = new EditDownloadListener();

		getLvDownloads().setOnItemLongClickListener(listener);

		getLvDownloads().setOnCreateContextMenuListener(listener);
	}

	private void setDataInListView() {
		TreeMap<String, DownloadItem> mDownloads = DownloadUtil
				.getDownloads();
		downloadItems = new DownloadItem[mDownloads.size()];
		// A TreeMap's keys come back in ascending order, so rows are sorted by the uppercased
		// file:domain key.
		Object[] keys = mDownloads.keySet().toArray();

		for (int i = 0; i < keys.length; i++) {
			downloadItems[i] = mDownloads.get(keys[i]);
		}

		getLvDownloads().setAdapter(new DownloadAdapter(this, downloadItems));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			setDataInListView();
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean retval = true;

		switch (item.getItemId()) {
		case MENU_DELETE_FILE:

			pd = ProgressDialog.show(DownloadsView.this,
					null, getString(R.string.feed_delete), true);

			// The dismiss listener runs on the UI thread, so the list reloads only after the
			// worker has finished deleting.
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					setDataInListView();
				}

			});

			new Thread() {

				@Override
				public void run() {
					boolean deleted = DownloadUtil.deleteDownload(selectedKey, selectedFile);

					if (!deleted) {
						// toasts must be shown from the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(DownloadsView.this, R.string.cannot_delete,
										Toast.LENGTH_LONG).show();
							}
						});
					}
					
					// Dismissed whether or not deletion succeeded, so the list is reloaded in both
					// cases.
					pd.dismiss();
				}
				
			}.start();

			break;
		default:
			retval = false;
			break;

		}// end switch

		return retval;
	}

	public ListView getLvDownloads() {
		return lvDownloads;
	}

	public void setLvDownloads(ListView lvDownloads) {
		this.lvDownloads = lvDownloads;
	}

	private class EditDownloadListener implements AdapterView.OnItemLongClickListener, View.OnCreateContextMenuListener {

		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
			selectedFile = downloadItems[position].getFileName();
			selectedKey = downloadItems[position].getKey();
			// Returning false lets the long press go on to open the context menu built below,
			// after the selection has been stored.
			return false;
		}

		public void onCreateContextMenu(final ContextMenu menu, final View v,
				final ContextMenu.ContextMenuInfo menuInfo) {
			menu.add(0, MENU_DELETE_FILE, 0, R.string.download_delete);
		}

	}

	private class ViewDownloadListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			selectedFile = downloadItems[position].getFileName();
			
			String mimeType = NSUtil.guessMimeType(selectedFile);
			
			Uri uri = Uri.fromFile(new File(NSUtil.PATH_TO_DOWNLOAD_DIR + selectedFile));
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mimeType);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// A failure to start a viewer, such as no app handling the guessed type, is caught and
			// shown as a dialog.
			try
			{
				startActivity(intent);
			}
			catch (Exception e)
			{
				new AlertDialog.Builder(DownloadsView.this)
				.setTitle(R.string.download_failed_generic_dlg_title)
				.setIcon(R.drawable.ssl_icon)
				.setMessage(R.string.download_no_application)
				.setPositiveButton(R.string.ok, null)
				.show();
			}
		}

	}
}
