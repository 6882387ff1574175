package com.jalterex.infinity.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Takes the video id from a ytv://ID intent and hands it to the YouTube app.
 */
public class DMYouTubeVideo extends Activity {

	private static final String SCHEME = "ytv://";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String data = getIntent().getDataString();
		if (data != null && data.startsWith(SCHEME)) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("vnd.youtube:" + data.substring(SCHEME.length()))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
