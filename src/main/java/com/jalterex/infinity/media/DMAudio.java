package com.jalterex.infinity.media;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

public class DMAudio extends Activity {
	private MediaPlayer mMediaPlayer;
	private Uri mUri;
	private final static String TAG = "DMAudio";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	try {
    		MediaPlayer mPlayer = new MediaPlayer();
    		mUri = getIntent().getData();
    		mPlayer.setDataSource(this, mUri);
    		mPlayer.prepare();
    		mPlayer.start();
    		// Stored only once playback has started, so on any earlier failure the field stays
    		// null.
    		mMediaPlayer = mPlayer;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
    
    @Override
    protected void onDestroy() {
    	// Null when onCreate failed before playback began.
    	if (null != mMediaPlayer) {
    		mMediaPlayer.release();
    	}
    	mMediaPlayer = null;
    	super.onDestroy();
    }
    
}
