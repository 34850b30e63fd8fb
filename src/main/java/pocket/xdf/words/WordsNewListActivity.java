/*
 * Lists the words saved in the new-word table and publishes them in the static wordsInfos that
 * WordsNewDetailActivity reviews. initData runs on every onResume, so returning from a review
 * reloads both the static list and the displayed rows, dropping words deleted as remembered. The
 * button opens the review only when at least one word is listed.
 */
package pocket.xdf.words;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.Utils;

public class WordsNewListActivity extends Activity {
	/**
	 * Replaced by a fresh list on each reload and not edited in place here; the review screen
	 * indexes it by answer count, so it has to stay unchanged while a review runs.
	 */
	static ArrayList<Utils.WordsInfo> wordsInfos;
	ListView 					listView;
	SimpleAdapter 				simpleAdapter;
	ArrayList<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
	TextView 					textView;
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordsnewlist);
        this.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WordsNewListActivity.this.finish();
			}
		});
        textView = (TextView)findViewById(R.id.textViewSelect);
        listView = (ListView)findViewById(R.id.listView);
        simpleAdapter = new SimpleAdapter(this, mDatas, R.layout.wordsnewlistitem, 
    		new String[]{"english","phonetic","chinese"}, new int[]{R.id.english, R.id.phonetic,R.id.chinese});
        listView.setAdapter(simpleAdapter);
        
        this.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty list is not reviewed, since the review screen would have no pages to
				// show.
				if ( mDatas.size() != 0 ) {
					Intent intent = new Intent(WordsNewListActivity.this, WordsNewDetailActivity.class);
					WordsNewListActivity.this.startActivity(intent);
				}
			}
		});
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume rather than in onCreate picks up the deletions the review screen
		// made.
		initData();
	}

	void initData() {
    	// Clearing first keeps repeated resumes from stacking duplicate rows.
    	mDatas.clear();
		ArrayList<Utils.WordsInfo> newData = new ArrayList<Utils.WordsInfo>();
		DBHelper dbHelper = new DBHelper(this, DBHelper.WORDSNEWWORD + ".db");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Newest rows come first through "_id desc"; the indices read below follow this projection
		// order, so indices 7 to 10 are the four options and 11 is the answer.
		Cursor cursor = db.query(DBHelper.WORDSNEWWORD, new String[]{
				"wordsID",
				"english",
				"chinese",
				"audio",
				"phonetic",
				"sentenceEnglish",
				"sentenceChinese",
				"option0",
				"option1",
				"option2",
				"option3",
				"answer"
				}, null, null, null, null, "_id desc");
		while (cursor.moveToNext()) {
			Utils.WordsInfo wordsInfo = new Utils.WordsInfo();
			wordsInfo.wordsID = cursor.getString(0);
			wordsInfo.english = cursor.getString(1);
			wordsInfo.chinese = cursor.getString(2);
			wordsInfo.audio = cursor.getString(3);
			wordsInfo.phonetic = cursor.getString(4);
			wordsInfo.sentenceEnglish = cursor.getString(5);
			wordsInfo.sentenceChinese = cursor.getString(6);
			wordsInfo.option = new String[] { cursor.getString(7),
					cursor.getString(8), cursor.getString(9),
					cursor.getString(10) };
			wordsInfo.answer = cursor.getInt(11);
			
			newData.add(wordsInfo);
		}
		cursor.close();
		db.close();
		
		// The rows are built from this same list, so row positions match the order the review
		// screen walks.
		WordsNewListActivity.wordsInfos = newData;
        for (int i=0;i<wordsInfos.size();i++) {
        	Utils.WordsInfo wordsInfo = wordsInfos.get(i);
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	map.put("english", wordsInfo.english);
        	map.put("phonetic", wordsInfo.phonetic);
        	map.put("chinese", wordsInfo.chinese);
        	map.put("check", true);
        	mDatas.add(map);
        }
        simpleAdapter.notifyDataSetChanged();
        // Shows only the total count, since this list has no selection.
        textView.setText("共"+mDatas.size()+"个");
	}
}
