/*
 * Shows a paged news list beside a right-hand side menu of category checkboxes. Each request runs
 * a chain: first the category list, whose step callback rebuilds the checklist and builds the news
 * task's typeids from the saved selection, then the news page itself. Scrolling to the bottom
 * loads the next page. Hiding the menu after a change saves the checked categories to the
 * "newscategory" preferences and reloads from the first page. mWaitingDialog doubles as the guard
 * that allows only one request at a time.
 */
package pocket.xdf.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.CheckAdapter;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.SideMenuView;
import pocket.xdf.utility.Utils;

// 新闻列表
public class NewsListActivity extends Activity {
	NetWork.NetWorkGetNewsList mTask;
	AppWallAdapter mAdapter;
	ProgressDialog mWaitingDialog;
	/**
	 * Adapter rows, kept index-for-index with newsInfos; both are cleared together on a reload.
	 */
	ArrayList<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
	ArrayList<Utils.NewsInfo> newsInfos = new ArrayList<Utils.NewsInfo>();
	private View mLoadingView;
	/**
	 * Set when a page returns fewer than count items; while true, scrolling requests nothing.
	 */
	private boolean mEnd = false;
	/**
	 * When true, the next request asks for the first page and replaces the list instead of
	 * appending to it.
	 */
	private boolean mReload = false;
	ListView listView;

	NetWork.NetWorkGetNewsCategoryList mCategoryTask;
	SideMenuView sideMenuView;
	ArrayList<HashMap<String, Object>> categoryDatas = new ArrayList<HashMap<String, Object>>();
	
