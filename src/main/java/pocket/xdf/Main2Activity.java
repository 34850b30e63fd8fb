/*
 * Builds the 更多 screen. Each entry opens its activity through one shared intent, and the login
 * button either runs LoginDialog or asks to confirm a logout. The button's label always follows
 * Utils.GetUserInfo(): null shows 登录, a user shows 退出当前账号. The label is refreshed in onResume,
 * after the login dialog closes and after the logout request finishes. The profile entry asks for
 * a login first, and the back key asks before it ends the whole process.
 */
package pocket.xdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.umeng.fb.UMFeedbackService;

import pocket.xdf.more.AboutActivity;
import pocket.xdf.more.AppWallActivity;
import pocket.xdf.more.MessageListActivity;
import pocket.xdf.more.ProfileInfoActivity;
import pocket.xdf.more.SettingActivity;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class Main2Activity extends Activity {

	
	private Context context;
	/**
	 * Extras stay on this shared intent. After 活动 puts "push" true, every later entry started
	 * through it carries that extra too.
	 */
	private Intent intent;
	
	/**
	 * Read by the dismiss, logout and onResume callbacks; its label is the only place this screen
	 * shows the login state.
	 */
	Button buttonLogin;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moremain);
		
		// One Intent is shared by every entry below. Each click sets its target class again before
		// starting it.
		intent = new Intent();
		context = this;
		
		// 设置
		findViewById(R.id.textview_setting).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				intent.setClass(context, SettingActivity.class);
				startActivity(intent);
			}
		});

		// Login / logout
		buttonLogin = (Button)findViewById(R.id.btnlogin_out);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.GetUserInfo()==null)
				{
					LoginDialog login=new LoginDialog(Main2Activity.this);
					login.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface arg0) {
							// The dialog can close with or without a successful login, so the
							// label is set from the login state after it is dismissed.
							if(Utils.GetUserInfo() == null)
								buttonLogin.setText("登录");
							else
								buttonLogin.setText("退出当前账号");
						}
					});
					login.show();
				}
				else
				{
					AlertDialog.Builder  dialog = new AlertDialog.Builder(Main2Activity.this);  
					dialog.setMessage("是否注销");  
					dialog.setNegativeButton("注销", new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog ,  int which) {  
							// Tells the server that this device id is logging out. The local
							// session is dropped in the finish callback.
							NetWork.NetWorkCommitDeviceID t=new NetWork.NetWorkCommitDeviceID();
							// The device is identified by its JPush id, the same id that
							// LoginDialog commits after a login.
							t.UUID=JPushInterface.getUdid(Main2Activity.this);
							t.bLogout=true;
							t.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener(){
								@Override
								public void onFinished(NetWork.NewWorkTask task) {
									// This listener ignores task.mCode, so the local session ends
									// even when the logout request fails.
									Utils.UserLogout();
									if(Utils.GetUserInfo() == null)
										buttonLogin.setText("登录");
									else
										buttonLogin.setText("退出当前账号");									
								}						
							});
							t.execute();
							// The stored userid and refreshToken are cleared right away.
							// Utils.UserLogout runs only once the logout request finishes, and the
							// button label changes only then.
							SharedPreferences.Editor editor = getSharedPreferences("login", MODE_PRIVATE).edit();
							editor.putString("userid", "");
							editor.putString("refreshToken", "");
							editor.commit();
							
						}  
					});  
					// Cancelling leaves both the session and the stored values untouched.
					dialog.setNeutralButton("取消", null);  
					dialog.show();
				}
				
				
			}
		});
		
		// 关于
		findViewById(R.id.textview_about).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				intent.setClass(context, AboutActivity.class);
				startActivity(intent);
			}
		});
		
		//更多应用
		findViewById(R.id.textview_moreapp).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				intent.setClass(context, AppWallActivity.class);
				startActivity(intent);
			}
		});
		
		// UMeng Feedback
		findViewById(R.id.textview_feedback).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The UMeng SDK runs the whole feedback flow, so this screen keeps no state for
				// it.
				UMFeedbackService.openUmengFeedbackSDK(Main2Activity.this);
			}
			
		});
		
		// 活动
		findViewById(R.id.textview_huodong).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				intent.setClass(context, MessageListActivity.class);
				// Opened over the tabs, not as one: "push" gives it a back arrow and a back key that closes it.
				intent.putExtra("push", true);
				startActivity(intent);
			}
		});
		
		
		
		// 个人信息
		findViewById(R.id.textview_profileinfo).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A null user means that nobody is logged in.
				if(Utils.GetUserInfo() == null)
				{
					// Without a user, login comes first; the profile is opened from the dismiss
					// callback.
					LoginDialog login=new LoginDialog(Main2Activity.this);
					login.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface arg0) {
							if(Utils.GetUserInfo() == null)
								buttonLogin.setText("登录");
							else
							{
								// The profile opens only if the login dialog closed with a user
								// logged in.
								intent.setClass(context, ProfileInfoActivity.class);
								startActivity(intent);
								buttonLogin.setText("退出当前账号");
							}
						}
					});
					login.show();
				}
				else				
				{
					// A user is already logged in, so the profile opens at once.
					intent.setClass(context, ProfileInfoActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login state can change in other screens, so the label is refreshed every time this
		// screen comes back.
		if(Utils.GetUserInfo() == null)
			buttonLogin.setText("登录");
		else
			buttonLogin.setText("退出当前账号");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key opens the dialog. Returning true keeps the
		// default back handling from finishing the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
			alertbBuilder.setTitle("提示").setMessage("你确定要离开？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming ends the whole process, not just this activity.
									int nPid = android.os.Process.myPid();
									android.os.Process.killProcess(nPid);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling only closes the dialog; the activity stays open.
									dialog.cancel();
								}
							}).create();
			alertbBuilder.show();
			return true;
		} else {
			// Every other key, and each repeat of a held back key, gets the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
