/*
 * Shows course search results in a paged list with a right-hand side menu of category filters,
 * both fed by one network request. RequestData builds a NetWork.NetWorkGetCourseByType from the
 * current keyword or area, sort order, checked filter and page index. Its completion callback
 * appends or replaces rows in infos and datas. On the first successful response it also fills the
 * filter list. Scrolling to the footer requests the next page; changing the sort or confirming
 * filters sets mReload so the next response replaces the list instead of extending it.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.CheckAdapter;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.SideMenuView;
import pocket.xdf.utility.Utils;

public class CourseSearchListActivity extends Activity {
	ListView listView;
	View menu;
	View main;
	B2cSegmentButton segmentButton;
	/**
	 * Holds the course objects in the same order as the rows in datas, so a list position indexes
	 * both.
	 */
	ArrayList<Utils.SameClassInfo> infos = new ArrayList<Utils.SameClassInfo>();
	ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
	SimpleAdapter adapter;
	String areaCode;
	String cityID;
	private View mLoadingView;
	/**
	 * Set once a page comes back shorter than the page size; while true, scrolling to the bottom
	 * no longer requests more.
	 */
	private boolean mEnd = false;
	/**
	 * Marks the next response as a fresh result set: the old rows are cleared before it is added,
	 * and the flag is then reset.
	 */
	private boolean mReload = false;
	/**
	 * Besides showing progress, a non-null dialog means a request is in flight, and RequestData
	 * does nothing until the callback clears it.
	 */
	private ProgressDialog mWaitingDialog;
	NetWork.NetWorkGetCourseByType mTask;
	SideMenuView sideMenuView;
	ListView listViewFilter;
	CheckAdapter filterAdapter;
	ArrayList<Utils.SearchFilterInfo> filters = new ArrayList<Utils.SearchFilterInfo>();
	ArrayList<HashMap<String, Object>> filterDatas = new ArrayList<HashMap<String, Object>>();
	/**
	 * Sort code sent to the server, chosen by the segment button below. It starts at 4, the same
	 * value as time with bDown set.
	 */
	int sort = 4;
	public static String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2csidemenuview);
		areaCode = getIntent().getStringExtra("areaCode");
		cityID = getIntent().getStringExtra("cityID");
		sideMenuView = (SideMenuView) findViewById(R.id.snsmainsideview);
		menu = RelativeLayout.inflate(this,
				R.layout.b2csearchcourselistmenu, null);
		main = RelativeLayout
				.inflate(this, R.layout.b2ccourselistmain, null);
		View[] children = new View[] { main, menu };
		sideMenuView.initViews(children,
				SideMenuView.SideMenuViewType.MT_RIGHT);
		listViewFilter = (ListView) menu.findViewById(R.id.listView);
		filterAdapter = new CheckAdapter(CourseSearchListActivity.this,
				filterDatas,// 数据来源
				R.layout.searchlistitem,
				new String[] { "name" }, new int[] { R.id.name });
		listViewFilter.setAdapter(filterAdapter);
		// Each row toggles single-choice style: the current value is read, every row is unchecked,
		// then the clicked row gets the opposite value. Clicking the already checked filter
		// therefore leaves none checked.
		listViewFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map<String, Object> map = filterDatas.get(arg2);
				Boolean b = (Boolean) map.get("check");
				clearCheck();
				map.put("check", !b);
				filterAdapter.notifyDataSetChanged();
			}
		});
		main.findViewById(R.id.nav_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView txtTitle = (TextView) main.findViewById(R.id.nav_title);
		txtTitle.setText(keyword);
		main.findViewById(R.id.buttonMenu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sideMenuView.showMenu(SideMenuView.SideMenuViewType.MT_RIGHT);
					}
				});
		segmentButton = (B2cSegmentButton) main
				.findViewById(R.id.bcSegmentButton);
		ArrayList<String> infos = new ArrayList<String>();
		infos.add("时间");
		infos.add("价格");
		segmentButton.SetInfos(infos);
		segmentButton
				.setOnItemSelectedListener(new B2cSegmentButton.OnItemSelectedListener() {
					@Override
					public void onItemSelectedListener(int pos, boolean bDown) {
						// Sort codes map as time down 4, time up 3, price down 2, price up 1; for
						// example, choosing price with bDown false sends 1.
						mReload = true;
						if (pos == 0) {
							if (bDown) {
								sort = 4;
							} else {
								sort = 3;
							}
						} else {
							if (bDown) {
								sort = 2;
							} else {
								sort = 1;
							}
						}
						RequestData();
					}
				});
		listView = (ListView) main.findViewById(R.id.listView);
		// this is where we set up the datasource
		adapter = new SimpleAdapter(CourseSearchListActivity.this, datas,// 数据来源
				R.layout.courselistitem,
				new String[] { "name", "level", "price", "intro", "count" },
				new int[] { R.id.name, R.id.level, R.id.price, R.id.intro,
						R.id.count });
		// and map it to the listView adapter object.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the loading footer has no course behind it
				if (arg2 >= CourseSearchListActivity.this.infos.size()) {
					return;
				}
				// The chosen course is handed over through a static field rather than the intent.
				ClassListActivity.sameClassInfo = CourseSearchListActivity.this.infos.get(arg2);
				Intent intent = new Intent(CourseSearchListActivity.this,
						ClassListActivity.class);
				startActivity(intent);
			}
		});
		mLoadingView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.loadingappitem, null);
		// The footer is added before any data arrives and stays hidden until a full page shows
		// there may be more.
		listView.addFooterView(mLoadingView);
		mLoadingView.setVisibility(ListView.INVISIBLE);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!mEnd) {
					// getAdapter returns the footer-wrapped adapter, so its count includes the
					// footer. Being last-visible therefore means the footer row is on screen.
					boolean isLVLastiem = view.getLastVisiblePosition() == view
							.getAdapter().getCount() - 1;
					if (isLVLastiem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						RequestData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		menu.findViewById(R.id.btnclear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clearCheck();
						filterAdapter.notifyDataSetChanged();
					}
				});
		menu.findViewById(R.id.btnOK).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sideMenuView.hideMenu();
						mReload = true;
						RequestData();
					}
				});
		RequestData();
	}

	private void RequestData() {
		if (mWaitingDialog == null) {
			if (mReload) {
				// Scrolls back to the top, since the rows below are about to be replaced.
				listView.setSelectionAfterHeaderView();
			}
			mWaitingDialog = ProgressDialog.show(CourseSearchListActivity.this,
					"数据请求", "请稍后...", true, false);
			mTask = new NetWork.NetWorkGetCourseByType();
			mTask.type = NetWork.CourseFilterType.CFT_SEARCH;
			mTask.sortOrder = sort;
			// A search is either by keyword, when no area code was passed in, or by area code and
			// city id with empty content; never both.
			if (areaCode == null || areaCode.length() == 0) {
				mTask.content = keyword;
				mTask.aCode = "";
				mTask.cityID = null;
			} else {
				mTask.content = "";
				mTask.aCode = areaCode;
				mTask.cityID = cityID;
			}
			// clearCheck keeps at most one row checked, so at most one category code is set. A
			// filter with a second code is sent by that code, otherwise by its first code.
			for (int i = 0; i < filterDatas.size(); i++) {
				Map<String, Object> map = filterDatas.get(i);
				Boolean b = (Boolean) map.get("check");
				if (b) {
					Utils.SearchFilterInfo filterInfo = filters.get(i);
					if (filterInfo.SecondCode == null || filterInfo.SecondCode.length() == 0) {
						mTask.categoryCode = filterInfo.FirstCode;
					} else {
						mTask.categoryCode = filterInfo.SecondCode;
					}
				}
			}
			if (!mReload) {
				// The next page follows the rows already loaded; for example, 20 rows with a page
				// size of 10 gives page 3. This runs only when appending.
				mTask.pageIndex = datas.size() / mTask.pageSize + 1;
			}
			mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					if (task.mCode == 1) {
						ArrayList<Utils.SameClassInfo> tmp = (ArrayList<Utils.SameClassInfo>) task.datas;
						// A page shorter than pageSize is taken as the last one, which stops
						// paging and hides the footer.
						if (tmp.size() < mTask.pageSize) {
							mEnd = true;
							mLoadingView.setVisibility(ListView.INVISIBLE);
						} else {
							mEnd = false;
							mLoadingView.setVisibility(ListView.VISIBLE);
						}
						if (mReload) {
							infos.clear();
							datas.clear();
							mReload = false;
						}
						infos.addAll(tmp);
						for (int i = 0; i < tmp.size(); i++) {
							Utils.SameClassInfo info = tmp.get(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("name", info.name);
							map.put("level", info.studentLevel);
							map.put("intro", info.courseIntro);
							map.put("price", ""+info.minPrice);
							map.put("count", ""+info.count);
							datas.add(map);
						}
						adapter.notifyDataSetChanged();
						// The filter list is built only once, from the first successful response;
						// later responses leave the filters and their check states untouched.
						if (filters.size() == 0) {
							filters = (ArrayList<Utils.SearchFilterInfo>) mTask.filers;
							for (int i = 0; i < filters.size(); i++) {
								Utils.SearchFilterInfo filterInfo = filters.get(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								String strName = filterInfo.FirstName;
								if (filterInfo.SecondCode != null && filterInfo.SecondCode.length() > 0) {
									// Two-level filters are shown as first and second name joined
									// by a bar.
									strName += "|"+filterInfo.SecondName;
								}
								map.put("name", strName);
								map.put("check", false);
								filterDatas.add(map);
							}
							filterAdapter.notifyDataSetChanged();
						}
					}
					// The dialog is dismissed whatever the response code, which also lets the next
					// request start.
					if (mWaitingDialog != null) {
						mWaitingDialog.dismiss();
						mWaitingDialog = null;
					}
				}
			});
			mTask.execute();
		}
	}
	/**
	 * Unchecks every filter row in place; callers must notify filterAdapter for the change to
	 * show.
	 */
	void clearCheck() {
		Iterator<HashMap<String, Object>> iterator = filterDatas.iterator();
		while (iterator.hasNext()) {
			Map<String, Object> map = iterator.next();
			map.put("check", false);
		}
	}
}
