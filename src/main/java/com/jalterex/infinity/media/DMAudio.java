/*
 * Plays the audio at the URI in the launching intent while this activity lives, preparing
 * synchronously in onCreate and releasing the player in onDestroy. If any setup step throws, it
 * shows a failure toast and finishes.
 */
package com.jalterex.infinity.media;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.jalterex.infinity.R;

public class DMAudio extends Activity {
	private MediaPlayer mMediaPlayer;
	private Uri mUri;
	private final static String TAG = "DMAudio";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	try {
    		// Stored at once, so onDestroy releases it even when a later step fails.
    		mMediaPlayer = new MediaPlayer();
    		mUri = getIntent().getData();
    		mMediaPlayer.setDataSource(this, mUri);
    		// prepare() is synchronous, so start() runs only once the source is ready.
    		mMediaPlayer.prepare();
    		mMediaPlayer.start();
    	} catch (Exception e) {
    		e.printStackTrace();
    		Toast.makeText(this, R.string.download_failed_generic_dlg_title, Toast.LENGTH_LONG).show();
    		finish();
    	}
	}
    
    @Override
    protected void onDestroy() {
    	if (null != mMediaPlayer) {
    		mMediaPlayer.release();
    	}
    	mMediaPlayer = null;
    	super.onDestroy();
    }
    
}
