/*
 * Shows the details of one class held in the static sameClassInfo. The name and minimum price
 * appear at once. A NetWork.NetWorkGetCourseInfo task is then given the same object, and on
 * success the remaining fields are read back from sameClassInfo, so the task is relied on to fill
 * them in place. A progress dialog covers the whole request.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class SameClassDetailActivity extends Activity{
	/**
	 * Must be assigned before this activity starts, because onCreate dereferences it immediately.
	 */
	static Utils.SameClassInfo sameClassInfo;
	private ProgressDialog mWaitingDialog;
    NetWork.NetWorkGetCourseInfo mTask;
    NetWork.NetWorkGetCourseFilterByType mPriceFilter;
    NetWork.NetWorkGetCourseFilterByType mAreaFilter;
    Button buttonPrice;
    Button buttonArea;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.sameclassdetail);
    	
    	MobclickAgent.onEvent(this, "CourseDetail");

    	findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
    	
    	((TextView)findViewById(R.id.name)).setText(sameClassInfo.name);
    	((TextView)findViewById(R.id.price)).setText(sameClassInfo.minPrice + "");
    	
    	RequestData();
	}
	
	
    
    private void RequestData() {
    	// A non-null dialog means a request is still running, so a repeated call starts no second
    	// task.
    	if (mWaitingDialog == null) {
    		mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...",true, false);
    		mTask = new NetWork.NetWorkGetCourseInfo();
    		mTask.sameClassInfo = sameClassInfo;
    		mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				
				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					// On success each detail view is filled from sameClassInfo, and remark is
					// parsed as HTML with tappable links. Any other code leaves the views as the
					// layout defines them.
					if (task.mCode == 1) {
						((TextView)findViewById(R.id.level)).setText(sameClassInfo.studentLevel);
						((TextView)findViewById(R.id.intro)).setText(sameClassInfo.courseIntro);
						((TextView)findViewById(R.id.TeachingObjective)).setText(sameClassInfo.teachingObjective);
						((TextView)findViewById(R.id.TeachingArrangement)).setText(sameClassInfo.teachingArrangement);
						((TextView)findViewById(R.id.CourseFeature)).setText(sameClassInfo.courseFeature);
						((TextView)findViewById(R.id.ClassDiscipline)).setText(sameClassInfo.classDiscipline);
						((TextView)findViewById(R.id.Remark)).setText(Html.fromHtml(sameClassInfo.remark));
						((TextView)findViewById(R.id.Remark)).setMovementMethod( LinkMovementMethod.getInstance());             
					}
    				// Dismissing the dialog and nulling it on every outcome is what lets
    				// RequestData start a new request later.
    				mWaitingDialog.dismiss();
    				mWaitingDialog = null;
				}
			});
    		mTask.execute();
    	}
    }
}
