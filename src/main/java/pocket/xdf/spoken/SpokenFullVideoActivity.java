/*
 * Plays the video named by the "uri" intent extra full screen, with a media controller shown for
 * five seconds. isPaused lets onResume restart playback only after an onPause, so the first resume
 * after onCreate does not start the video a second time. onDestroy stops playback.
 */
package pocket.xdf.spoken;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;

import java.io.File;

import pocket.xdf.R;

public class SpokenFullVideoActivity extends Activity {
	android.widget.VideoView video;
	Intent intent;
	String path="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	
		setContentView(R.layout.spokenfullvideo);
	
		intent  = this.getIntent();

		video = (android.widget.VideoView)findViewById(R.id.fullvideo);
		MediaController mc = new MediaController(this);
		video.setMediaController(mc);

		// a file that fails to play is deleted
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				// path is the intent string, used here as a file path; the file is removed only if
				// it exists.
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				// Returning false leaves the error to VideoView's default handling.
				return false;
			}
		});
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
			}
		});
		mc.show(5000);
		path = intent.getStringExtra("uri");
		video.setVideoURI(Uri.parse(path));
		video.requestFocus();
		video.start();
	}
	
	private boolean isPaused = false;
	@Override
	protected void onResume(){
		super.onResume();
		if (isPaused)
			video.start();
		isPaused = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		if(video.isPlaying())
			video.pause();
	}
	
	@Override protected void onDestroy() {
		if(video.isPlaying())
			video.pause();
		video.stopPlayback();
		super.onDestroy();
	}
}