	ListView cateogrylistView;
	CheckAdapter categoryAdapter;
	/**
	 * Snapshot of the saved preferences, read at the start of each request. Keys are category ids
	 * as strings; an empty map means every category is selected.
	 */
	Map<String, ?> myCategory;
	/**
	 * Set by a checkbox toggle and consumed when the menu hides.
	 */
	boolean bChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sidemenuview);

		sideMenuView = (SideMenuView) findViewById(R.id.snsmainsideview);
		sideMenuView.setOnHideListener(new SideMenuView.OnHideListener() {
			@Override
			public void onhide( SideMenuView sideMenuView) {
				// Row i of categoryDatas matches entry i of mCategoryTask.datas because both were
				// filled in the same step-0 loop. The preferences are cleared first, so only the
				// ids checked right now remain saved.
				if(bChange) {
					SharedPreferences sp = getSharedPreferences("newscategory", Context.MODE_PRIVATE);
			        SharedPreferences.Editor editor= sp.edit();
					editor.clear();
					editor.commit();
					ArrayList<Utils.NewsCategoryInfo> datas1 = (ArrayList<Utils.NewsCategoryInfo>) mCategoryTask.datas;
					for(int i=0; i<datas1.size(); i++) {
						Utils.NewsCategoryInfo newsCategoryInfo = datas1.get(i);
						if((Boolean)categoryDatas.get(i).get("check"))
							editor.putBoolean(""+newsCategoryInfo.id, true);
					}
					editor.commit();
					
					mReload = true;
					mEnd = false;
					RequestData();
				}
				// Cleared even when nothing changed, so the next hide starts fresh.
				bChange = false;
			}
		});

		View menu = RelativeLayout.inflate(this, R.layout.newslistmenu, null);
		menu.setBackgroundColor(Color.rgb(62, 70, 73));
		View main = RelativeLayout.inflate(this, R.layout.newslist, null);
		View views[] = new View[] { main, menu };

		sideMenuView.percent = 0.59f;
		sideMenuView.initViews(views, SideMenuView.SideMenuViewType.MT_RIGHT);
		cateogrylistView = (ListView) menu
				.findViewById(R.id.listView);
		categoryAdapter = new CheckAdapter(this, categoryDatas,
				R.layout.newslistmenuitem, new String[] { "text" },
				new int[] { R.id.text });
		cateogrylistView.setAdapter(categoryAdapter);
		cateogrylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Unchecking is allowed only when at least two boxes are checked, and counting
				// stops at 2. For example, tapping the only checked item leaves i at 1 and shows
				// the toast. Checking a box is always allowed.
				int i = 0;
				Map<String, Object> data = categoryDatas.get(arg2);
				Boolean isCheck = (Boolean) data.get("check");
				if (isCheck) {
					for (Iterator<HashMap<String, Object>> iter = categoryDatas
							.iterator(); iter.hasNext();) {
						Map<String, Object> item = iter.next();
						Boolean v = (Boolean) item.get("check");
						if (v) {
							i++;
						}
						if (i == 2)
							break;
					}
				}
                if(i>1 || !isCheck) {
                	bChange = true;
                	data.put("check", !isCheck);
                	categoryAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(NewsListActivity.this, "必须选择一个分类", Toast.LENGTH_SHORT).show();
				}
			}
		});

		main.findViewById(R.id.nav_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While the menu is open (mIndex 1), the back button closes the menu
						// instead of the activity.
						if (NewsListActivity.this.sideMenuView.mIndex == 1) {
							sideMenuView.hideMenu();
						} else {
							finish();
						}
					}
				});
		main.findViewById(R.id.nav_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Refreshes the check states before the menu slides in.
						categoryAdapter.notifyDataSetChanged();
						sideMenuView.showMenu(SideMenuView.SideMenuViewType.MT_RIGHT);
					}
				});

		listView = (ListView) main.findViewById(R.id.listView);
		mAdapter = new AppWallAdapter(this, mDatas, R.layout.newslistitem,
				new String[] { "title", "icon", "time", "des" }, new int[] {
						R.id.title, R.id.imageViewApp, R.id.time, R.id.des });
		listView.setAdapter(mAdapter);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflater.inflate(R.layout.loadingappitem, null);
		// The loading footer counts as one extra adapter row. It stays invisible until a full page
		// arrives.
		listView.addFooterView(mLoadingView);
		mLoadingView.setVisibility(View.INVISIBLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long position) {
				// 点击加载中的底部视图时不处理
				if (index >= newsInfos.size())
					return;
				Utils.NewsInfo newsInfo = newsInfos.get(index);
				Intent intent = new Intent(NewsListActivity.this,
						NewsDetailActivity.class);
				intent.putExtra("NewsInfo", newsInfo);
				startActivity(intent);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page once scrolling stops with the last adapter position, the
				// footer, in view.
				if (!mEnd
						&& view.getLastVisiblePosition() == view.getAdapter()
								.getCount() - 1
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					RequestData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		RequestData();
	}

	// 请求新闻列表
	private void RequestData() {
		// A non-null dialog means a request is in flight, so calls made meanwhile are ignored.
		// onFinished sets it back to null.
		if (mWaitingDialog == null) {
			readCategory();
			
			if (mReload) {
				// 回到第一个
				listView.setSelectionAfterHeaderView();
			}
			mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...", true, false);
			
			// 获取新闻分类列表
			NetWork.NetWorkChain t = new NetWork.NetWorkChain();
			mCategoryTask = new NetWork.NetWorkGetNewsCategoryList();
			t.tasks.add(mCategoryTask);

			// 获取新闻列表
			mTask = new NetWork.NetWorkGetNewsList();
			// Next page number from the items already loaded; with 20 items and a count of 10 this
			// gives page 3. On a reload the new task's own pageid is kept.
			if (!mReload)
				mTask.pageid = newsInfos.size() / mTask.count + 1;
			t.tasks.add(mTask);

			t.setOnSepFinishedListener(new NetWork.NetWorkChain.OnSetpFinishedListener() {
				@Override
				public void onSetpFinished(int step) {
					// Step 0 is the category task, the first one added to the chain.
					if (step == 0) {
						categoryDatas.clear();
						ArrayList<Utils.NewsCategoryInfo> datas1 = (ArrayList<Utils.NewsCategoryInfo>) mCategoryTask.datas;
						for (Utils.NewsCategoryInfo newsCategoryInfo : datas1) {
							boolean bSet = false;
							// 获取分类列表的id
							if(myCategory.size()==0) {
								bSet = true;
							} else if(myCategory.containsKey(""+newsCategoryInfo.id)) {
								bSet = true;
							}
							if(bSet) {
								// Joins the ids of the selected categories with commas; selecting
								// ids "3" and "7" gives "3,7".
								if (mTask.typeids.length() != 0)
									mTask.typeids += ",";
								mTask.typeids += newsCategoryInfo.ids;
							}
							
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("text", newsCategoryInfo.name);
							categoryDatas.add(data);
							// Stored so that CheckAdapter can draw the box and the hide handler
							// can read it.
							data.put( "check",bSet);
						}
					}
				}
			});
			t.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					// Success is judged by the news task's own code.
					if (mTask.mCode == 1) {
						ArrayList<Utils.NewsInfo> datas = (ArrayList<Utils.NewsInfo>) mTask.datas;
						// A short page marks the end of the list and hides the footer.
						if (datas.size() < mTask.count) {
							mEnd = true;
							mLoadingView.setVisibility(View.INVISIBLE);
						} else {
							mEnd = false;
							mLoadingView.setVisibility(View.VISIBLE);
						}
						// The old list is cleared only after a successful response, so a failed
						// reload keeps it and leaves mReload set for the next attempt.
						if (mReload) {
							// 清除列表内容
							newsInfos.clear();
							mDatas.clear();
							mReload = false;
						}

						newsInfos.addAll(datas);
						for (int i = 0; i < datas.size(); i++) {
							Utils.NewsInfo newsInfo = datas.get(i);

							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("title", newsInfo.title);
							item.put("time", newsInfo.createDate);
							item.put("des", newsInfo.description);
							item.put("icon", newsInfo.imageUrl);
							mDatas.add(item);
						}
						mAdapter.notifyDataSetChanged();
					}
					// Dismissing the dialog and setting it to null lets the next RequestData call
					// run.
					mWaitingDialog.dismiss();
					mWaitingDialog = null;
				}
			});
			t.execute();
		}
	}
	
	// 读取分类
    private void readCategory() {
    	SharedPreferences sp = getSharedPreferences("newscategory", Context.MODE_PRIVATE);
		// Reads the full map, so each id saved as true becomes a key.
		myCategory = sp.getAll();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
	    // The back key closes an open menu first; otherwise it keeps its default behaviour.
	    if (keyCode == KeyEvent.KEYCODE_BACK
	            && evt.getRepeatCount() == 0 && sideMenuView.mIndex == 1) {
	        sideMenuView.hideMenu();
	        return true;
	    } else {
	    	return super.onKeyDown(keyCode, evt);
	    }
	}
}
