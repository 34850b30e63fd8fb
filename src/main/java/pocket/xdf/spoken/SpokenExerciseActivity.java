package pocket.xdf.spoken;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import pocket.xdf.R;
import pocket.xdf.utility.GetRoundedImageTask;
import pocket.xdf.utility.Utils;

/**
 * Exercise screen: plays the course's test audio and records the learner's attempt.
 */
public class SpokenExerciseActivity extends Activity{
	HashMap<String, Object> course;
	
	/**
	 * Static, so it must be assigned before this activity starts; without it (the process was
	 * killed and the screen recreated) onCreate finishes.
	 */
	static Utils.SpokenCourseInfo courseInfo;
	
	SpokenPlayView spokenPlayView;
	SpokenRecordView spokenRecordView;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated after the process was killed, the course is gone: back to its detail.
		if (courseInfo == null) {
			finish();
			return;
		}
		setContentView(R.layout.spokenexercise);
		course = (HashMap<String, Object>)getIntent().getSerializableExtra("course");
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.nav_title)).setText(courseInfo.title);
		((TextView)findViewById(R.id.content)).setText(courseInfo.testContent);
		
		spokenPlayView = (SpokenPlayView)findViewById(R.id.spokenPlayView);
		spokenPlayView.uri = Uri.parse(Utils.GetSpokenLocalPath(courseInfo.testAudio));
		
		spokenPlayView.begin();
		
		spokenRecordView = (SpokenRecordView)findViewById(R.id.spokenRecordView);
		// The cover gets its output path here, before any recording can start through the record
		// view.
		spokenRecordView.recordCoverView = (RecordCoverView)findViewById(R.id.recordCoverView);
		spokenRecordView.recordCoverView.path = Utils.GetSpokenRecordPath(courseInfo);
		
		ImageView spokenAvater = (ImageView)findViewById(R.id.spokenavater);
		GetRoundedImageTask.LoadImage(courseInfo.teacherFace, spokenAvater, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards pause and resume so playback and recording follow the activity's lifecycle.
		spokenPlayView.onResume();
		spokenRecordView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		spokenPlayView.onPause();
		spokenRecordView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Child views are torn down before the activity's own teardown; they are missing when
		// onCreate finished early.
		if (spokenPlayView != null) {
			spokenPlayView.onDestroy();
			spokenRecordView.onDestroy();
		}
		super.onDestroy();
	}
}
