/*
 * Adds a new schedule entry or edits an existing one, depending on the mode the launching intent
 * passes. In modify mode the form is filled from the static scheduleInfo, which the caller must
 * set before starting this activity. On save, the form is validated and copied either into a new
 * ScheduleInfo or into the shared one, then handed to DailyScheduleActivity's add or update
 * method. The alarm choice is shared through ProfileSelectActivity's static select index and
 * strings array, and onResume reads it back when that screen returns. The chosen Date travels in
 * textView2's tag, which DateTimePickerDialog is given to write into.
 */
package pocket.xdf.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import pocket.xdf.R;
import pocket.xdf.utility.DateTimePickerDialog;
import pocket.xdf.utility.Utils;

public class DailyScheduleDetailActivity extends Activity {

	/**
	 * Intent extra key for the mode. A missing extra reads as -1, which is not the add value, so
	 * it takes the modify branch.
	 */
	public static String DailyScheduleDetailType="type";
	public static int	DailyScheduleDetailAdd=0;
	public static int	DailyScheduleDetailModify=1;
	/**
	 * Intent extra key for the category name, read only in add mode.
	 */
	public static String DailyScheduleDetailCategory="category";
	
	/**
	 * Static and set by the caller before a modify launch. Delete passes it as is, and save writes
	 * the edited fields back into this same object.
	 */
	public static Utils.ScheduleInfo scheduleInfo;
	
	int type;
	
