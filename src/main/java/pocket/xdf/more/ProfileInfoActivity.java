/*
 * Hosts the profile screen with a two-tab segment button (personal details and membership info)
 * and shows the fragment for the selected tab. The initial tab comes from the "select" intent
 * extra. Each tab change updates current and reruns showFragment, which also relabels and shows or
 * hides the top-right button.
 */
package pocket.xdf.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import pocket.xdf.R;
import pocket.xdf.utility.NewSegmentButton;
import pocket.xdf.utility.Utils;

public class ProfileInfoActivity extends FragmentActivity{
	NewSegmentButton segmentButton;
	TextView btnChange;
	ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	int current;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profileinfo);
		segmentButton = (NewSegmentButton) findViewById(R.id.newSegmentButton);
		btnChange=(TextView) findViewById(R.id.btnChange);
		// Both the button's selection and current start from the "select" extra, which defaults to
		// 0 when absent.
		current=segmentButton.selected=getIntent().getIntExtra("select", 0);
		// The dimension in pixels is converted to dip for the segment button's text size.
		segmentButton.textSize=Utils.px2dip(this, this.getResources().getDimension(R.dimen.activity_b2c_category_button_size));// 设置segmentbuton文字大小 
		ArrayList<Integer> data1 = new ArrayList<Integer>();// 背景图片
		ArrayList<Integer> data2 = new ArrayList<Integer>();// 选中背景图片
		ArrayList<String> infos = new ArrayList<String>();
		data1.add(R.drawable.tab_left);
		data1.add(R.drawable.tab_right);
		data2.add(R.drawable.tab_left_selected);
		data2.add(R.drawable.tab_right_selected);
		infos.add("个人资料");
		infos.add("会员信息");
		segmentButton.SetInfos(data1,data2,infos);
		segmentButton
			.setOnItemSelectedListener(new NewSegmentButton.OnItemSelectedListener() {

				@Override
				public void onItemSelectedListener(int pos) {
					current=pos;
					showFragment();
				}
			});
		FragmentManager sfm = getSupportFragmentManager();
		// Only the fragment1 view is registered, so the show/hide loop in showFragment covers that
		// one fragment.
		mFragments.add(sfm.findFragmentById(R.id.fragment1));
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnChange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the password screen only on tab 0; on tab 1 a click does nothing here.
				if(segmentButton.selected==0){
					Intent intent=new Intent(ProfileInfoActivity.this,ChangePasswordActivity.class);
					startActivity(intent);
				}
			}
		});
		showFragment();
	}
	private void showFragment(){
		   if(segmentButton.selected==0){
			   btnChange.setText("修改密码");
			   btnChange.setVisibility(View.VISIBLE);
		   }
		   else{
			   btnChange.setText("修改积分密码");
			   // On tab 1 the button is hidden for users whose Member value is 0.
			   if(Utils.GetUserInfo().Member==0){
		           btnChange.setVisibility(View.INVISIBLE);
			   }
			   else{
				   btnChange.setVisibility(View.VISIBLE);
			   }
		   }
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// Shows the fragment at index current and hides all others in one committed
			// transaction.
			for (int i = 0; i < mFragments.size(); i++) {
				Fragment fragment = mFragments.get(i);
				if (i == current) {
					transaction.show(fragment);
				} else {
					transaction.hide(fragment);
				}
			}
			transaction.commit();
	 }
}
