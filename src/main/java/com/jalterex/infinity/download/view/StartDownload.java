/*
 * Confirms and runs a single download of the URL passed as an intent extra. The local name comes
 * from the URL's last segment, or from the server's Content-Disposition header when that segment
 * has no extension; it is shown before the download and derived again on the worker thread.
 * DownloadFilesTask streams the response into a fresh temp file and reports percent progress, then
 * on success moves the file into the download directory and records it in the history, and on
 * failure deletes the temp file. finish always reports RESULT_OK so a caller can refresh its list.
 */
package com.jalterex.infinity.download.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalterex.infinity.R;
import com.jalterex.infinity.bookmark.WebAddress;
import com.jalterex.infinity.download.DownloadUtil;
import com.jalterex.infinity.util.NSUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class StartDownload extends Activity {

	private static final String TAG = "StartDownload";

	private TextView tvDownloadFileName;
	private Button btnStartDownload;
	private Button btnCancel;
	private Button btnDownloadList;
	private ProgressBar pbDownload;
	private TextView tvProgress;

	private DownloadFilesTask task;

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.download_confirm);

		buildGui();

		String download_url = getIntent().getStringExtra(NSUtil.KEY_DOWNLOAD_URL);

		// Created once per screen; an AsyncTask can be executed only once, and onPreExecute hides
		// the start button so it cannot be pressed again.
		task = new DownloadFilesTask();

		handleActions(download_url);
	}

	private void buildGui() {
		setTvDownloadFileName((TextView) findViewById(R.id.TVDownloadFileName));
		setBtnStartDownload((Button) findViewById(R.id.BtnStartDownload));
		setBtnCancel((Button) findViewById(R.id.BtnCancel));
		setBtnDownloadList((Button) findViewById(R.id.BtnViewDownloadList));
		setPbDownload((ProgressBar) findViewById(R.id.PBDownload));
		setTvProgress((TextView) findViewById(R.id.TVProgress));
	}

	private void handleActions(final String download_url) {
		getTvDownloadFileName().setText(NSUtil.PATH_TO_DOWNLOAD_DIR + getFileName(download_url));

		getBtnStartDownload().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				task.execute(download_url);
			}

		});

		getBtnCancel().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Cancels the task, interrupting it if running, before the screen closes.
				task.cancel(true);
				finish();
			}

		});

		getBtnDownloadList().setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(StartDownload.this, DownloadsView.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}

		});
	}

	private String getFileName(final String url) {
		String fileName = null;
		int lastIndexOfSlash = url.lastIndexOf('/');
		int indexOfQuestionMark;

		fileName = url.substring(lastIndexOfSlash + 1);
		Log.d(TAG, "fileName 1 = " + fileName);
		
		indexOfQuestionMark = fileName.indexOf('?');
		Log.d(TAG, "indexOfQuestionMark = " + indexOfQuestionMark);

		// Greater than zero rather than not -1, so a segment that begins with '?' is kept whole.
		if (indexOfQuestionMark > 0) {
			fileName = fileName.substring(0, indexOfQuestionMark);
			Log.d(TAG, "fileName 2 = " + fileName);
		}

		try {
			// no extension in the file name: ask the server for it
			if (fileName.lastIndexOf('.') < 1) {
				URLConnection uconn = new URL(url).openConnection();
				HttpURLConnection conn;
				
				// A non-HTTP URL jumps to the outer catch, which keeps the name taken from the
				// URL.
				if (!(uconn instanceof HttpURLConnection)) {
					throw new IllegalArgumentException("URL protocol must be HTTP.");
				}

				conn = (HttpURLConnection) uconn;
				String disp = conn.getHeaderField("Content-Disposition");

				if (disp != null) {
					if (disp.indexOf("filename=") > -1) {
						// 9 is the length of "filename=". Example: attachment;
						// filename="report.pdf"; size=3 leaves "report.pdf"; size=3, and the cut
						// at ';' plus quote removal give report.pdf.
						String name = disp.substring(disp.indexOf("filename=") + 9);
						// the name ends at the next parameter and loses its quotes
						if (name.indexOf(';') > -1) {
							name = name.substring(0, name.indexOf(';'));
						}
						// Any path prefix in the header value is dropped, e.g. a/b/report.pdf
						// becomes report.pdf.
						name = baseName(name.trim().replace("\"", ""));

						// Empty, "." and ".." names are refused and the URL-derived name is kept.
						if (name.length() > 0 && !name.equals(".") && !name.equals("..")) {
							fileName = name;
						}
					}
				}

				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}


		return fileName;
	}

	private static String baseName(final String name) {
		// Both separators are checked; with neither present, -1 + 1 keeps the whole name.
		int lastSeparator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(lastSeparator + 1);
	}

	@Override
	public void finish() {
		// Every button path that closes the screen goes through here, so a caller started for a
		// result gets RESULT_OK even on cancel.
		setResult(RESULT_OK);

		super.finish();
	}
	
	private class DownloadFilesTask extends AsyncTask<String, Integer, Long> {
		
		/**
		 * Written on the worker thread and read later in onProgressUpdate and onPostExecute; they
		 * hold these placeholders until doInBackground sets them.
		 */
		String localFileName = "unknown";
		String domainName = "unknown";
		long totalSize = 0;
		long downloadedSize = 0;
		File tmpFile = null;

		@Override
		protected void onPreExecute() {
			getBtnStartDownload().setVisibility(View.GONE);
			getPbDownload().setVisibility(View.VISIBLE);
			getTvProgress().setVisibility(View.VISIBLE);
		}

		protected Long doInBackground(String... url) {
			InputStream input = null;
			OutputStream output = null;

			try {
				WebAddress wa = new WebAddress(url[0]);
				domainName = wa.mHost;
				URL aURL = new URL(url[0]);

				localFileName = getFileName(url[0]);
				
				// each download writes a temp file of its own
				tmpFile = File.createTempFile("download", ".tmp", new File(NSUtil.PATH_TO_TMP_DIR));
				// The temp file exists before the connection opens, so a failure after this point
				// leaves a file for onPostExecute to delete.
				output = new BufferedOutputStream(new FileOutputStream(tmpFile));
				
				URLConnection conn = aURL.openConnection();
				// getContentLength gives -1 when the server sends no length, and then no progress
				// is published.
				totalSize = conn.getContentLength();
				input = conn.getInputStream();

				byte[] data = new byte[DownloadUtil.DOWNLOAD_BLOCK];
				int read = 0;
				int total = 0;

				while ((read = input.read(data)) != -1) {
					output.write(data, 0, read);
					total += read;
					downloadedSize = total;

					if (totalSize > 0) {
						// Example: 512 of 2048 bytes gives 0.25 * 100 = 25 percent.
						publishProgress((int) (((float) downloadedSize / totalSize) * 100));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// a failed download is neither kept nor recorded
				return null;
			} finally {
				try {
					if (input != null) {
						input.close();
					}
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The count of bytes actually received, which onPostExecute records as the size.
			return downloadedSize;
		}

		protected void onProgressUpdate(Integer... progress) {
			// Only even percentages refresh the bar and text, e.g. 24 updates and 25 is skipped.
			if (progress[0] % 2 == 0) {
				getPbDownload().setProgress(progress[0]);
				getTvProgress().setText(downloadedSize + " / " + totalSize
						+ " bytes");
			}
		}

		protected void onPostExecute(Long result) {
			if (result == null) {
				if (tmpFile != null) {
					tmpFile.delete();
				}
				getTvProgress().setText(R.string.no_response_from_website);
				return;
			}
			try {
				tmpFile.renameTo(new File(NSUtil.PATH_TO_DOWNLOAD_DIR + localFileName));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The history stores the bytes actually received, not the length the server announced.
			DownloadUtil.insertDownload(localFileName, domainName, downloadedSize, new Date());
			
			getPbDownload().setProgress(100);
			System.out.println(downloadedSize + " / " + totalSize);
			// The cancel button becomes the done button; it still calls finish, which reports
			// RESULT_OK.
			getBtnCancel().setText(R.string.download_done);
			getBtnDownloadList().setVisibility(View.VISIBLE);
			getBtnStartDownload().setVisibility(View.GONE);
		}
	}

	public TextView getTvDownloadFileName() {
		return tvDownloadFileName;
	}

	public void setTvDownloadFileName(TextView tvDownloadFileName) {
		this.tvDownloadFileName = tvDownloadFileName;
	}

	public Button getBtnStartDownload() {
		return btnStartDownload;
	}

	public void setBtnStartDownload(Button btnStartDownload) {
		this.btnStartDownload = btnStartDownload;
	}

	public Button getBtnCancel() {
		return btnCancel;
	}

	public void setBtnCancel(Button btnCancel) {
		this.btnCancel = btnCancel;
	}

	public ProgressBar getPbDownload() {
		return pbDownload;
	}

	public void setPbDownload(ProgressBar pbDownload) {
		this.pbDownload = pbDownload;
	}

	public void setTvProgress(TextView tvProgress) {
		this.tvProgress = tvProgress;
	}

	public TextView getTvProgress() {
		return tvProgress;
	}

	public void setBtnDownloadList(Button btnDownloadList) {
		this.btnDownloadList = btnDownloadList;
	}

	public Button getBtnDownloadList() {
		return btnDownloadList;
	}
}
