/*
 * Plays the intent's data URI in a VideoView that is built in code and fills the whole screen,
 * with a MediaController attached, and starts playback as soon as the activity is created.
 */
package com.jalterex.infinity.media;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video or audio at the intent's URL.
 */
public class DMGenericVideo extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(getIntent().getData());
		videoView.start();
	}

	public VideoView getVideoView() {
		return videoView;
	}
}