	EditText editText1;
	/**
	 * Shows the formatted date, while its tag holds the Date itself; save reads the tag, not the
	 * text.
	 */
	TextView textView2;
	TextView textView3;
	EditText editText4;
	CheckBox checkBox5;
	CheckBox checkBox6;
	/**
	 * Alarm label. Tapping it opens the alarm picker, but only while checkBox6 is checked.
	 */
	TextView  textView7;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailyscheduledetail);

		// Users of type 2 get a different background image.
		if(Utils.GetUserInfo().type==2)
			findViewById(R.id.imagebg).setBackgroundResource(R.drawable.teacher_bg);
		editText1=(EditText)findViewById(R.id.editTextName);
		textView2=(TextView)findViewById(R.id.textViewSelect);
		textView3=(TextView)findViewById(R.id.textViewCategoryContent);
		editText4=(EditText)findViewById(R.id.editTextRemark);
		checkBox5=(CheckBox)findViewById(R.id.checkUp);
		checkBox6=(CheckBox)findViewById(R.id.checkAlarm);
		textView7=(TextView)findViewById(R.id.textViewAlarmTimeContent);
		
		// Toggling the alarm box updates the label at once from the current shared select index,
		// or clears it when unchecked.
		checkBox6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkBox6.isChecked())
					textView7.setText(ProfileSelectActivity.strings[ProfileSelectActivity.select]);
				else
					textView7.setText("");
			}
		});
		type=getIntent().getIntExtra(DailyScheduleDetailType, -1);
		
		if(type==DailyScheduleDetailAdd)
		{
			textView3.setText(getIntent().getStringExtra(DailyScheduleDetailCategory));
			// Resets the shared alarm index so a choice left from an earlier edit does not carry
			// into a new entry.
			ProfileSelectActivity.select=0;
			// A new entry has nothing to delete or share yet, so both buttons are hidden.
			findViewById(R.id.buttonDel).setVisibility(View.INVISIBLE);
			findViewById(R.id.buttonShare).setVisibility(View.INVISIBLE);
		}
		else
		{
			editText1.setText(scheduleInfo.name);
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			textView2.setText(df.format(scheduleInfo.date));
			textView2.setTag(scheduleInfo.date);
			textView3.setText(scheduleInfo.category);
			editText4.setText(scheduleInfo.message);
			checkBox5.setChecked(scheduleInfo.top);
			// An index of 0 or more means an alarm is set; -1 means none.
			checkBox6.setChecked(scheduleInfo.index>=0);
			if(checkBox6.isChecked())
			{
				// Seeds the shared index from the entry so the label and the picker start from the
				// saved alarm.
				ProfileSelectActivity.select=scheduleInfo.index;
				textView7.setText(ProfileSelectActivity.strings[ProfileSelectActivity.select]);
			}
			else
			{
				textView7.setText("");
			}
			
			findViewById(R.id.buttonDel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DailyScheduleActivity.deleteSchedule(scheduleInfo);
					finish();
				}
			});
			
			findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The share text is built from the entry's name.
					UMSocialService controller = UMServiceFactory.getUMSocialService("我要去"+DailyScheduleDetailActivity.scheduleInfo.name+"了, @学习助手", RequestType.SOCIAL);
					SocializeConfig config=controller.getConfig();
					// Offers two preset platforms and turns off the mail and SMS targets.
					config.setPlatforms(SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA);
					config.setShareMail(false);
					config.setShareSms(false);
					
					// The WeChat handler reads these static fields, so they are set before the
					// handler is created.
					UMWXHandler.WX_APPID="YOUR_WX_APPID";					
					UMWXHandler.CONTENT_URL="http://www.school.example";
					UMWXHandler wxHandler=UMServiceFactory.getUMWXHandler(DailyScheduleDetailActivity.this);
					// Adds two custom share entries; each one's click callback only sets the
					// static content title.
					wxHandler.addWXCustomPlatform(controller, "微信", R.drawable.weixin_icon, false, new SocializeListeners.OnCustomPlatformClickListener() {
						
						@Override
						public void onClick(CustomPlatform platform, String shareContent,
								UMediaObject shareMedia) {		
							UMWXHandler.CONTENT_TITLE="分享到微信";
						}
					});
					wxHandler.addWXCustomPlatform(controller, "朋友圈", R.drawable.wxcircel, true, new SocializeListeners.OnCustomPlatformClickListener() {
						
						@Override
						public void onClick(CustomPlatform platform, String shareContent,
								UMediaObject shareMedia) {	
							UMWXHandler.CONTENT_TITLE="分享到微信朋友圈";
						}
					});
					
					controller.openShare(DailyScheduleDetailActivity.this, false);
				}
			});
		}
		Button btAdd=(Button)findViewById(R.id.buttonAdd);
		btAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in this order: name, date text, then a date in the past. The first
				// failure shows a toast and returns, leaving the form open.
				if(editText1.getText().toString().trim().length()==0)
				{
					Toast.makeText(DailyScheduleDetailActivity.this, "请填写事件名称", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(textView2.getText().toString().trim().length()==0)
				{
					Toast.makeText(DailyScheduleDetailActivity.this, "请选择日期", Toast.LENGTH_SHORT).show();
					return;
				}

				// The time is compared with now, so a time picked even one minute ago is rejected.
				Date date=(Date)textView2.getTag();
				if(date.getTime()<(new Date()).getTime())
				{
					Toast.makeText(DailyScheduleDetailActivity.this, "请选择正确的日期", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				Utils.ScheduleInfo info;
				// Add mode builds a new object; modify mode overwrites the fields of the object
				// that was shown.
				if(type==DailyScheduleDetailAdd)
				{
					info=new Utils.ScheduleInfo();
				}
				else
				{
					info=scheduleInfo;
				}
				
				info.name= editText1.getText().toString().trim();
				info.date=date;
				info.category=textView3.getText().toString().trim();
				info.message=editText4.getText().toString().trim();
				info.top=checkBox5.isChecked();
				// -1 means no alarm
				if(checkBox6.isChecked())
					info.index=ProfileSelectActivity.select;
				else
					info.index=-1;
				// The same object goes to add or update according to the mode read in onCreate.
				if(type==DailyScheduleDetailAdd)
					DailyScheduleActivity.addSchedule(info);
				else
					DailyScheduleActivity.updateSchedule(info);
				DailyScheduleDetailActivity.this.finish();
			}
		});
		// The picker returns nothing directly; its choice is read from the shared index in
		// onResume.
		findViewById(R.id.textViewAlarmTimeContent).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkBox6.isChecked())
				{
					Intent intent=new Intent(DailyScheduleDetailActivity.this,ProfileSelectActivity.class);
					startActivity(intent);
				}
			}
		});
		// Hides the keyboard for both text fields before the dialog opens. The dialog starts at
		// the stored date, or at now if none is set yet.
		findViewById(R.id.textViewSelect).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = ( InputMethodManager ) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(editText4.getWindowToken(), 0);
				DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(
						DailyScheduleDetailActivity.this);
				dateTimePicKDialog.textView=textView2;
				dateTimePicKDialog.dateTimePicKDialog(textView2.getTag()==null?new Date():(Date)textView2.getTag(),0);
			}
		});
	}
	/**
	 * Runs again after ProfileSelectActivity closes, so the label picks up a select index that may
	 * have changed there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(checkBox6.isChecked())
			textView7.setText(ProfileSelectActivity.strings[ProfileSelectActivity.select]);
		else
			textView7.setText("");
	}
}
