/*
 * Shows the words of the course in the static wordsCourseInfo as a checkable list, with every row
 * starting checked. The user can toggle one row by tapping it, or all rows at once through the
 * checkbox. Each row is a map in mDatas, and both change paths update its "check" entry, then call
 * notifyDataSetChanged and changeText so the list and the counter stay in step. The test and study
 * buttons set WordsDetailActivity.type to 1 and 0 before starting that screen. The running
 * instance is published in the static activity field, which onDestroy clears only while bDestroy
 * is true.
 */
package pocket.xdf.words;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.CheckAdapter;
import pocket.xdf.utility.Utils;

public class WordsListActivity extends Activity {
	/**
	 * When false, onDestroy leaves the static activity reference in place instead of clearing it.
	 */
	public boolean 				bDestroy = true;
	static int 					wordsCoursePos;
	/**
	 * Must be set before this activity starts; onCreate reads the title and word list from it, and
	 * finishes when it is missing (the process was killed and the screen recreated).
	 */
	static Utils.WordsCourseInfo wordsCourseInfo;
	/**
	 * Assigned only after the course check in onCreate, so it stays unchanged when onCreate
	 * finishes early.
	 */
	static WordsListActivity 	activity;
	
	ListView					listView;
	CheckBox					checkBox;
	TextView					textView;
	CheckAdapter				simpleAdapter;
	/**
	 * Holds one map per word, in course order, so list positions match indices here; the
	 * "english", "phonetic" and "chinese" keys feed the adapter and "check" holds the selection.
	 */
	ArrayList<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
	
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after the process was killed, the course is gone: back to the screen before.
        if (wordsCourseInfo == null) {
        	finish();
        	return;
        }
        setContentView(R.layout.wordslist);
        this.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WordsListActivity.this.finish();
			}
		});
        TextView title = (TextView)this.findViewById(R.id.nav_title);
        title.setText(wordsCourseInfo.title);
        
        activity = this;
        textView = (TextView)findViewById(R.id.textViewSelect);
        
        checkBox = (CheckBox)findViewById(R.id.checkBox);
        // The box starts checked to agree with every row starting checked in the loop below.
        checkBox.setChecked(true);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Toggling the box overwrites every row's state, so single-row choices made
				// earlier are lost.
				for (Map<String, Object> map : mDatas) {
					map.put("check", arg1);
				}
				simpleAdapter.notifyDataSetChanged();
				changeText();
			}
		});

        for (int i=0;i<wordsCourseInfo.words.size();i++) {
        	Utils.WordsInfo wordsInfo = wordsCourseInfo.words.get(i);
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	map.put("english", wordsInfo.english);
        	map.put("phonetic", wordsInfo.phonetic);
        	map.put("chinese", wordsInfo.chinese);
        	map.put("check", true);
        	mDatas.add(map);
        }
        
        listView = (ListView)findViewById(R.id.listView);
        simpleAdapter = new CheckAdapter(this, mDatas, R.layout.wordslistitem, 
    		new String[]{"english","phonetic","chinese"}, new int[]{R.id.english, R.id.phonetic,R.id.chinese});
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position indexes mDatas directly, because the adapter was built on
				// this same list in the same order.
				Map<String, Object> map = mDatas.get(arg2);
				boolean isCheck = (Boolean)map.get("check");
				isCheck = !isCheck;
				map.put("check", isCheck);
				
				simpleAdapter.notifyDataSetChanged();
				changeText();
			}
		});
        changeText();
        
        this.findViewById(R.id.buttonTest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WordsListActivity.this, WordsDetailActivity.class);
				// The static type is assigned before startActivity so it already holds 1 for a
				// test when the new screen is created; the study button below sets 0.
				WordsDetailActivity.type = 1;
				WordsListActivity.this.startActivity(intent);
			}
		});

        this.findViewById(R.id.buttonStudy).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View arg0) {
        		Intent intent = new Intent(WordsListActivity.this, WordsDetailActivity.class);
        		WordsDetailActivity.type = 0;
        		WordsListActivity.this.startActivity(intent);
        	}
        });
        

    }
    
    /**
     * Counts the rows whose "check" is true and shows that count against the total; for example,
     * 10 words with 3 unchecked show 7 and 10, and an empty course shows 0 and 0.
     */
    void changeText() {
    	int num = 0;
    	boolean bIsCheck = false;
    	for (Map<String, Object> map : mDatas) {
    		bIsCheck = (Boolean)map.get("check");
    		if (bIsCheck) {
    			num++;
    		}
    	}
    	textView.setText("已选" + num + "个/共" + mDatas.size() + "个");
    }
    
    @Override
    protected void onDestroy() {
    	if ( bDestroy ) {
    		activity = null;
    	}
    	super.onDestroy();
    }
}
