/*
 * Shows the courses of one word category as a grid and keeps their progress in local databases.
 * The category comes from the static wordsCategory, which must be set before launch. onCreate
 * refreshes the category row from its database. If the category holds no courses yet, onCreate
 * loads them and their words from disk, and if the list is still empty it starts a network task
 * whose completion rebuilds the grid. initData turns each course into a title and a star image,
 * and runs again on every resume. onDestroy sends the category's progress and writes the category
 * and course rows back.
 */
package pocket.xdf.words;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.PointPageView;
import pocket.xdf.utility.Utils;

public class WordCourseListActivity extends Activity {
	/**
	 * Shared between screens rather than passed as an extra; when null, onCreate finishes at once
	 * and onDestroy skips saving.
	 */
	public static Utils.WordsCategory wordsCategory;
	/**
	 * Points to the live instance from the end of onCreate's setup until onDestroy clears it; it
	 * stays unset when onCreate finishes early.
	 */
	static Activity activity;
	
	GridView gridView;
	SimpleAdapter simpleAdapter;
	/**
	 * Backing list of the adapter, rebuilt in place by initData so the adapter keeps its
	 * reference; each map holds a "title" string and an "image" drawable id.
	 */
	ArrayList<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();

	ProgressDialog mWaitingDialog;
	NetWork.NetWorkGetWordsCourse mTask;	
	PointPageView pointPageView;
	ViewPager viewPager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated after the process was killed, the category is gone: back to the screen before.
		if (wordsCategory == null) {
			finish();
			return;
		}
		setContentView(R.layout.wordcourselist);
		
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        findViewById(R.id.nav_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	Intent intent = new Intent(WordCourseListActivity.this, WordsNewListActivity.class);
		    	startActivity(intent);	
			}
		});
        
        activity = this; 
		((TextView) findViewById(R.id.nav_title)).setText(wordsCategory.title);
		
        gridView = (GridView) findViewById(R.id.gridView);
        simpleAdapter = new SimpleAdapter(this, mDatas, R.layout.wordcoursecell, new String[]{"title", "image"}, new int[]{R.id.textViewTitle, R.id.imageView});
        gridView.setAdapter(simpleAdapter);
        
		// 读库更新category
        DBHelper dbHelper = new DBHelper(this, DBHelper.WORDSCATEGORY + ".db");
        SQLiteDatabase db = dbHelper.getReadableDatabase();  
		// Only the first matching row is used; with no row the in-memory category keeps its
		// current values.
		Cursor cursor = db.query(DBHelper.WORDSCATEGORY, new String[]{"categoryID", "title", "type", "coursesCount", "coursesCompleteCount", "bShowAll"}, "categoryID = \"" + wordsCategory.categoryID + "\"", null, null, null, "_id asc");		
		if(cursor.moveToNext()){	 
			wordsCategory.categoryID = cursor.getString(0);
			wordsCategory.title = cursor.getString(1);
			wordsCategory.type = cursor.getInt(2);
			wordsCategory.coursesCount = cursor.getInt(3);
			wordsCategory.coursesCompleteCount = cursor.getInt(4);
			wordsCategory.bShowAll = cursor.getInt(5);
		}	
        cursor.close();
        db.close();
        
		// 读库更新courses
		if(wordsCategory.courses.size() == 0){
	        dbHelper = new DBHelper(this, DBHelper.WORDSCOURSE + ".db");
	        db = dbHelper.getReadableDatabase();  
			cursor = db.query(DBHelper.WORDSCOURSE, new String[]{"courseID", "title", "nRightCount"}, "categoryID=" + wordsCategory.categoryID, null, null, null, "_id asc");
			while(cursor.moveToNext()){	 
				Utils.WordsCourseInfo wordsCourseInfo = new Utils.WordsCourseInfo();
				wordsCourseInfo.courseID = cursor.getString(0);
				wordsCourseInfo.title = cursor.getString(1);
				wordsCourseInfo.nRightCount = cursor.getInt(2);
				wordsCategory.courses.add(wordsCourseInfo);
			}	
	        cursor.close();
	        db.close();
	        
	        // initWords must run before initData, which divides each course's nRightCount by its
	        // words count.
	        initWords(wordsCategory);
		}
		
		if(wordsCategory.courses.size() == 0){
			// The last argument makes the dialog not cancelable, so the screen stays blocked until
			// the task's listener dismisses it.
			mWaitingDialog = ProgressDialog.show(this, "数据请求","请稍后...", true, false);  
			mTask = new NetWork.NetWorkGetWordsCourse();
			mTask.context = this;
			mTask.wordsCategory = wordsCategory;
			mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener(){
				public void onFinished(NetWork.NewWorkTask task) {
					// Rebuilds the grid from wordsCategory.courses once the task reports it has
					// finished.
					initData();
					
					mWaitingDialog.dismiss();
					mWaitingDialog = null;
				}				
			});
			mTask.execute();
		}
		
		// Also runs at once, so while the request is pending the grid is empty.
		initData();
		
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A course opens only if bShowAll is positive or its index is below
				// coursesCompleteCount; with coursesCompleteCount 3, positions 0 to 2 open and
				// later taps do nothing.
				if(wordsCategory.bShowAll > 0 || position < wordsCategory.coursesCompleteCount){
					Utils.WordsCourseInfo wordsCourseInfo = wordsCategory.courses.get(position);
					Intent intent = new Intent(WordCourseListActivity.this, WordsListActivity.class); 
	    			// The course and its position reach the next screen through its static fields,
	    			// not through intent extras.
	    			WordsListActivity.wordsCourseInfo = wordsCourseInfo; 
	    			WordsListActivity.wordsCoursePos = position; 
	    			startActivity(intent);				
				}
			}
		});	        
	}
	
	/**
	 * Opens the words database once and runs one query per course, appending rows in _id order to
	 * that course's existing words list.
	 */
	void initWords(Utils.WordsCategory wordsCategory){
		DBHelper dbHelper = new DBHelper(this, DBHelper.WORDSWORD + ".db");
        SQLiteDatabase db = dbHelper.getReadableDatabase();  
        
		for(int i=0; i<wordsCategory.courses.size(); i++){
			Utils.WordsCourseInfo wordsCourseInfo = wordsCategory.courses.get(i);
			Cursor cursor = db.query(DBHelper.WORDSWORD, new String[]{"wordsID", "english", "chinese", "audio", "phonetic", "sentenceEnglish", "sentenceChinese", "option0", "option1", "option2", "option3", "answer"}, "courseID=" + wordsCourseInfo.courseID, null, null, null, "_id asc");
			while(cursor.moveToNext()){
				Utils.WordsInfo wordsInfo = new Utils.WordsInfo();
				wordsInfo.wordsID = cursor.getString(0);
				wordsInfo.english = cursor.getString(1);
				wordsInfo.chinese = cursor.getString(2);
				wordsInfo.audio = cursor.getString(3);
				wordsInfo.phonetic = cursor.getString(4);
				wordsInfo.sentenceEnglish = cursor.getString(5);
				wordsInfo.sentenceChinese = cursor.getString(6);
				
				// The four option columns always fill a fixed array of four; answer is read as an
				// int kept apart from them.
				wordsInfo.option = new String[4];
				wordsInfo.option[0] = cursor.getString(7);
				wordsInfo.option[1] = cursor.getString(8);
				wordsInfo.option[2] = cursor.getString(9);
				wordsInfo.option[3] = cursor.getString(10);
				
				wordsInfo.answer = cursor.getInt(11);
				wordsCourseInfo.words.add(wordsInfo);
			}	
	        cursor.close();
		}
        db.close();
	}

	@Override
	protected void onDestroy() {
		// Finished in onCreate without a category: nothing to save.
		if (wordsCategory == null) {
			super.onDestroy();
			return;
		}
		// 发送学习进度
		NetWork.NetWorkWordsPos task = new NetWork.NetWorkWordsPos();
		task.type = 0;
		task.categories = new ArrayList<Utils.WordsCategory>();
		task.categories.add(wordsCategory);
		task.uuid = JPushInterface.getUdid(this);
		
		task.execute();
		
		// 更新数据库,有学习进度的更新过来
		DBHelper dbHelper = new DBHelper(this, DBHelper.WORDSCATEGORY + ".db");
        SQLiteDatabase db = dbHelper.getWritableDatabase();  
        // Delete followed by insert replaces the row, so the table keeps one row per categoryID.
        db.delete(DBHelper.WORDSCATEGORY, "categoryID=" + wordsCategory.categoryID , null);
        ContentValues values = new ContentValues();
        values.put("categoryID", wordsCategory.categoryID);
        values.put("title", wordsCategory.title);
        values.put("type", wordsCategory.type);
        values.put("coursesCount", wordsCategory.coursesCount);
        values.put("coursesCompleteCount", wordsCategory.coursesCompleteCount);
        values.put("bShowAll", wordsCategory.bShowAll);
        db.insert(DBHelper.WORDSCATEGORY, null, values);
        db.close(); 
        
		dbHelper = new DBHelper(this, DBHelper.WORDSCOURSE + ".db");
        db = dbHelper.getWritableDatabase();  
        for(int i=0; i<wordsCategory.courses.size(); i++){
        	Utils.WordsCourseInfo wordsCourseInfo = wordsCategory.courses.get(i);
        	// Each course row is replaced the same way, keyed by courseID, carrying the latest
        	// nRightCount.
        	db.delete(DBHelper.WORDSCOURSE, "courseID=" + wordsCourseInfo.courseID, null);
	        values = new ContentValues();
	        values.put("categoryID", wordsCategory.categoryID);
	        values.put("courseID", wordsCourseInfo.courseID);
	        values.put("title", wordsCourseInfo.title);
	        values.put("nRightCount", wordsCourseInfo.nRightCount);
	        db.insert(DBHelper.WORDSCOURSE, null, values);
        }
        db.close();  
        
		// Cleared so the static field does not keep the destroyed activity.
		activity = null;
		super.onDestroy();
	}

	void initData(){
		// coursesCount follows the loaded list size and replaces the value read from the database.
		wordsCategory.coursesCount = wordsCategory.courses.size();
		mDatas.clear();
		for(int i=0; i<wordsCategory.courses.size(); i++){
			Utils.WordsCourseInfo wordsCourseInfo = wordsCategory.courses.get(i);
	        Map<String, Object> map = new HashMap<String, Object>();
	        
			// A finished course's star image comes from nRightCount divided by its word count: 7
			// right of 10 words gives 0.7, which passes 0.68 but not 0.85 and picks star4. With no
			// words, or a ratio above 1.02, every test fails and the star0 image set just before
			// stays.
			if(i < wordsCategory.coursesCompleteCount){
				float star = wordsCourseInfo.nRightCount / (float)wordsCourseInfo.words.size();
				Log.v("star", star+"");
				map.put("image", R.drawable.a_iloveword_words_icon2_star0);
				if(star <= 0.17)
					map.put("image", R.drawable.a_iloveword_words_icon2_star0);
				else if(star <= 0.34)
					map.put("image", R.drawable.a_iloveword_words_icon2_star1);
				else if(star <= 0.51)
					map.put("image", R.drawable.a_iloveword_words_icon2_star2);
				else if(star <= 0.68)
					map.put("image", R.drawable.a_iloveword_words_icon2_star3);
				else if(star <= 0.85)
					map.put("image", R.drawable.a_iloveword_words_icon2_star4);
				else if(star <= 1.02)
					map.put("image", R.drawable.a_iloveword_words_icon2_star5);
				
		        map.put("title", wordsCourseInfo.title);				
			}else{
				// An unfinished course shows star0 when all courses are open, and the plain icon2
				// image otherwise.
				if(wordsCategory.bShowAll > 0)
					map.put("image", R.drawable.a_iloveword_words_icon2_star0);
				else
					map.put("image", R.drawable.a_iloveword_words_icon2);
				
		        map.put("title", wordsCourseInfo.title);				
			}
			mDatas.add(map);
		}
		// The adapter holds mDatas itself, so it only needs to be told that the contents changed.
		simpleAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		// Rebuilding on each resume shows any change made to the shared category while another
		// screen was in front.
		initData();
		super.onResume();
	}
	
}
