/*
 * Lets the user record a spoken answer and play it back through three buttons built in code:
 * playback on the left, re-record on the right and record at the top center. Which buttons show
 * depends on whether a file exists at recordCoverView.path; onResume checks this, and the record
 * click switches to the has-recording state. Both record clicks drop any playback player, show the
 * recording cover and rewrite the current course's row in the SPOKENTEST database from
 * SpokenExerciseActivity.courseInfo. This class never sets recordCoverView, so it must be assigned
 * before onResume, onPause or any click, and the host must call the lifecycle methods itself.
 */
package pocket.xdf.spoken;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;

import pocket.xdf.R;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.Utils;

public class SpokenRecordView extends RelativeLayout{

	public SpokenRecordView(Context context) {
		super(context);
		initView();
		
	}
	
	public SpokenRecordView(Context context,
			AttributeSet attrs) {
		super(context,attrs);
		initView();
	}
	
	public SpokenRecordView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context,attrs,defStyle);
		initView();
	}
	
	
	Button buttonPlay;
	Button buttonReRecord;
	Button buttonRecord;
	/**
	 * Null until the first play click, and set back to null by each record or re-record click.
	 */
	private MediaPlayer mPlayer;
	RecordCoverView recordCoverView;
	
	/**
	 * True only when onPause paused a playing clip, so onResume resumes that clip and not one the
	 * user paused with the button.
	 */
	boolean isPaused = false;
	
	protected void onResume(){
		// With a recording present, playback and re-record show and record hides; without one,
		// only record shows.
		File file = new File(recordCoverView.path);
		if(file.exists()){
			buttonPlay.setVisibility(VISIBLE);
			buttonRecord.setVisibility(INVISIBLE);
			buttonReRecord.setVisibility(VISIBLE);
		}else{
			buttonPlay.setVisibility(INVISIBLE);
			buttonRecord.setVisibility(VISIBLE);
			buttonReRecord.setVisibility(INVISIBLE);
		}
		
		if(isPaused){
			if(mPlayer != null){
				mPlayer.start();
			}
		}
		isPaused = false;
	}
	
	protected void onPause(){
		
		if(mPlayer != null){
			if(mPlayer.isPlaying()){
				isPaused = true;
				mPlayer.pause();
			}
		}
		// The cover is hidden on every pause, whatever state it was in.
		recordCoverView.Hide();
		
	}
	
	protected void onDestroy(){
		
		if(mPlayer != null){
			if(mPlayer.isPlaying()){
				mPlayer.stop();
			}
			mPlayer.release();
		}
	}
	
	void initView(){
		// Each button gets its own id, 1 to 3, from this counter; the layout rules place them
		// against the parent, not against each other.
		int id = 1;
		 buttonPlay = new Button(getContext());	
		 buttonPlay.setId(id++);
		 buttonPlay.setText("录音回放");
		 buttonPlay.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		 buttonPlay.setTextColor(0xff888888);
		 buttonPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.a_kouyuketang_lianxi_button_play_small);
		 buttonPlay.setCompoundDrawablePadding(Utils.dip2px(getContext(), 5));
		 // Resource 0 removes the default button background, leaving only the text and the icon
		 // drawn below it.
		 buttonPlay.setBackgroundResource(0);
		 LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
  	     layoutParams.leftMargin = Utils.dip2px(getContext(), 5);
		 layoutParams.addRule(CENTER_VERTICAL);
		 addView(buttonPlay,layoutParams);
		 
		 buttonPlay.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// The player is created lazily on the first click: set the source, prepare
					// synchronously, then start. If setDataSource or prepare throws, the player is
					// released and dropped and the play icon stays, so the next click tries again.
					if(mPlayer == null){
						mPlayer = new MediaPlayer();
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

							@Override
							public void onCompletion(MediaPlayer mp) {
								// mp and mPlayer are the same player here. The fresh player is
								// prepared on the same path, so the next click takes the else
								// branch and starts from the beginning.
								mPlayer.release();
								mPlayer = new MediaPlayer();						   
								
							    // Prepare a fresh player so the next click replays the recording
							    try {
									
									mPlayer.setDataSource(recordCoverView.path);	
									mPlayer.prepare();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							    // At the end of the clip the icon goes back to play.
							    buttonPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.a_kouyuketang_lianxi_button_play_small);
							}
							
						});
						
						try {
							
								mPlayer.setDataSource(recordCoverView.path);	
								mPlayer.prepare();
								mPlayer.start();
						} catch (IllegalStateException e) {
							e.printStackTrace();
							mPlayer.release();
							mPlayer = null;
							return;
						} catch (IOException e) {
							e.printStackTrace();
							mPlayer.release();
							mPlayer = null;
							return;
						}
						// Reached only if start succeeded; both catch blocks return before this,
						// so a failed start keeps the play icon.
						buttonPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.a_kouyuketang_wodejilu_icon_pause);
					}else{
						// The icon always shows the action the next click will take: pause while
						// playing, play while paused.
						if(mPlayer.isPlaying()){
							buttonPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.a_kouyuketang_lianxi_button_play_small);
							mPlayer.pause();
						}else{
							buttonPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.a_kouyuketang_wodejilu_icon_pause);
							mPlayer.start();
						}
					}
				}
	  		  
	    });
		 
		 
		 buttonReRecord = new Button(getContext());
		 buttonReRecord.setId(id++);
		 buttonReRecord.setText("再录一次");
		 buttonReRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		 buttonReRecord.setTextColor(0xff888888);
		 buttonReRecord.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.a_kouyuketang_lianxi_luyin_icon);
		 buttonReRecord.setCompoundDrawablePadding(Utils.dip2px(getContext(), 5));
		 buttonReRecord.setBackgroundResource(0);
		 layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 // Pinned 5 dp in from the right edge and centered vertically; the record button has no
		 // vertical rule and stays at the top.
		 layoutParams.addRule(ALIGN_PARENT_RIGHT);
		 layoutParams.rightMargin = Utils.dip2px(getContext(), 5);
		 layoutParams.addRule(CENTER_VERTICAL);
		 addView(buttonReRecord,layoutParams);
		 
		 buttonReRecord.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Playback is stopped and released before the cover opens, and the icon is
					// reset so the next play click builds a new player.
					if(mPlayer != null){
						buttonPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.a_kouyuketang_lianxi_button_play_small);
						mPlayer.stop();
						mPlayer.release();
						mPlayer = null;
					}
					recordCoverView.Show();
					
					// Deletes every row for this courseID, then inserts one row with the current
					// course's fields. When the insert succeeds, one row is left for the course.
					// SpokenExerciseActivity.courseInfo is static and must already be set when
					// this button is clicked.
					DBHelper dBHelper = new DBHelper(getContext(),DBHelper.SPOKENTEST +".db");
					SQLiteDatabase database = dBHelper.getWritableDatabase();
					
					database.delete(DBHelper.SPOKENTEST, "courseID=" + SpokenExerciseActivity.courseInfo.courseID, null);
					ContentValues values = new ContentValues();
					values.put("courseID", SpokenExerciseActivity.courseInfo.courseID);
					values.put("title", SpokenExerciseActivity.courseInfo.title);
					values.put("video",SpokenExerciseActivity.courseInfo.video);
					values.put("preface", SpokenExerciseActivity.courseInfo.preface);
					values.put("testContent",SpokenExerciseActivity.courseInfo.testContent);
					values.put("testAudio", SpokenExerciseActivity.courseInfo.testAudio);
					database.insert(DBHelper.SPOKENTEST, null, values);						
					database.close();
				}
	  		  
	    });
		 
		 
		 buttonRecord = new Button(getContext());
		 buttonRecord.setId(id++);
		 buttonRecord.setText("开始录音");
		 buttonRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		 buttonRecord.setTextColor(0xff888888);
		 buttonRecord.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.a_kouyuketang_lianxi_luyin_icon);
		 buttonRecord.setCompoundDrawablePadding(Utils.dip2px(getContext(), 5));
		 buttonRecord.setBackgroundResource(0);
		 layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 layoutParams.addRule(CENTER_HORIZONTAL);
		 addView(buttonRecord,layoutParams);
		 
		 buttonRecord.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Unlike re-record, this click switches the buttons to the has-recording state
					// at once, before the cover is shown.
					buttonPlay.setVisibility(VISIBLE);
					buttonRecord.setVisibility(INVISIBLE);
					buttonReRecord.setVisibility(VISIBLE);
					
					if(mPlayer != null){
						buttonPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.a_kouyuketang_lianxi_button_play_small);
						mPlayer.stop();
						mPlayer.release();
						mPlayer = null;
					}
					recordCoverView.Show();
					
					// The same delete-then-insert as the re-record button, leaving one row per
					// course.
					DBHelper dBHelper = new DBHelper(getContext(),DBHelper.SPOKENTEST +".db");
					SQLiteDatabase database = dBHelper.getWritableDatabase();
					
					database.delete(DBHelper.SPOKENTEST, "courseID=" + SpokenExerciseActivity.courseInfo.courseID, null);
					ContentValues values = new ContentValues();
					values.put("courseID", SpokenExerciseActivity.courseInfo.courseID);
					values.put("title", SpokenExerciseActivity.courseInfo.title);
					values.put("video",SpokenExerciseActivity.courseInfo.video);
					values.put("preface", SpokenExerciseActivity.courseInfo.preface);
					values.put("testContent",SpokenExerciseActivity.courseInfo.testContent);
					values.put("testAudio", SpokenExerciseActivity.courseInfo.testAudio);
					database.insert(DBHelper.SPOKENTEST, null, values);						
					database.close();
				}
	  		  
	    });
		 
		 
	}

}
