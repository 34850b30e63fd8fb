/*
 * Course-browsing home screen. On create it falls back to a default city when none is stored and
 * adds a header with up to four featured category tiles above a pinned-section list. A main-page
 * network task then loads both the header and the list. requestData fills the header tiles from
 * the task's categories and the list adapter from its datas, and an OK result from the area picker
 * runs it again. Other buttons open the category, search and area screens.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import pocket.xdf.R;
import pocket.xdf.utility.ImageDownloadTask;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.PinnedSectionListView;
import pocket.xdf.utility.Utils;

public class CourseActivity extends Activity {
	/**
	 * Adapter for the list body; its categories field is replaced as a whole after each successful
	 * load.
	 */
	CourseMainAdpter mAdpter;
	NetWork.NetWorkGetMainPage mTask;
	ProgressDialog mWaitingDialog;
	View headerView;
	PinnedSectionListView listView;
	private Button btncurrent;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course);

		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CourseActivity.this.finish();
			}
		});
		findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(CourseActivity.this, CategoryActivity.class);
				startActivity(it);
			}
		});

		// Default city values for when none is stored, so the button label and the request always
		// have a city to use.
		if (Utils.cityID == null || Utils.cityID.length() == 0) {
			Utils.cityID = "1";
			Utils.cityName = "北京";
			Utils.weathID = "101010100";
		}

		listView = (PinnedSectionListView) this
				.findViewById(R.id.listView);
		// The header is inflated with listView as parent but not attached, so it gets the list's
		// layout params. addHeaderView runs before setAdapter, which older ListView versions
		// require.
		headerView = getLayoutInflater().inflate(
				R.layout.course_header, listView, false);
		listView.addHeaderView(headerView);
		// The view with id imageView stays hidden until four categories arrive.
		headerView.findViewById(R.id.imageView).setVisibility(View.GONE);
		mAdpter = new CourseMainAdpter(this,
				android.R.layout.simple_list_item_1, android.R.id.text1);
		listView.setAdapter(mAdpter);


		listView.setShadowVisible(false);

		MobclickAgent.onEvent(CourseActivity.this, "Souke");

		btncurrent = (Button) this.findViewById(R.id.btncurrent);
		btncurrent.setText(Utils.cityName);
		btncurrent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(CourseActivity.this,
						CurrentAreaActivity.class);
				startActivityForResult(it, 0);
			}
		});

		this.findViewById(R.id.search).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent it = new Intent(CourseActivity.this,
								CourseSearchActivity.class);
						startActivity(it);
					}
				});

		requestData();
	}

	private void requestData() {
		// mWaitingDialog doubles as an in-flight flag: while a request is running, further calls
		// do nothing.
		if (mWaitingDialog == null) {
			mWaitingDialog = ProgressDialog.show(CourseActivity.this, "数据请求",
					"请稍后...", true, false);
			mTask = new NetWork.NetWorkGetMainPage();
			mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				@Override
				public void onFinished(NetWork.NewWorkTask result) {

					// All four tiles are cleared first, so a reload with fewer categories leaves
					// no stale image, tag or click handler behind. Tile views are looked up by the
					// resource names img1 to img4 and tv1 to tv4.
					for (int i = 0; i < 4; i++) {
						ImageView imageView = (ImageView) headerView
								.findViewById(Utils.getResourdIdByResourdName(
										CourseActivity.this, "img" + (i + 1)));
						imageView.setTag(null);
						imageView.setOnClickListener(null);
						imageView.setImageBitmap(null);
						TextView textView = (TextView) headerView
								.findViewById(Utils.getResourdIdByResourdName(
										CourseActivity.this, "tv" + (i + 1)));
						textView.setText("");
					}
					headerView.findViewById(R.id.imageView).setVisibility(
							View.GONE);

					if (mTask.categories != null
							&& mTask.categories.size() > 0) {
						int len = mTask.categories.size();
						// At most four tiles exist, and the extra image is shown only when all
						// four are filled.
						if (len > 4) {
							len = 4;
						}
						if (len >= 4) {
							headerView.findViewById(R.id.imageView)
									.setVisibility(View.VISIBLE);
						}
						for (int i = 0; i < len; i++) {
							final Utils.NewMainCategory info = mTask.categories
									.get(i);
							ImageView imageView = (ImageView) headerView
									.findViewById(Utils.getResourdIdByResourdName(
											CourseActivity.this, "img"
													+ (i + 1)));
							imageView.setTag(info);
							// The index stored under tag_button picks which analytics event fires.
							// The default tag carries the category passed on to the list screen.
							imageView.setTag(R.id.tag_button, i);

							imageView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Integer i = (Integer) v.getTag(R.id.tag_button);
											if (i!=null) {
												switch (i) {
												case 0:
													MobclickAgent.onEvent(CourseActivity.this,"SoukeSpecial1");
													break;
												case 1:
													MobclickAgent.onEvent(CourseActivity.this,"SoukeSpecial2");
													break;
												case 2:
													MobclickAgent.onEvent(CourseActivity.this,"SoukeSpecial3");
													break;
												case 3:
													MobclickAgent.onEvent(CourseActivity.this,"SoukeSpecial4");
													break;
												default:
													break;
												}
											}
											Utils.NewMainCategory info = (Utils.NewMainCategory) v.getTag();
											Intent it = new Intent(CourseActivity.this, NewMainCourseListActivity.class);
											it.putExtra("NewMainCategory", info);
											startActivity(it);
										}
									});
							// The tile image loads asynchronously into the view.
							ImageDownloadTask.LoadImage(info.image3, imageView);
							TextView textView = (TextView) headerView
									.findViewById(Utils.getResourdIdByResourdName(
											CourseActivity.this, "tv" + (i + 1)));
							textView.setText(info.name);
						}
					}

					// Header tiles are filled whatever the result code. The list updates only on
					// success, and codes -1 and -2 show a network-unavailable toast.
					if (mTask.mCode == 1) {
						mAdpter.categories = (ArrayList<Utils.SchollCategory>) mTask.datas;
						mAdpter.notifyDataSetChanged();
					} else if (result.mCode == -2 || result.mCode == -1) {
						Toast.makeText(CourseActivity.this, "您的网络连接不可用",
								Toast.LENGTH_SHORT).show();
					}
					mWaitingDialog.dismiss();
					mWaitingDialog = null;
				}
			});

			mTask.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data and its "area" extra are dereferenced without a null check.
		if (resultCode == RESULT_OK) {
			String area = data.getStringExtra("area");
			if (area.equalsIgnoreCase(btncurrent.getText().toString())) {
				btncurrent.setText(area);
			}
			// Any OK result triggers a fresh load.
			requestData();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The button label is refreshed each time the screen returns, picking up any change to
		// Utils.cityName.
		btncurrent.setText(Utils.cityName);
	}
	
}
