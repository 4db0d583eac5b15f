package com.pelreza.app;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the "uri" extra. When the video completes, or Back closes it, the engine gets
 * VideoCompleted and the screen closes.
 */
public class VideoPlayerActivity extends Activity {
	VideoView videoView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				close();
			}
		});
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("uri")));
		videoView.start();
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		GL2JNILib.VideoCompleted();
		finish();
	}
}
