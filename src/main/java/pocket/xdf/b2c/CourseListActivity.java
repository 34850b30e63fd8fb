/*
 * Shows a paged list of courses for one category, with a side menu of filter buttons and a
 * time/price sort control. Every load goes through RequestData, which builds a
 * NetWorkGetCourseByType request from the sort code, the chosen filters and the page index, and
 * blocks the screen with a progress dialog until the callback runs. The callback appends rows to
 * infos and datas, or replaces them when mReload is set, and keeps the two lists in the same order
 * so a row position finds its SameClassInfo. mEnd stops paging on scroll once a short page
 * arrives. The first successful response supplies the filter categories that showButton turns into
 * buttons.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import pocket.xdf.R;
import pocket.xdf.b2c.B2cSegmentButton.OnItemSelectedListener;
import pocket.xdf.utility.NetWork.CourseFilterType;
import pocket.xdf.utility.NetWork.NetWorkGetCourseByType;
import pocket.xdf.utility.NetWork.NewWorkTask;
import pocket.xdf.utility.NetWork.NewWorkTask.OnFinishedListener;
import pocket.xdf.utility.SideMenuView;
import pocket.xdf.utility.SideMenuView.SideMenuViewType;
import pocket.xdf.utility.Utils.ClassCategory;
import pocket.xdf.utility.Utils.SameClassInfo;

public class CourseListActivity extends Activity {
	SideMenuView sideMenuView;
	View main,menu;
	ListView listView;
	/**
	 * Static, so a caller assigns it before starting this activity; onCreate and RequestData read
	 * its name, categoryCode and propertyValuePairs.
	 */
	static ClassCategory classCategory;
	/**
	 * Loaded courses, index-aligned with the adapter rows in datas; row i opens infos.get(i).
	 */
	ArrayList<SameClassInfo> infos=new ArrayList<SameClassInfo>();
	SimpleAdapter adapter;
	ArrayList<HashMap<String, Object>> datas=new ArrayList<HashMap<String,Object>>();
	B2cSegmentButton segmentButton;
	
	NetWorkGetCourseByType mTask;
	/**
	 * Set when the last page held fewer than pageSize courses; while set, scrolling to the bottom
	 * requests nothing.
	 */
	private boolean mEnd=false;
	/**
	 * When set, the next successful response clears the list before adding its rows, and the
	 * request leaves pageIndex at the task's own value instead of computing the next page.
	 */
	private boolean mReload=false;
	/**
	 * Non-null while a request is running; RequestData does nothing until the callback nulls it,
	 * so requests never overlap.
	 */
	private ProgressDialog mWaitingDialog;
	private View mLoadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2csidemenuview);
		MobclickAgent.onEvent(this, "CourseList");
		sideMenuView=(SideMenuView)findViewById(R.id.snsmainsideview);
		menu=RelativeLayout.inflate(this, R.layout.b2ccourselistmenu,null);
		main=RelativeLayout.inflate(this, R.layout.b2ccourselistmain,null);
		sideMenuView.initViews(new View[]{main, menu},
				SideMenuViewType.MT_RIGHT);
		//左上角返回键
		main.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//筛选所有button
		buttons.add((Button)menu.findViewById(R.id.btn1));
		buttons.add((Button)menu.findViewById(R.id.btn2));
		buttons.add((Button)menu.findViewById(R.id.btn3));
		buttons.add((Button)menu.findViewById(R.id.btn4));
		buttons.add((Button)menu.findViewById(R.id.btn5));
		buttons.add((Button)menu.findViewById(R.id.btn6));
		buttons.add((Button)menu.findViewById(R.id.btn7));
		buttons.add((Button)menu.findViewById(R.id.btn8));
		
		//标题
		((TextView)main.findViewById(R.id.nav_title)).setText(classCategory.name);
		//打开侧滑菜单的按键
		main.findViewById(R.id.buttonMenu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(CourseListActivity.this, "CourseListFilter");
				sideMenuView.showMenu(SideMenuViewType.MT_RIGHT);
			}
		});
		
		//时间和价格选择控件
		segmentButton=(B2cSegmentButton)main.findViewById(R.id.bcSegmentButton);
		ArrayList<String> list = new ArrayList<String>();
		list.add("时间");
		list.add("价格");
		segmentButton.SetInfos(list);
		segmentButton.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelectedListener(int pos, boolean bDown) {
				// Segment 0 maps to sort codes 4 or 3 and segment 1 to 2 or 1, chosen by bDown;
				// the new order replaces the list rather than extending it.
				mReload=true;
				if(pos==0){
					if(bDown)
						sort=4;
					else
						sort=3;
					MobclickAgent.onEvent(CourseListActivity.this, "ClassList_Sort_Time");
				}
				else{
					if(bDown)
						sort=2;
					else
						sort=1;
					MobclickAgent.onEvent(CourseListActivity.this, "ClassList_Sort_Price");
				}
				RequestData();
			}
		});
		//课程列表
		listView=(ListView)main.findViewById(R.id.listView);
		//课程列表适配器,将数据绑定listview,并设置需要绑定的控件
		adapter=new SimpleAdapter(	this, 
									datas,
									R.layout.courselistitem,
									new String[]{"name","level","price","intro","count"},
									new int[]{R.id.name,R.id.level,R.id.price,R.id.intro,R.id.count});
		listView.setAdapter(adapter);
		//课程列表的一项被点击
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				//底部加载项没有对应的课程
				if(position>=infos.size())
					return;
				// The chosen course reaches ClassListActivity through its static field, which must
				// be set before the activity starts.
				ClassListActivity.sameClassInfo=infos.get(position);
				startActivity(new Intent(CourseListActivity.this, ClassListActivity.class));
			}
		});
		
		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		mLoadingView = inflater.inflate(R.layout.loadingappitem, null);
		// The footer adds one row after the courses, so with 20 courses it sits at position 20 and
		// the adapter count is 21; this is why the item click handler ignores positions at or past
		// infos.size().
		listView.addFooterView(mLoadingView);
		mLoadingView.setVisibility(View.INVISIBLE);
		
		//列表滚动到底部时加载下一页,onScroll未使用
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(mEnd)
					return;
				// The last visible position equals count minus one only when the footer row is on
				// screen, and loading waits until the scroll comes to rest.
				if(view.getLastVisiblePosition()==view.getAdapter().getCount()-1){
					if(scrollState==SCROLL_STATE_IDLE)
						RequestData();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		
		//清除筛选
		menu.findViewById(R.id.btnclear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing only resets each button to its category name; nothing is requested
				// until OK is pressed.
				showButton(null);
			}
		});
		//确定筛选
		menu.findViewById(R.id.btnOK).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sideMenuView.hideMenu();
				mReload=true;
				RequestData();
			}
		});
		// The first load runs with filters empty, so the request is built from propertyValuePairs.
		RequestData();
		
	}
	
	/**
	 * Starts with the same code the time segment sets when bDown is true.
	 */
	int sort=4;
	ArrayList<Button> buttons=new ArrayList<Button>();
	ArrayList<ClassCategory> filters=new ArrayList<ClassCategory>();
	//显示筛选
	void showButton(ArrayList<ClassCategory>list){
		for(int index=0;index<filters.size();index++){
			final Button button=buttons.get(index);
			button.setTag(R.id.tag_button, index);
			button.setVisibility(View.VISIBLE);
			// Clears the chosen child index; the tag stored under tag_button is kept separately
			// and survives.
			button.setTag(null);
			button.setText(filters.get(index).name);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Button button=(Button)v;
					final ClassCategory classCategory=filters.get((Integer)v.getTag(R.id.tag_button));
					String[] items=new String[classCategory.children.size()];
					for(int i=0;i<classCategory.children.size();i++){
						ClassCategory d_classCategory=classCategory.children.get(i);
						items[i]=d_classCategory.name;
					}
					// -1 leaves the dialog with no item checked.
					int select=-1;
					if(button.getTag()!=null)
						select=(Integer)button.getTag();
					new AlertDialog.Builder(CourseListActivity.this)
					.setTitle("请选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(items,select,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// RequestData later reads this index as
							// filters.get(i).children.get(tag).
							button.setTag(which);
							//更新ui
							ClassCategory d_classCategory=classCategory.children.get(which);
							button.setText(d_classCategory.name);
							dialog.dismiss();
						}
					})
					.setNegativeButton("取消", null)
					.show();
				}
			});
			// If several entries match children of the same filter, the last match sets the
			// button.
			if(list!=null	){
				for(int j=0;j<list.size();j++){
					String id=list.get(j).categoryCode;
					for(int k=0;k<filters.get(index).children.size();k++){
						if(id.equals(filters.get(index).children.get(k).categoryCode)){
							button.setTag(k);
							ClassCategory d_classCategory=filters.get(index).children.get(k);
							button.setText(d_classCategory.name);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds and starts one request; ignored while another is running. With mReload false it asks
	 * for the page after the rows already held.
	 */
	private void RequestData(){
        if(mWaitingDialog==null){
            if(mReload){
                // A reload scrolls back to the top, since the whole list is about to be replaced.
                listView.setSelectionAfterHeaderView();
            }
            mWaitingDialog=ProgressDialog.show(this, "数据请求","请稍后...",true,false);
            NetWorkGetCourseByType task = new NetWorkGetCourseByType();
            mTask = task;
            task.type=CourseFilterType.CFT_CATEGORY;
            task.sortOrder=sort;
            task.content=classCategory.categoryCode;
            // Before any filters are known, each ';'-separated piece of propertyValuePairs becomes
            // a ClassCategory holding only a categoryCode; "a;b" gives two.
            if(filters.size()==0){
	            String[] categorys=classCategory.propertyValuePairs.split(";");
	            for(int j=0;j<categorys.length;j++){
	            	ClassCategory categ=new ClassCategory();
            		categ.categoryCode=categorys[j];
            		task.classCategorys.add(categ);
            	}
            }
            else{
            //筛选条件
            for(int i=0;i<buttons.size();i++){
            	Button button=buttons.get(i);
            	if(button.getTag()!=null)
            		task.classCategorys.add(filters.get(i).children.get((Integer)button.getTag()));
            }
            }
            if(mReload==false){
                // With 40 rows held and a pageSize of 20, this asks for page 40/20+1 = 3.
                task.pageIndex=(datas.size()/task.pageSize)+1;
            }
            //异步任务执行后的回调
            task.setOnFinishedListener(new OnFinishedListener() {
                @SuppressWarnings("unchecked")
				@Override
                public void onFinished(NewWorkTask _task) {
                    if(_task.mCode==1){
                        ArrayList<SameClassInfo> datas=(ArrayList<SameClassInfo>)_task.datas;
                        // A page shorter than pageSize is the last one, so the loading footer is
                        // hidden; a full page keeps it visible.
                        if(datas.size()<mTask.pageSize){
                            mEnd=true;
                            mLoadingView.setVisibility(View.INVISIBLE);
                        } else {
                            mEnd=false;
                            mLoadingView.setVisibility(View.VISIBLE);
                        }
                        // Clearing happens only after success, so a failed reload keeps the old
                        // rows and mReload stays set for the next attempt.
                        if(mReload){
                            infos.clear();
                            CourseListActivity.this.datas.clear();
                            mReload=false;
                        }
                        infos.addAll(datas);
                        for(int i=0;i<datas.size();i++){
                            SameClassInfo info=datas.get(i);
                            HashMap<String, Object> map=new HashMap<String, Object>();
                            map.put("name", info.name);
                            map.put("level", info.studentLevel);
                            map.put("intro", info.courseIntro);
                            map.put("price", ""+info.minPrice);
                            map.put("count", ""+info.count);
                            CourseListActivity.this.datas.add(map);
                        }
                        adapter.notifyDataSetChanged();
                        // The first successful response supplies the filters, and the categories
                        // this request sent preselect the matching children.
                        if(filters.size()==0){
                            filters=(ArrayList<ClassCategory>)mTask.filers;
                            showButton(mTask.classCategorys);
                        }
                    }
                    // Dismissed whatever the result code, which lets the next RequestData run.
                    mWaitingDialog.dismiss();
                    mWaitingDialog=null;
                }
            });
            task.execute();
        }
	}

	@Override
	protected void onDestroy() {
		// A request still in flight keeps its dialog: it closes with the window, and the
		// request's own dismiss later does nothing.
		if(mWaitingDialog!=null)
			mWaitingDialog.dismiss();
		super.onDestroy();
	}
}
