/*
 * Hosts the app's four tabs, each launching its own activity inside a TabHost with a custom
 * indicator. m_tabHost and activity are static fields that point to this instance once onCreate
 * has run, so other code can reach the tabs without a reference to the activity. onResume and
 * onPause report the session to the MobclickAgent analytics library.
 */
package pocket.xdf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;

import pocket.xdf.b2c.ShoppingKartActivity;
import pocket.xdf.more.MessageListActivity;
import pocket.xdf.utility.TabView;

public class TabBarActivity extends TabActivity {
	public static TabHost m_tabHost;
	static public final String TAB_1 = "tab1";
	static public final String TAB_2 = "tab2";
	static public final String TAB_3 = "tab3";
	static public final String TAB_4 = "tab4";
	static public final String TAB_5 = "tab5";
	public static  Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if they are
		// requested afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 

		this.setContentView(R.layout.tab);
		activity=this;
		m_tabHost = getTabHost();
		// Each tab id pairs a normal icon and a selected icon with the activity that the tab
		// opens.
		m_tabHost.addTab(m_tabHost.newTabSpec(TAB_1)
				.setIndicator(new TabView(this, R.drawable.tab_1, R.drawable.tab_1_selected))
				.setContent(new Intent(this, MainActivity.class)));
		
		m_tabHost.addTab(m_tabHost.newTabSpec(TAB_2)
				.setIndicator(new TabView(this, R.drawable.tab_2, R.drawable.tab_2_selected))
				.setContent(new Intent(this, ShoppingKartActivity.class)));
		
		m_tabHost.addTab(m_tabHost.newTabSpec(TAB_3)
				.setIndicator(new TabView(this, R.drawable.tab_3, R.drawable.tab_3_selected))
				.setContent(new Intent(this, MessageListActivity.class)));
		
		m_tabHost.addTab(m_tabHost.newTabSpec(TAB_4)
				.setIndicator(new TabView(this, R.drawable.tab_4, R.drawable.tab_4_selected))
				.setContent(new Intent(this, Main2Activity.class)));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
