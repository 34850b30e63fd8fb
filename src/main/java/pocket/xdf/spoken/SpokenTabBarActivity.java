/*
 * Hosts the spoken-course screen as a TabActivity with three TabView tabs: a SpokenListActivity
 * started with extra b set to true, SpokenMainActivity, and a second SpokenListActivity. The
 * screen opens on the middle tab. The first and third tabs need a logged-in user: while
 * Utils.GetUserInfo() is null, a touch opens a LoginDialog, and the tab is selected only if a user
 * exists once the dialog closes. A gif view, visible only on the middle tab, fetches a course over
 * the network and opens SpokenDetailActivity for it.
 */
package pocket.xdf.spoken;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;

import pocket.xdf.R;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.TabView;
import pocket.xdf.utility.Utils;

public class SpokenTabBarActivity extends TabActivity {

	public static final String TAB_1 = "tab1";
	public static final String TAB_2 = "tab2";
	public static final String TAB_3 = "tab3";
	
	private TabHost m_tabHost;
	
    /**
     * Non-null while a request runs; the click handler checks it so a second tap cannot start a
     * parallel request.
     */
    ProgressDialog mwaintingDialog;
	
	private View gifView;
	

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.coursetab);
	        
	       
	        gifView = findViewById(R.id.gifView);
	        
	        gifView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(mwaintingDialog == null){
						mwaintingDialog = ProgressDialog.show(SpokenTabBarActivity.this, "数据请求", "请稍后...");
						NetWork.NetWorkGetSpokenCourseDetailByShake task = new NetWork.NetWorkGetSpokenCourseDetailByShake();
						task.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener(){

							@Override
							public void onFinished(NetWork.NewWorkTask task) {
								// Dismissed and cleared before mCode is checked, so the guard is
								// released whatever the result.
								mwaintingDialog.dismiss();
								mwaintingDialog = null;
								
								// Only mCode 1 opens the detail screen; any other code just closes
								// the dialog and shows nothing.
								if(task.mCode == 1){
									NetWork.NetWorkGetSpokenCourseDetailByShake t = (NetWork.NetWorkGetSpokenCourseDetailByShake)task;
									Intent intent = new Intent(SpokenTabBarActivity.this,SpokenDetailActivity.class);
									// HashMap is Serializable, so it can travel as the extra
									// "course"; only courseid and title go into it.
									HashMap<String,Object> course = new HashMap<String,Object>();								
									course.put("courseid",t.courseInfo.courseID);
									course.put("title", t.courseInfo.title);	
									
									intent.putExtra("course", course);
									startActivity(intent);
								}
							}
							
						});
						task.execute();
					}
					
					
				}
	        	
	        });
	        
	        
	        m_tabHost = getTabHost();
       
	        
            // The layout's cover view is stored in a static field of SpokenListActivity; a tap on
            // it hides it and switches to the middle tab.
            SpokenListActivity.coverView = findViewById(R.id.imageViewStudy);
            
            SpokenListActivity.coverView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					SpokenListActivity.coverView.setVisibility(View.INVISIBLE);
					m_tabHost.setCurrentTabByTag(TAB_2);
				}
            	
            });
           
            TabView tabView = new TabView(this,R.drawable.a_kouyuxiangqing_tab1,R.drawable.a_kouyuxiangqing_tab1_selected);            
            
            // Logged-out users get the login dialog instead of the tab
            tabView.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true on ACTION_DOWN consumes the touch, so the tab is not selected
					// while logged out; with a user present it returns false and the tab handles
					// the touch normally.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						if(Utils.GetUserInfo() == null){
							LoginDialog dlg = new LoginDialog(SpokenTabBarActivity.this);
							dlg.show();
							// Attached after show(); on dismiss the tab is selected only if the
							// login produced a user.
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){

								@Override
								public void onDismiss(DialogInterface dialog) {
									if(Utils.GetUserInfo() != null){
										m_tabHost.setCurrentTabByTag(TAB_1);
									}
								}
								
							});
							
							return true;
						} 
					}
					return false;
				}
   
            });
            
            Intent intent1 = new Intent(this, SpokenListActivity.class);
            // Only the first tab gets extra b; it is how the two SpokenListActivity tabs differ in
            // their Intents.
            intent1.putExtra("b", true);
            m_tabHost.addTab(m_tabHost.newTabSpec(TAB_1).setIndicator(tabView).setContent(intent1));
            m_tabHost.addTab(m_tabHost.newTabSpec(TAB_2).setIndicator(new TabView(this,R.drawable.a_kouyuxiangqing_tab2,R.drawable.a_kouyuxiangqing_tab2_selected)).setContent(new Intent(this, SpokenMainActivity.class)));
            
            TabView tView = new TabView(this,R.drawable.a_kouyuxiangqing_tab3,R.drawable.a_kouyuxiangqing_tab3_selected);
            // The same login gate as the first tab, selecting TAB_3 after a successful login.
            tView.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						if(Utils.GetUserInfo() == null){
							LoginDialog dlg = new LoginDialog(SpokenTabBarActivity.this);
							dlg.show();
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){

								@Override
								public void onDismiss(DialogInterface dialog) {
									if(Utils.GetUserInfo() != null){
										m_tabHost.setCurrentTabByTag(TAB_3);
									}
								}
								
							});
							
							return true;
						} 
					}
					return false;
				}
   
            });
            m_tabHost.addTab(m_tabHost.newTabSpec(TAB_3).setIndicator(tView).setContent(new Intent(this, SpokenListActivity.class)));
           
            

            m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){

    			@Override
    			public void onTabChanged(String tabId) {
    				if (TAB_1.equals(tabId) || TAB_3.equals(tabId))
    					gifView.setVisibility(View.INVISIBLE);
    				else
    					gifView.setVisibility(View.VISIBLE);
    			}
    	   
    	    });
    	        
    	          
    	        // Index 1 is TAB_2, the second tab added. Adding tabs already made index 0
    	        // current, so this is a real change and runs the listener set above, which shows
    	        // the gif view.
    	        m_tabHost.setCurrentTab(1);
 	    	
 		}
}
