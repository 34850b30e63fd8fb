/*
 * Plays one audio clip from uri and shows its progress as a play/pause button, a fixed track
 * image, a progress bar image that grows from zero width and a time label that slides along the
 * track. The children are added on the first global layout. begin() then creates the MediaPlayer
 * and starts a 500 ms timer, and each tick reaches setPlayText on the handler's thread, which
 * sizes the bar and moves the label from the player's position. onPause, onResume and onDestroy
 * are not View callbacks, so the host must call them itself.
 */
package pocket.xdf.spoken;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import pocket.xdf.R;
import pocket.xdf.utility.Utils;

public class SpokenPlayView extends RelativeLayout {

	/**
	 * Source of the clip, read by createPlay in begin() and again after each completion, so it
	 * must be set before begin().
	 */
	Uri uri; 
	MediaPlayer mPlayer;
	Button button;
	ImageView imageView;
	
	/**
	 * Cancelled only by onDestroy; a cancelled Timer cannot schedule again, so begin() cannot be
	 * used after onDestroy.
	 */
	Timer timer = new Timer();
	TextView textView;
	/**
	 * Left edge, in pixels, of the track, bar and label: 48 dp via Utils.dip2px, leaving the
	 * top-left corner for the button.
	 */
	int posLeft;
	/**
	 * Track width in pixels, fixed at the first layout and not updated if the view is later
	 * resized.
	 */
	int posLength;
	/**
	 * Built while the view is constructed, so this Handler binds to that thread's looper and
	 * setPlayText runs there, not on the Timer thread.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					setPlayText();
					break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	// Ticks the handler so the progress display is refreshed on the UI thread
	TimerTask task = new TimerTask(){
		
		public void run(){
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	
	
	public SpokenPlayView(Context context) {
		super(context);
		initView();
	}
	
	public SpokenPlayView(Context context,
			AttributeSet attrs) {
		super(context,attrs);
		initView();
	}
	
	public SpokenPlayView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context,attrs,defStyle);
		initView();
	}
	
	/**
	 * Set only when onPause stopped a playing clip, so onResume restarts only that clip and never
	 * one the user paused with the button.
	 */
	boolean isPaused = false;
	
	
	protected void onResume(){
		if(mPlayer != null){
			if(isPaused){
				mPlayer.start();
			}
			isPaused = false;
		}
	}
	
	protected void onPause(){
		if(mPlayer != null){
			if(mPlayer.isPlaying()){
				isPaused = true;
				mPlayer.pause();
			}
		}
	}

	/**
	 * The timer is cancelled first so no new ticks get posted while the player is torn down.
	 */
	protected void onDestroy(){
		timer.cancel();
		if(mPlayer != null){
			if(mPlayer.isPlaying()){				
				mPlayer.stop();
			}
			mPlayer.release();
			// A tick already queued on the handler then finds no player and draws nothing.
			mPlayer = null;
		}
	}
	
	void initView(){
		ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();  
        
        // Child views are built once the width is known
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
  
           @Override  
           public void onGlobalLayout() {  
              // The listener fires on every layout pass; the null check on button makes the
              // children get built only once.
              if (button == null) {
            	  
            	  // Non-zero here only because a layout has run; in a constructor getWidth() would
            	  // still return 0.
            	  int width = getWidth();
            	  posLeft = Utils.dip2px(getContext(), 48);
            	  posLength = width - posLeft;
            	  ImageView imageView = new ImageView(getContext());
            	  imageView.setImageResource(R.drawable.a_kouyuketang_lianxi_line);
            	  LayoutParams layoutParams = new LayoutParams(posLength,LayoutParams.WRAP_CONTENT);
            	  layoutParams.leftMargin = posLeft;
            	  layoutParams.topMargin = Utils.dip2px(getContext(), 20);
            	  addView(imageView,layoutParams);
            	  
            	  
            	  imageView = new ImageView(getContext());            	  
            	  SpokenPlayView.this.imageView = imageView;
            	  imageView.setBackgroundResource(R.drawable.a_kouyuketang_lianxi_line2);
            	  // Zero width and 2 dp high at first; setPlayText widens it as playback advances.
            	  layoutParams = new LayoutParams(0,Utils.dip2px(getContext(), 2));
            	  layoutParams.leftMargin = posLeft;
            	  layoutParams.topMargin = Utils.dip2px(getContext(), 20);
            	  addView(imageView,layoutParams);
            	  
            	  
            	  Button button = new Button(getContext());
            	  SpokenPlayView.this.button = button;            	  
            	  
            	  layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            	  button.setBackgroundResource(R.drawable.a_kouyuketang_small_play);
            	  addView(button,layoutParams);
            	  
            	  // Does nothing until begin() has created the player; pausing only stops the bar,
            	  // as the timer keeps ticking.
            	  button.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							if(mPlayer != null){
								if(mPlayer.isPlaying()){
									button.setBackgroundResource(R.drawable.a_kouyuketang_small_play);
									mPlayer.pause();
								}else{
									button.setBackgroundResource(R.drawable.a_kouyuketang_lianxi_stop_icon);
									mPlayer.start();
								}
							}
						}
            		  
            	  });
            	  
            	  
            	  
            	  textView = new TextView(getContext());
            	  layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);            	  
            	  layoutParams.topMargin = Utils.dip2px(getContext(), 22);
            	  layoutParams.leftMargin = posLeft;
            	  addView(textView,layoutParams);
            	  
              }
            }  
        });  
	}
	
	


	/**
	 * Call once: the Timer rejects a second schedule of the same task. If MediaPlayer.create
	 * returns null, every tick draws nothing.
	 */
	public void begin(){
		
		createPlay();
		
		timer.schedule(task, 0, 500);
		
		setPlayText();
	}
	
	/**
	 * MediaPlayer.create prepares synchronously and returns null on failure, so the listener is
	 * attached only to a real player.
	 */
	private void createPlay(){
		mPlayer = MediaPlayer.create(getContext(), uri);
		if(mPlayer != null){
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

				@Override
				public void onCompletion(MediaPlayer mp) {
					// The finished player is swapped for a fresh one from uri, which puts the
					// position back to 0; the redraw then shows an empty bar and 00:00.
					mPlayer.release();
					createPlay();					
					setPlayText();
					button.setBackgroundResource(R.drawable.a_kouyuketang_small_play);
				}
				
			});
		}
	}
	
	void setPlayText(){
		if(button != null){
			if(mPlayer != null){
				int pos = mPlayer.getCurrentPosition();
				int duration = mPlayer.getDuration();
				
				
				// The label starts 3 dp left of the track, and its travel is shortened by its own
				// width so its right edge stops at the track's end.
				int left = posLeft - Utils.dip2px(getContext(), 3);
				int length = posLength - textView.getWidth();
				
            	SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
            	// pos is a duration, not a moment, so no time zone offset may shift it.
            	timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                              
                // Minutes wrap past an hour: 3,725,000 ms prints as 02:05.
                textView.setText("   " + timeFormat.format( new Date(pos)) +"   ");
                RelativeLayout.LayoutParams  layoutParams = (LayoutParams) textView.getLayoutParams();
                // Example: posLength 400, label width 100, pos 30000 of 60000 ms gives length 300
                // and leftMargin 300 * 30000 / 60000 + left = 150 + left.
                layoutParams.leftMargin = (length * pos / duration) + left;
                
                // Same ratio for the bar: 400 * 30000 / 60000 = 200 px. Multiplying before
                // dividing keeps integer division from rounding the ratio to 0.
                imageView.getLayoutParams().width =  posLength * pos / duration;
                
			}
		}
		
		
	}
	
}
