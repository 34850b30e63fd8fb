/*
 * Shows one spoken-course lesson. It loads the lesson detail from the network and, when the
 * request fails, falls back to a local SQLite copy; either way it then rewrites that cached row.
 * The play button either opens the already-downloaded video or downloads the video and then the
 * test audio through the inner DownloadTask, into paths from Utils.GetSpokenLocalPath. One
 * ProgressDialog field serves the loading phase, the download progress bar and onPause.
 * DetailCourseInfo is the shared record: the detail task fills it, and it is handed to the
 * download task, the vote task in publish and the exercise screen.
 */
package pocket.xdf.spoken;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import pocket.xdf.R;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.GetRoundedImageTask;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class SpokenDetailActivity extends Activity {
	Intent    intent = new Intent();
	NetWork.NetWorkGetSpokenCourseDetail mGetDetail;
	/**
	 * Single dialog slot, used first for the loading spinner and later for the download progress
	 * bar. Null means no dialog is showing, and the play button relies on that to avoid starting a
	 * second download.
	 */
	ProgressDialog mwaitingDialog;
	/**
	 * Map from the launching intent's "course" extra. It must hold "courseid" and "title"; the
	 * exercise button adds "testContent" before passing it on.
	 */
	HashMap<String, Object> course;
	Utils.SpokenCourseInfo DetailCourseInfo;
	Context context = this;
	ImageView spokenAvater;
	TextView spokenContent;
	Button btnflower;
	Button btnegg;
	/**
	 * Shown counts: set from the loaded detail, then raised by one locally on each successful vote
	 * in publish, without asking the server again.
	 */
	long flower = 0;
	long egg  = 0;
	NetWork.NetWorkOperateCourse mNetWorkOperateCourse;
	boolean isPaused = false;
	Button btnplay;
    /**
     * Running download, or null. onPause cancels and clears it; a finishing task clears it only if
     * it is still the current one.
     */
    DownloadTask download;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spokendetail);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SpokenDetailActivity.this.finish();
			}
		});
        course = (HashMap)getIntent().getSerializableExtra("course");
		((TextView) findViewById(R.id.nav_title)).setText("视频详情");
		// Stays up until the detail listener or onPause dismisses it, so the play button ignores
		// taps meanwhile.
		mwaitingDialog = ProgressDialog.show(SpokenDetailActivity.this, "", "加载中");
		mGetDetail = new NetWork.NetWorkGetSpokenCourseDetail();
        DetailCourseInfo = new Utils.SpokenCourseInfo();
        // Both keys must be present; a missing key makes toString throw NullPointerException.
        DetailCourseInfo.courseID = course.get("courseid").toString();
        DetailCourseInfo.title    = course.get("title").toString();
		// The task is handed this same object, and the listener below reads its fields once the
		// task finishes.
		mGetDetail.courseInfo = DetailCourseInfo;
		spokenAvater  =(ImageView)findViewById(R.id.spokenavater);
		spokenContent =(TextView)findViewById(R.id.spokencontent);
	    btnflower =(Button)findViewById(R.id.btnflower);
        btnegg    =(Button)findViewById(R.id.btnegg);
		
        mGetDetail.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener(){
			@Override
			public void onFinished(NetWork.NewWorkTask task)
			{
				if(mwaitingDialog!=null){
					mwaitingDialog.dismiss();
					mwaitingDialog=null;
				}
				// Any code other than 1 counts as failure; publish uses the same rule. On failure
				// the cached copy for this courseID, if one exists, overwrites the fields. The
				// cache keeps no teacherFace, flower or egg, so those keep whatever the object
				// already holds.
				if(task.mCode!=1){
					DBHelper sqLiteOpenHelper = new DBHelper(SpokenDetailActivity.this, DBHelper.SPOKENSTUDY + ".db");
			        SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();
			        Cursor cursor = database.query(DBHelper.SPOKENSTUDY, new String[] { "courseID", "title", "video", "preface", "testContent", "testAudio", "_id" },
			        		"courseID=?", new String[] { DetailCourseInfo.courseID }, null, null, "_id asc");
			        // Takes the lowest _id row only; the delete-then-insert below keeps at most
			        // one row per course anyway.
			        if (cursor.moveToNext())
			        {
			        	DetailCourseInfo.courseID  = cursor.getString(0);
			        	DetailCourseInfo.title   = cursor.getString(1);
			        	DetailCourseInfo.video   = cursor.getString(2);
			        	DetailCourseInfo.preface = cursor.getString(3);
			        	DetailCourseInfo.testContent = cursor.getString(4);
			        	DetailCourseInfo.testAudio   = cursor.getString(5);
				     }
			        cursor.close();
			        database.close();
				}
				GetRoundedImageTask.LoadImage(DetailCourseInfo.teacherFace,spokenAvater,0);
				// An empty preface shows the placeholder text instead.
				spokenContent.setText(DetailCourseInfo.preface.length()>0?DetailCourseInfo.preface:"暂无标题");
				flower = DetailCourseInfo.flower;
				egg    = DetailCourseInfo.egg;
		        btnflower.setText("鲜花   " + flower);
		        btnegg.setText("鸡蛋   " + egg);
		        //存入数据库
                //存储到本地
                DBHelper sqLiteOpenHelper = new DBHelper(SpokenDetailActivity.this,DBHelper.SPOKENSTUDY+".db");  
                SQLiteDatabase database   = sqLiteOpenHelper.getWritableDatabase();      
                // Deleting before inserting makes this an upsert that keeps one row per courseID.
                // lastTime has minute precision in "yyyy-MM-dd HH:mm" form.
                database.delete(DBHelper.SPOKENSTUDY, "courseID=?", new String[] { DetailCourseInfo.courseID });  
                ContentValues values=new ContentValues();
                values.put("courseID",   DetailCourseInfo.courseID);
                values.put("title",   DetailCourseInfo.title); 
                values.put("video",   DetailCourseInfo.video); 
                values.put("preface",   DetailCourseInfo.preface); 
                values.put("testContent",   DetailCourseInfo.testContent); 
                values.put("testAudio",   DetailCourseInfo.testAudio); 
                SimpleDateFormat sdf   = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String sdstr=sdf.format(new Date()); 
                values.put("lastTime",   sdstr); 
                database.insert(DBHelper.SPOKENSTUDY, null, values);
                database.close();
				//填补空白
				View scroll = findViewById(R.id.sdetailcontent);
				View layout = findViewById(R.id.layout);
				View bg = findViewById(R.id.bg);
                Log.v("layout",""+layout.getHeight());
                Log.v("scroll",""+scroll.getHeight());
				// When the content is shorter than the scroll view, the background is stretched to
				// the scroll view's height so it covers the visible area.
				if(layout.getHeight()<scroll.getHeight()){
					bg.getLayoutParams().height = scroll.getHeight();
				}
		        
		        // Switches to the play icon as soon as the detail shows the video is already
		        // cached.
		        File video = new File(Utils.GetSpokenLocalPath(DetailCourseInfo.video));
		        if(video.isFile()){
		        	 btnplay.setBackgroundResource(R.drawable.a_kouyuketang_lianxi_button_play);
		         }
			}
		});
        mGetDetail.execute();

	  // Assigned only after the detail request has started; the detail listener and onResume read
	  // it later.
	  btnplay = (Button)findViewById(R.id.play);
      btnplay.bringToFront();
      btnplay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{   
				Log.v("",Utils.GetSpokenLocalPath(DetailCourseInfo.video));
		        File video = new File(Utils.GetSpokenLocalPath(DetailCourseInfo.video));
		        // isFile: an empty video (detail not loaded, nothing cached) maps to the Spoken folder.
		        if(video.isFile()){
		        	Intent i;
					i = new Intent(SpokenDetailActivity.this,SpokenFullVideoActivity.class);
					i.putExtra("uri",  Utils.GetSpokenLocalPath(DetailCourseInfo.video));
					startActivity(i);
		        } else {
		        	// While any dialog shows, whether the loading one or a running download's, a
		        	// tap does nothing, so only one download runs at a time.
		        	if(null==mwaitingDialog){
		        		mwaitingDialog = new ProgressDialog(SpokenDetailActivity.this);
		        		mwaitingDialog.setMax(100);
		        		mwaitingDialog.setProgress(0);
		        		mwaitingDialog.setTitle("正在下载");
		        		mwaitingDialog.setMessage("请稍后...");
		        		// The user cannot dismiss it; only onPause or the task's onPostExecute do.
		        		mwaitingDialog.setCancelable(false);
		        		mwaitingDialog.setCanceledOnTouchOutside(false);
		        		mwaitingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	                    mwaitingDialog.show();

		        		download = new DownloadTask();
		            	download.context = SpokenDetailActivity.this;
		            	// The task reads its own fields, not the activity's, so both are set
		            	// before execute.
		            	download.DetailCourseInfo = DetailCourseInfo;
		            	download.execute();
		        	}
		        }
			}
       });
  
      btnflower.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{   
				// Voting needs a logged-in user. Otherwise a prompt offers login, with cancel on
				// the neutral button.
				if(Utils.GetUserInfo()==null)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("要先登录哦");
					
					builder.setNegativeButton("登录", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							LoginDialog m = new LoginDialog(context);
							m.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
								@Override
								public void onDismiss(DialogInterface dialog) {
									// Runs however the login dialog closes, so the vote is sent
									// only if the login actually succeeded.
									if(Utils.GetUserInfo()!=null)
									{
										publish(0);
									}
									
								}
							});
							
							m.show();
							
						}
					});
					builder.setNeutralButton("取消", null);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
				else
				{
					publish(0);
				}
				
			}
		});

      // Same flow as the flower button, but it sends type 1.
      btnegg.setOnClickListener(new View.OnClickListener(){
  		@Override
  		public void onClick(View v)
  		{   
				if(Utils.GetUserInfo()==null)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("要先登录哦");
					
					builder.setNegativeButton("登录", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							LoginDialog m = new LoginDialog(context);
							m.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
								@Override
								public void onDismiss(DialogInterface dialog) {
									if(Utils.GetUserInfo()!=null)
									{
										publish(1);
									}
									
								}
							});
							
							m.show();
							
						}
					});
					builder.setNeutralButton("取消", null);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
				else
				{
					publish(1);
				}
  		}
  	});		

      final Button btnshare =(Button)findViewById(R.id.btnshare);
      btnshare.setOnClickListener(new View.OnClickListener() {  
          @Override  
          public void onClick(View v) {  
               final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
               controller.registerListener(new SocializeListeners.SnsPostListener() {  
							@Override  
							public void onStart() {  
								Toast.makeText(SpokenDetailActivity.this, "分享中...", Toast.LENGTH_SHORT).show();  
							}  
							@Override  
							public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {  
								 // Results from the two WeChat platforms show no toast. For the
								 // others, only code 200 does, and both branches show the same
								 // text whatever the member value is.
								 if (platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.WEIXIN_CIRCLE){   
									if(eCode==200){
										if(Utils.GetUserInfo()!=null&&Utils.GetUserInfo().Member!=0){
											Toast.makeText(SpokenDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
										}else Toast.makeText(SpokenDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
									}
                                  }   
							}  
			  });  
			  // Turns off the SDK's own toasts; the listener above supplies the messages.
			  controller.getConfig().closeToast();
			  // The course link goes both into the share text and as the WeChat target URL, so a
			  // shared post points to this course.
			  String weixin="http://app.example/api/index.php?m=api&c=index&a=kouyu&cmdid=2&course_id=" + DetailCourseInfo.courseID;
			  controller.setShareContent("我在用@口语学堂学习口语，你也来试试！" + weixin);  
               controller.getConfig().setShareMail(false);  
               controller.getConfig().setShareSms(false);
               // The same four platforms, listed in the same order for the share panel.
               controller.getConfig().setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
               controller.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);
               controller.getConfig().supportWXPlatform(SpokenDetailActivity.this,  "YOUR_WX_APP_ID",weixin).setWXTitle("");  
               controller.getConfig().supportWXCirclePlatform(SpokenDetailActivity.this,"YOUR_WX_APP_ID", weixin).setCircleTitle("");
               // No media is attached, so the share is text only.
               controller.setShareMedia(null); 
               controller.openShare(SpokenDetailActivity.this, false);
          }  
      });  
      //测验
      final Button btnexercise =(Button)findViewById(R.id.btnexercise);
      btnexercise.setOnClickListener(new View.OnClickListener() {  
          @Override  
          public void onClick(View v) {   
        		Intent intent = new Intent(SpokenDetailActivity.this,SpokenExerciseActivity.class);
        		// testContent is added to the map before the map is put into the extra. The static
        		// courseInfo is set before startActivity so the exercise screen can find it.
        		course.put("testContent", DetailCourseInfo.testContent);
        		intent.putExtra("course", course);
        		//测验
        		SpokenExerciseActivity.courseInfo = DetailCourseInfo;
        		startActivity(intent);
		  }  
      });  
	}
	
	/**
	 * Sends a vote: type 0 is a flower, any other value an egg. On success it toasts and raises
	 * the matching count by one, for example 12 flowers become "鲜花   13". On failure it toasts the
	 * task's error text.
	 */
	void publish(final int type){
		mNetWorkOperateCourse = new NetWork.NetWorkOperateCourse();
		mNetWorkOperateCourse.courseInfo = DetailCourseInfo;
		mNetWorkOperateCourse.type = type;
		// Local, so a second vote sent before the first answer does not change the first one's text.
		final String toastText;
		if(type==0){ toastText = "鲜花香";	 }
		else       { toastText = "扔鸡蛋";	 }
		mNetWorkOperateCourse.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener(){
			@Override
			public void onFinished(NetWork.NewWorkTask task)
			{
				if(task.mCode == 1){
					Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
					if(type == 0){
						flower++;
						btnflower.setText("鲜花   " + flower);
					} else {
						egg++;
						btnegg.setText("鸡蛋   " + egg);
					}
				}
				else{
					Toast.makeText(context, task.error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mNetWorkOperateCourse.execute();
	}
	
	@Override   
	   protected void onResume() { 
	      super.onResume(); 
	      
	      // Skipped while video is null or empty, for example before any detail has loaded.
	      if(DetailCourseInfo.video != null&& DetailCourseInfo.video.length()>0){
	    	  File video = new File(Utils.GetSpokenLocalPath(DetailCourseInfo.video));
	          // Checked on every resume, so a video downloaded or removed elsewhere shows the
	          // right icon.
	          if(video.exists()){
	        	  btnplay.setBackgroundResource(R.drawable.a_kouyuketang_lianxi_button_play);
	          }  else {
	        	  btnplay.setBackgroundResource(R.drawable.a_kouyuxiangqing_load_icon);
	          }
	      }
	      btnplay.setVisibility(View.VISIBLE);
	      btnplay.bringToFront(); 
	   } 
	  
	   @Override   
	   protected void onPause() { 
	      super.onPause(); 
	      // The loop sees the flag at its next 4 KB chunk and throws, which deletes the partial
	      // file. The dialog is dismissed here too, so the cancelled task's onPostExecute leaves
	      // the UI alone.
	      if(download!=null){
	    	  download.bCancel= true;
	      }
	      if(mwaitingDialog!=null){
				mwaitingDialog.dismiss();
				mwaitingDialog=null;
	      }
	      // Cleared so the next play tap creates a fresh task.
	      download = null;
	   } 
	   
	   @Override   
	   protected void onDestroy() { 
	      super.onDestroy();
	   }
	   /**
	    * Inner class, so it uses the activity's mwaitingDialog and btnplay directly.
	    * doInBackground downloads on a worker thread, while progress updates and onPostExecute run
	    * on the UI thread.
	    */
	   public class DownloadTask extends AsyncTask<Object, Object, Object> {
		   public Activity context;
	        /**
	         * Its own reference, set by the play button before execute; it has the same name as
	         * the activity's field.
	         */
	        private Utils.SpokenCourseInfo DetailCourseInfo;
	        /**
	         * Reset for each file and read by the UI-thread runnable to compute progress.
	         */
	        int totalLength = 0;
	        int downloadLength = 0;
	        /**
	         * Label for the current phase, video then audio, shown as the progress dialog's
	         * message.
	         */
	        String text = ""; 
	        boolean bCancel = false;
	        /**
	         * Downloads one URL to its local path, writing from the start of the file. It skips
	         * the body entirely when the local length already equals the server's reported length.
	         * On any I/O failure it deletes the local file.
	         */
	        void download(String uri){
	        	InputStream inputStream = null;
	        	HttpURLConnection connection = null;
	        	RandomAccessFile tmpFile = null;
	            try {
	            	URL url = new URL(uri);
	            	connection = (HttpURLConnection)url.openConnection();
                    // Connect timeout 5 s, read timeout 10 s.
                    int timeoutConnection = 5000;  	
	  				connection.setConnectTimeout(timeoutConnection);//设置连接超时时间  
	  		       	int timeoutSocket = 10000;  
	 			    connection.setReadTimeout(timeoutSocket); 
	 			    connection.setRequestMethod("GET");
	            	File f = new File(Utils.GetSpokenLocalPath(uri));
	        		if(!f.exists()){
	        			f.createNewFile();
	        		}
	        		// HttpURLConnection reports -1 when the length is unknown; progress is then
	        		// never shown, but the body is still read.
	        		totalLength = connection.getContentLength();
	        		downloadLength = 0;
	    			// "rwd" forces each write's content to the device before write returns; the
	    			// file pointer starts at 0.
	    			tmpFile = new RandomAccessFile(Utils.GetSpokenLocalPath(uri), "rwd");
	    			int length = -1;
	    			byte[] buffer=new byte[1024*4];
					// Example: a local file of 1,048,576 bytes with a reported length of 1,048,576
					// counts as complete, so no body is read.
					if(f.length() != connection.getContentLength() ){//如果是没有下载完整的文件
						 inputStream = connection.getInputStream();
		    			 while((length = inputStream.read(buffer))!=-1){
		    				 if(bCancel){
		    					 throw new IOException();
		    				 }
		    				 tmpFile.write(buffer,0,length);
		    				 Log.i("已完成：",length + " totle " + connection.getContentLength());
		    				 downloadLength += length;
		    				//  更新状态
		    				 if(mwaitingDialog!=null && totalLength >0){
		    					 context.runOnUiThread(new Runnable(){	
									@Override
									public void run(){				
		    				        if(mwaitingDialog!=null){
                                        mwaitingDialog.setMessage(text);
                                        // Long arithmetic avoids int overflow: 30,000,000 of
                                        // 60,000,000 bytes gives 100L × 30,000,000 =
                                        // 3,000,000,000, above the int maximum, then / 60,000,000
                                        // = 50.
                                        mwaitingDialog.setProgress((int) (100L * downloadLength / totalLength));
		    				        }
									} 	            
		    				}); 
		    				 }
		    			 }	
					}
        		} catch (MalformedURLException e) {  
        		    // Must be caught before IOException, its superclass. The local file is deleted
        		    // so that a partial download does not pass the play button's isFile check
        		    // later.
        		    e.printStackTrace();  
        		    //删除临时文件
        			if(tmpFile!=null){
        				try {
        					tmpFile.close();
        				} catch (IOException ex) {
        					ex.printStackTrace();
        				}
        				// Set to null so the finally block does not close it a second time.
        				tmpFile = null;
        			}
        			File f = new File(Utils.GetSpokenLocalPath(uri));
	        		if(f.exists()){ f.delete();	}
        		} catch (IOException e) {  
        		    // Also reached on cancellation, because the loop throws IOException when
        		    // bCancel is set.
        		    e.printStackTrace();  
        		    //删除临时文件
        			if(tmpFile!=null){
        				try {
        					tmpFile.close();
        				} catch (IOException ex) {
        					ex.printStackTrace();
        				}
        				tmpFile = null;
        			}
        			File f = new File(Utils.GetSpokenLocalPath(uri));
	        		if(f.exists()){ f.delete();	}
        		} finally {
        			try{
        				// Errors while closing are only printed.
        				if(inputStream!=null) inputStream.close();
        				if(connection!=null) connection.disconnect();
            			if(tmpFile!=null) tmpFile.close();
        			}catch(IOException ex) { ex.printStackTrace(); }
        		}   
	        }
	        /**
	         * Video first, then audio. The audio is skipped if the video phase was cancelled.
	         */
	        protected Object doInBackground(Object... paramss)
	    	{  
                text = "视频";
	    		// An empty URL means the file is skipped and nothing is downloaded for it.
	    		if(DetailCourseInfo.video.length()>0){
	    			download(DetailCourseInfo.video);
	    		}
	    		if(!bCancel){
	    			text = "音频";
	    			if(DetailCourseInfo.testAudio.length()>0){
	    				download(DetailCourseInfo.testAudio);
	    			}
	    		}
	    		return null;
	    	}

	    	protected void onPostExecute(Object Code) {
	    		super.onPostExecute(Code);
	    		// A cancelled task shows nothing, since onPause already dismissed the dialog.
	    		if(!bCancel){
	    			if(mwaitingDialog!=null){
	    				mwaitingDialog.dismiss();
	    				mwaitingDialog=null;
	    			}
	    			// Success is judged only by the video file existing. A failed audio download
	    			// still reports done. isFile, because a course without a video maps to the
	    			// Spoken folder itself.
	    			File f = new File(Utils.GetSpokenLocalPath(DetailCourseInfo.video));
	        		if(f.isFile()){ 
	        			Toast.makeText(context, "下载完毕",Toast.LENGTH_SHORT).show();
	        			btnplay.setBackgroundResource(R.drawable.a_kouyuketang_lianxi_button_play);
	        		}
	        		else Toast.makeText(context,"下载失败", Toast.LENGTH_SHORT).show();
	    		}
	    		// A task cancelled by onPause may end after a new one started; it leaves that one's field.
	    		if(download == this)
	    			download = null;
	    	}
	   }
}
