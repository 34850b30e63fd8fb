/*
 * Shows the word categories of one type as pages of a ViewPager, with a dot indicator kept on the
 * current page. On create, a first request fetches the category list and version; a newer server
 * list is used with completion counts merged in from local databases, otherwise the cached rows
 * are read. A second request then receives mDatas, and only when it finishes are the pages built
 * and the waiting dialog closed. On destroy, progress is sent back, each category row is rewritten
 * locally, and the new version is stored for the next comparison.
 */
package pocket.xdf.words;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.Collection;

import pocket.xdf.R;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.PointPageView;
import pocket.xdf.utility.Utils;
import pocket.xdf.utility.ViewPagerAdapter;

public class WordCategoryActivity extends Activity {
	
	PointPageView pointPageView;
	ViewPager viewPager; 
	ArrayList<View> listViews = new ArrayList<View>();
	ArrayList<Utils.WordsCategory> mDatas = new ArrayList<Utils.WordsCategory>();
	
	ProgressDialog mWaitingDialog;
	NetWork.NetWorkGetWordsCategory mTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wordcategory);
		
		viewPager = (ViewPager)findViewById(R.id.viewPage);
		pointPageView = (PointPageView)findViewById(R.id.pointPageView);
		
		pointPageView.setColor(Color.TRANSPARENT);
		pointPageView.setPointSize(Utils.dip2px(this, 5.0F));
		pointPageView.setSelectPointSize(Utils.dip2px(this, 5.0F));
		pointPageView.setPointSpan(Utils.dip2px(this, 5.0F));
		pointPageView.colorSelect = Color.rgb(104, 48, 13);
		pointPageView.colorUnSelect = Color.rgb(143, 71, 23);
		
		// Indeterminate and not cancelable, so it blocks the screen until both requests have
		// finished.
		mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...", true, false);
		
		mTask = new NetWork.NetWorkGetWordsCategory();
		// Defaults to 1, which labels the screen as the exam area; any other value labels it as
		// the study area.
		mTask.type = getIntent().getIntExtra("type", 1);
		if(mTask.type==1)
		{
			((TextView) findViewById(R.id.textView)).setText("考试区");
		}
		else
		{
			((TextView) findViewById(R.id.textView)).setText("学习区");
		}
		
		SharedPreferences preferences = getSharedPreferences("word", MODE_PRIVATE);
		// The key is the prefix joined with the type, so type 2 reads "categoryversion12". The
		// value is -1 when nothing was saved, so any server version of 0 or more counts as newer.
		mTask.version = preferences.getInt("categoryversion1" + mTask.type, -1);
		
		mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener()
		{
			@Override
			public void onFinished(NetWork.NewWorkTask task) 
			{
				// 组织 mData 里面的数据
				mDatas.clear();
				// The server list is used only when the request reports code 1 and a version newer
				// than the saved one; otherwise the screen falls back to the cached rows.
				if(task.mCode==1 && mTask.version < mTask.newVersion)
				{
					NetWork.NetWorkGetWordsCategory getWordsCategory = (NetWork.NetWorkGetWordsCategory)task;
					mDatas.addAll((Collection<? extends Utils.WordsCategory>) getWordsCategory.datas);	
					// Order matters: counts are first copied from the current database, then
					// overridden from the old database if that one-time import has not yet run.
					setCompleteCount(mDatas);
					setOldCompleteCount(mDatas);
				}
				else
				{
					// Cached rows are filtered by the numeric type and read in _id order.
					// onDestroy re-inserts them in mDatas order, so the order is kept between
					// runs.
					DBHelper dbHelper = new DBHelper(WordCategoryActivity.this, DBHelper.WORDSCATEGORY+ ".db");
	                SQLiteDatabase qdb = dbHelper.getReadableDatabase();
	                Cursor qcursor = qdb.query(DBHelper.WORDSCATEGORY,
	                        new String[] { "categoryID", "title", "type", "coursesCount", "coursesCompleteCount", "bShowAll" },
	                        "type=" + mTask.type, null, null, null, "_id asc");
	                while (qcursor.moveToNext()) 
	                {
	                	Utils.WordsCategory wordsCategory = new Utils.WordsCategory();
	                	wordsCategory.categoryID = qcursor.getString(0);
	                	wordsCategory.title = qcursor.getString(1);
	                	wordsCategory.type = qcursor.getInt(2);
	                	wordsCategory.coursesCount = qcursor.getInt(3);
	                	wordsCategory.coursesCompleteCount = qcursor.getInt(4);
	                	wordsCategory.bShowAll = qcursor.getInt(5);
	                	mDatas.add(wordsCategory);
	                }
	                qcursor.close();
	                qdb.close();
				}
			
				
				// Receives the same list object as mDatas; only its completion is used here, to
				// trigger initView.
				NetWork.NetWorkWordsPos task2 = new NetWork.NetWorkWordsPos();
				task2.type = 1;
				task2.uuid = JPushInterface.getUdid(WordCategoryActivity.this);
				task2.categories = mDatas;
				
				task2.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener()
				{
					@Override
					public void onFinished(NetWork.NewWorkTask task) 
					{
						// Runs only after both requests finish, so listViews stays empty until
						// then.
						initView();
						// 关闭提示框
						mWaitingDialog.dismiss();
						mWaitingDialog = null;
					}
				});
				task2.execute();
			}
		});
		// 请求版本列表和WordsCategory
		mTask.execute();
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0) { }
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			
			@Override
			public void onPageSelected(int arg0)
			{
				pointPageView.setPageIndex(arg0);
			}
		});
    }
	
	/**
	 * Builds one inflated page per category, tagged with its index. A click passes the category
	 * object itself, not a copy, through a static field, so onResume repaints from whatever counts
	 * that object holds on return.
	 */
	private void initView()
	{
		// On the cached path this is the first call and does the old-database import; after the
		// flag is set it does nothing.
		setOldCompleteCount(mDatas);
		listViews.clear();
		LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(int i=0;i<mDatas.size();i++)
		{
			Utils.WordsCategory category = mDatas.get(i);
			
			RelativeLayout layout = (RelativeLayout)mInflater.inflate(R.layout.wordcategorycell, null);
			((TextView)layout.findViewById(R.id.textViewTitle)).setText(category.title);
			((TextView)layout.findViewById(R.id.textViewNumber)).setText(category.coursesCompleteCount+"/"+category.coursesCount);
			
			listViews.add(layout);
			layout.setTag(i);
			layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(WordCategoryActivity.this, WordCourseListActivity.class);
					WordCourseListActivity.wordsCategory = mDatas.get((Integer) v.getTag());
					startActivity(intent);	
				}
			});
		}
		
		viewPager.setAdapter(new ViewPagerAdapter(listViews));
		// One dot per category, and the indicator resets to the first page to match the new
		// adapter.
		pointPageView.setPageSize(mDatas.size());
		pointPageView.setPageIndex(0);
		
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Repaints the counts on return. listViews holds the view for mDatas.get(i) at the same
		// index, as initView builds them; it stays empty until the second request has finished.
		for(int i=0;i<listViews.size();i++)
		{
			Utils.WordsCategory category = mDatas.get(i);
			RelativeLayout layout = (RelativeLayout) listViews.get(i);
			((TextView)layout.findViewById(R.id.textViewNumber)).setText(category.coursesCompleteCount+"/"+category.coursesCount);
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		// 存储Category的学习完成进度
		NetWork.NetWorkWordsPos task = new NetWork.NetWorkWordsPos();
		// Type 0 here, while the request after loading uses type 1.
		task.type = 0;
		task.categories = mDatas;
		task.uuid = JPushInterface.getUdid(this);
		task.execute();
		
		DBHelper dbHelper = new DBHelper(this, DBHelper.WORDSCATEGORY+ ".db");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        for(int i=0;i<mDatas.size();i++)
        {
        	Utils.WordsCategory category = mDatas.get(i);
        	// Delete then insert acts as a replace keyed by categoryID; rows for categories not in
        	// mDatas are left as they are.
        	db.delete(DBHelper.WORDSCATEGORY, "categoryID=?", new String[] { category.categoryID });
        	
        	ContentValues values = new ContentValues();
            values.put("categoryID", category.categoryID);
            values.put("title", category.title);
            values.put("type", category.type);
            values.put("coursesCount", category.coursesCount);
            values.put("coursesCompleteCount", category.coursesCompleteCount);
            values.put("bShowAll", category.bShowAll);
            db.insert(DBHelper.WORDSCATEGORY, null, values);
        }
        db.close();
        
        // 存储WordsCategory版本
        SharedPreferences preferences = getSharedPreferences("word", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Saving newVersion means the next launch uses the cached rows unless the server reports a
        // newer version.
        editor.putInt("categoryversion1" + mTask.type, mTask.newVersion);
        editor.commit();
		
		super.onDestroy();
	}
	
	/**
	 * 统计通关信息
	 * @param Datas
	 */
	private void setCompleteCount(ArrayList<Utils.WordsCategory> Datas)
	{
		// For each category, looks up local rows with the same categoryID and copies column 4,
		// coursesCompleteCount. With several rows the last in _id order wins; with none, the count
		// is left unchanged.
		DBHelper dbHelper2 = new DBHelper(WordCategoryActivity.this, DBHelper.WORDSCATEGORY+ ".db");
		SQLiteDatabase db = dbHelper2.getReadableDatabase();
		
		for(int i=0;i<Datas.size();i++)
		{
			Utils.WordsCategory category = Datas.get(i);
			Cursor cursor = db.query(DBHelper.WORDSCATEGORY, 
	                new String[] { "categoryID", "title", "type", "coursesCount", "coursesCompleteCount"}, 
	                "categoryID=?", new String[] { category.categoryID }, null, null, "_id asc");
			while (cursor.moveToNext()) 
			{
                category.coursesCompleteCount = cursor.getInt(4);
			}
			 cursor.close();
		}
		db.close();
	}
	
	/**
	 * 若是第一次进入，则从旧版数据库里获取信息
	 * @param Datas
	 */
	private void setOldCompleteCount(ArrayList<Utils.WordsCategory> Datas)
	{
		// Runs the same lookup against the old database at most once: the flag is set after the
		// first pass, whether or not any rows matched.
		SharedPreferences preferences2 = getSharedPreferences("oldworddb", MODE_PRIVATE);
		boolean bRead = preferences2.getBoolean("oldworddb", false);
        if (!bRead) 
        {
        	DBHelper dbHelper = new DBHelper(WordCategoryActivity.this, DBHelper.WORDSCATEGORYOLD+ ".db");
    		SQLiteDatabase db = dbHelper.getReadableDatabase();
    		
    		for(int i=0;i<Datas.size();i++)
    		{
    			Utils.WordsCategory category = Datas.get(i);
    			Cursor cursor = db.query(DBHelper.WORDSCATEGORYOLD, 
    	                new String[] { "categoryID", "title", "type", "coursesCount", "coursesCompleteCount"}, 
    	                "categoryID=?", new String[] { category.categoryID }, null, null, "_id asc");
    			while (cursor.moveToNext()) 
    			{
                    category.coursesCompleteCount = cursor.getInt(4);
    			}
    			 cursor.close();
    		}
    		db.close();
    		
    		bRead = true;
            SharedPreferences.Editor editor = preferences2.edit();
            editor.putBoolean("oldworddb", bRead);
            editor.commit();
        }
	}
}
