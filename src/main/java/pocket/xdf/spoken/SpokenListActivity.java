/*
 * Shows one of two local history lists, chosen by the boolean "b" extra: study records with title
 * and last study time, or test recordings with title only. Each mode uses its own SQLite file and
 * table through DBHelper, plus its own row layout. onResume rebuilds datas from the table on every
 * return, and the shared adapter redraws it. Tapping a row opens SpokenDetailActivity with that
 * row's map. Only study mode offers clearing, which empties the list and deletes every row of its
 * table.
 */
package pocket.xdf.spoken;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import pocket.xdf.R;
import pocket.xdf.utility.DBHelper;

public class SpokenListActivity extends Activity{
	
	/**
	 * Backs the adapter; each row is a map keyed "courseid", "title" and, in study mode, "time",
	 * and that same map is handed on as the "course" extra.
	 */
	ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String,Object>>();
	SimpleAdapter adapter;
	
	Boolean bStudy = false;
	public static View coverView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bStudy = getIntent().getBooleanExtra("b", false);
		
		setContentView(R.layout.spokenlist);
		ListView listView;
		if(bStudy)
		{
			((TextView)findViewById(R.id.nav_title)).setText("我的学习记录");
			listView = (ListView)findViewById(R.id.listView);
			adapter = new SimpleAdapter(this, datas, R.layout.spokenlistitem, new String[]{"title","time"}, new int[]{R.id.title,R.id.time});
			listView.setAdapter(adapter);
			
			findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(SpokenListActivity.this);
					dialog.setMessage("是否清空？");
					// The confirming action sits on the negative button; the neutral button only
					// closes the dialog.
					dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The in-memory list is cleared at once, so the screen empties without
							// waiting for onResume.
							datas.clear();
							adapter.notifyDataSetChanged();
							DBHelper dbHelper = new DBHelper(SpokenListActivity.this, DBHelper.SPOKENSTUDY + ".db");
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							db.execSQL("delete from '" + DBHelper.SPOKENSTUDY+"'");
							db.close();
						}
					});
					dialog.setNeutralButton("取消", null);
					dialog.show();
				}
			});
		} else {
			((TextView)findViewById(R.id.nav_title)).setText("我的练习记录");
			// Test mode keeps the clear button's space in the layout but hides it.
			findViewById(R.id.btnClear).setVisibility(View.INVISIBLE);
			listView = (ListView)findViewById(R.id.listView);
			adapter = new SimpleAdapter(this, datas, R.layout.spokentestlistitem, new String[]{"title"}, new int[]{R.id.title});
			listView.setAdapter(adapter);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) 
			{
				Intent intent = new Intent(SpokenListActivity.this, SpokenDetailActivity.class);
				// arg2 indexes datas directly, since this list has no header or footer to offset
				// it.
				intent.putExtra("course", datas.get(arg2));
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first, so returning from a detail screen does not append the same rows again.
		datas.clear();
		if(bStudy)
		{
			DBHelper dbHelper = new DBHelper(this, DBHelper.SPOKENSTUDY + ".db");
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Columns are read by position (0 course id, 1 title, 2 last time), and rows come
			// largest _id first.
			Cursor cur = db.query(DBHelper.SPOKENSTUDY, new String[]{"courseID","title","lastTime"}, null, null, null, null, "_id desc");
			while(cur.moveToNext())
			{
				HashMap<String, Object> map =new HashMap<String, Object>();
				map.put("courseid", cur.getString(0));
				map.put("title", "学习主题：" + cur.getString(1));
				map.put("time", "最后一次学习时间："+cur.getString(2));
				datas.add(map);
			}
			cur.close();
			db.close();
		}
		else
		{
			DBHelper dbHelper = new DBHelper(this, DBHelper.SPOKENTEST+".db");
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cur = db.query(DBHelper.SPOKENTEST, new String[]{"courseID","title"}, null, null, null, null, "_id desc");
			while(cur.moveToNext())
			{
				HashMap<String, Object> map =new HashMap<String, Object>();
				map.put("courseid", cur.getString(0));
				map.put("title", "主题："+cur.getString(1) + " 的录音");
				datas.add(map);
			}
			cur.close();
			db.close();
		}
		adapter.notifyDataSetChanged();
	}
}
