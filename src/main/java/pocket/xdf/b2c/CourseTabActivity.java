/*
 * Builds a four-tab screen in which each tab hosts its own activity, and the last tab is guarded
 * by a login check. Before any tab is created, a default city is filled in if none is set. The tab
 * host is kept in a static field that is cleared when the activity is destroyed.
 */
package pocket.xdf.b2c;

import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import pocket.xdf.R;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.TabView;
import pocket.xdf.utility.Utils;

public class CourseTabActivity extends TabActivity{
	static public final String TAB_COURSE = "tab_course";
	static public final String TAB_CATEGORY = "tab_category";
	static public final String TAB_SHOPKART = "tab_shopkart";
	static public final String TAB_MYOREDER = "tab_myorder";
	
	/**
	 * Static so that other code can switch tabs. It is assigned in onCreate and reset to null in
	 * onDestroy.
	 */
	static public TabHost m_tabHost=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab);
		
		// When cityID is null or empty, a fixed default city is written first, so the tab
		// activities started below already find a city set.
		if( Utils.cityID==null || Utils.cityID.length()==0)
		{
			Utils.cityID="1";
			Utils.cityName="北京";
			Utils.weathID = "101010100";
		}
		
		m_tabHost = getTabHost();
		m_tabHost.addTab(m_tabHost.newTabSpec(TAB_COURSE)
				.setIndicator(new TabView(this,R.drawable.class_m1_az,R.drawable.class_m1c_az))
            	.setContent(new Intent(this, CourseActivity.class)));
		
		m_tabHost.addTab(m_tabHost.newTabSpec(TAB_CATEGORY)
			.setIndicator(new TabView(this,R.drawable.class_m2_az,R.drawable.class_m2c_az))
			.setContent(new Intent(this,CategoryActivity.class)));
		
		m_tabHost.addTab(m_tabHost.newTabSpec(TAB_SHOPKART)
			.setIndicator(new TabView(this,R.drawable.class_m3_az,R.drawable.class_m3c_az))
			.setContent(new Intent(this,ShoppingKartActivity.class)));
		
		TabView tabview = new TabView(this,R.drawable.class_m4_az,R.drawable.class_m4c_az);
		tabview.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				boolean res = false;
		    	// Only the press is checked. Returning true consumes it, so the tab host does not
		    	// switch to the order tab while no user is logged in. When a user is present, res
		    	// stays false and normal tab selection goes ahead.
		    	if (event.getAction() == MotionEvent.ACTION_DOWN)
				{		    			
					if( Utils.GetUserInfo()==null)
					{					
						LoginDialog dlg = new LoginDialog(CourseTabActivity.this);
						dlg.show();
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							public void onDismiss(DialogInterface dialog) {
								// Moves to the order tab only if the dialog closed with a
								// logged-in user. Cancelling the dialog leaves the current tab
								// showing.
								if( Utils.GetUserInfo()!=null)
								{
									m_tabHost.setCurrentTabByTag(TAB_MYOREDER);
								}
							}
						});
						res = true;
					}
				}
				return res;
			}
		});
		
		// This tag must match the one passed to setCurrentTabByTag in the dismiss listener above.
		m_tabHost.addTab(m_tabHost.newTabSpec(TAB_MYOREDER)
				.setIndicator(tabview)
            	.setContent(new Intent(this, MyOrderActivity.class)));
		
	}
	
	@Override
	protected void onDestroy() {
    	super.onDestroy();
    	m_tabHost=null;
		
	}
}
