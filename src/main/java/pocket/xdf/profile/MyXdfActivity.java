/*
 * Builds the profile home screen, with entry buttons to daily courses, daily schedule and the
 * coupon list, plus weather, luck and an exam countdown fetched by a network task. The bind
 * controls depend on Utils.GetUserInfo().type: type 2 hides binding, type 1 shows the unbind view,
 * and any other value shows the bind button. onResume applies this each time, so a change made in
 * BindStudentActivity shows on return. Unbinding runs its own network task and switches the
 * controls in place. The back key asks for confirmation and then ends the process.
 */
package pocket.xdf.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import pocket.xdf.R;
import pocket.xdf.more.CouponListActivity;
import pocket.xdf.utility.GetRoundedImageTask;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class MyXdfActivity extends Activity {

	Button buttonBind;
	/**
	 * One Intent is reused by both list buttons; each click sets its target class before starting
	 * it.
	 */
	Intent intent;

	ImageView face;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myxdf);

		buttonBind = (Button) findViewById(R.id.buttonbind);
		
		// Records an analytics event each time the screen is created.
		MobclickAgent.onEvent(this, "wodexdf");
		intent = new Intent();

		findViewById(R.id.btndailycourse).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						intent.setClass(MyXdfActivity.this,
								DailyCourseActivity.class);
						startActivity(intent);
					}
				});

		findViewById(R.id.btndailyschedule).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						intent.setClass(MyXdfActivity.this,
								DailyScheduleActivity.class);
						startActivity(intent);
					}
				});
		
		// Fetches asynchronously. The listener fills the views only when mCode is 1; otherwise
		// they keep their layout contents.
		NetWork.NetWorkGetWeathAndLucky task=new NetWork.NetWorkGetWeathAndLucky();
		task.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
			
			@Override
			public void onFinished(NetWork.NewWorkTask task) {
				if(task.mCode==1)
				{
					NetWork.NetWorkGetWeathAndLucky t=(NetWork.NetWorkGetWeathAndLucky) task;
					((TextView)findViewById(R.id.textViewWeath)).setText(t.weath);
					((TextView)findViewById(R.id.textViewLucky)).setText(t.lucky);
					((TextView)findViewById(R.id.textViewExamTitle)).setText("距离"+t.exam+"的时间还有");
					SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd EEEE");
					((TextView)findViewById(R.id.textViewExamSubTitle)).setText("结束日："+df.format(t.examEnd));
					// Remaining seconds until the exam ends, shown in the largest non-zero unit
					long d=(t.examEnd.getTime()-(new Date()).getTime()) / 1000;
	                // Nothing is shown once the end time has passed. For example, d = 90061 gives
	                // second 1, then 1501 minutes giving minute 1, then 25 hours giving hour 1 and
	                // day 1, so "1" is shown with the day unit.
	                if(d>0){
	                    TextView testView=(TextView) findViewById(R.id.textViewExamTime);
	                    long second=d%60;
	                    d=d/60;
	                    long minute=d%60;
	                    d= d/60;
	                    long hour=d%24;
	                    d=d/24;
	                    long day=d;
	                    TextView textViewDay=(TextView)findViewById(R.id.textViewDay);
	                    // Only the largest non-zero unit is displayed: 3 hours 20 minutes shows as
	                    // 3 in the hour unit.
	                    if(day>0){
	                        testView.setText(""+day);
	                        textViewDay.setText("天");
	                    }
	                    else
	                    if(hour>0){
	                        testView.setText(""+hour);
	                        textViewDay.setText("时");
	                    }
	                    else
	                    if(minute>0){
	                        testView.setText(""+minute);
	                        textViewDay.setText("分");
	                    }
	                    else
	                    {
	                        testView.setText(""+second);
	                        textViewDay.setText("秒");
	                    }
	                }
				}
			}
		});
		task.execute();
		
		face=(ImageView)findViewById(R.id.face);
		findViewById(R.id.button).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(MyXdfActivity.this,CouponListActivity.class);
						startActivity(intent);
					}
				});
		buttonBind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The binding screen opens only for user types other than 1 and 2.
				if (Utils.GetUserInfo().type != 1
						&& Utils.GetUserInfo().type != 2) {
					Intent intent = new Intent(MyXdfActivity.this,
							BindStudentActivity.class);
					startActivity(intent);
				}
			}
		});
		// The unbind control, visible only for type 1 users.
		findViewById(R.id.textbind).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetWork.NetWorkUnBindStudentCode t=new NetWork.NetWorkUnBindStudentCode();
				// Sends the current user's student code. Once unbound, binding is offered again.
				t.studentCode=Utils.GetUserInfo().studentCode;
				t.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

					@Override
					public void onFinished(NetWork.NewWorkTask task) {
						// On success the local type becomes 0 and the controls switch to the same
						// state as onResume's final branch. On failure the task's error text is
						// shown.
						if (task.mCode == 1) {
							Utils.GetUserInfo().type = 0;
							buttonBind.setText("绑定学员号");
							buttonBind.setVisibility(View.VISIBLE);
							findViewById(R.id.textbind).setVisibility(View.INVISIBLE);
							Toast.makeText(MyXdfActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyXdfActivity.this, task.error, Toast.LENGTH_SHORT).show();
						}
					}
				});
				t.execute();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first press, ignoring key repeats. Returning true consumes the key, so
		// the activity does not finish unless the user confirms.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
			alertbBuilder
					.setTitle("提示")
					.setMessage("你确定要离开？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming kills this app's own process rather than
									// finishing the activity.
									int nPid = android.os.Process.myPid();
									android.os.Process.killProcess(nPid);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			alertbBuilder.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the avatar and nickname on each resume, passing 15dp converted to pixels to the
		// rounded image loader.
		GetRoundedImageTask.LoadImage(Utils.GetUserInfo().face, face,Utils.dip2px(this, 15));
		((TextView) findViewById(R.id.textViewName))
				.setText(Utils.GetUserInfo().m_strNickName);
		// Visibility is reset before the branches so each branch starts from a known state.
		buttonBind.setVisibility(View.VISIBLE);
		if(Utils.GetUserInfo().type==2)
		{
			buttonBind.setVisibility(View.GONE);
			findViewById(R.id.imagebg).setBackgroundResource(R.drawable.teacher_bg);
			((ImageView)findViewById(R.id.imageViewFaceBg)).setImageResource(R.drawable.teacher_header_az);
			((ImageView)findViewById(R.id.imageViewTopBg)).setImageResource(R.drawable.teacher_topbg_az);
			((ImageView)findViewById(R.id.imageViewTriangle)).setImageResource(R.drawable.teacher_triangle_az);	       				
			findViewById(R.id.textbind).setVisibility(View.INVISIBLE);
		}
		else 
		if(Utils.GetUserInfo().type==1)
		{
			// For type 1 the button's text changes but the button is hidden; unbinding goes
			// through the textbind view instead.
			buttonBind.setText("解绑学员号");
			buttonBind.setVisibility(View.INVISIBLE);
			findViewById(R.id.textbind).setVisibility(View.VISIBLE);
		}
		else
		{
			buttonBind.setText("绑定学员号");
			buttonBind.setVisibility(View.VISIBLE);
			findViewById(R.id.textbind).setVisibility(View.INVISIBLE);
		}
	}
}
