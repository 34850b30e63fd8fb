/*
 * Lets the user pick a city from a list read off the bundled R.xml.area resource. ParseXMLTast
 * parses the resource on a background thread into the shared areas list, and its listener fills
 * CityAdapter, highlighting the row whose id matches Utils.cityID. Tapping a row stores that area
 * in Utils' static fields and in the "map" preferences, returns its name under the "area" extra
 * with RESULT_OK, and closes the screen.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import pocket.xdf.R;
import pocket.xdf.utility.Utils;

public class CurrentAreaActivity extends Activity{
	private ParseXMLTast xmlTast ;
	private ArrayList<Area> areas;
	CityAdapter adapter;
	private ProgressDialog mWaitingDialog;
	ListView list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.currentarea);
		findViewById(R.id.nav_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mWaitingDialog = ProgressDialog.show(CurrentAreaActivity.this, "数据处理",
				"加载中...", true, false);
		
		xmlTast = new ParseXMLTast();
		areas = new ArrayList<Area>();
		// The task writes into the same list the listener reads later, so both must share this
		// instance.
		xmlTast.areas = areas;
		
		list = (ListView) findViewById(R.id.arealist);
		// The adapter's own storage is unused; it reads rows from its datas list through getCount
		// and getView.
		adapter = new CityAdapter(this, android.R.layout.simple_list_item_multiple_choice);
		list.setAdapter(adapter);
		// Runs on the main thread after parsing; if parsing stopped on an error, it shows whatever
		// areas were read before that.
		xmlTast.setOnFinishedListener(new ParseXMLTast.OnFinishedListener() {			
			@Override
			public void onFinished() {
				if(mWaitingDialog != null){
					mWaitingDialog.dismiss();
					mWaitingDialog = null;
				}
				Log.i("XML areas size", ""+areas.size());
				adapter.clear();
				adapter.datas.clear();
				for (int i = 0; i < areas.size(); i++) {
					adapter.datas.add(areas.get(i).name);
					// Only a non-empty Utils.cityID can move the highlight; otherwise select stays
					// at 0 and the first row is highlighted.
					if (Utils.cityID != null && Utils.cityID.length() > 0 && areas.get(i).id.equals(Utils.cityID)) {
						adapter.select = i;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		xmlTast.execute(CurrentAreaActivity.this);
		// In single choice mode the clicked row is already checked when the click listener runs,
		// so getCheckedItemPosition gives the tapped area.
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("which item checked", ""+list.getCheckedItemPosition());
				Intent intent = CurrentAreaActivity.this.getIntent();
				Area area = areas.get(list.getCheckedItemPosition());
				intent.putExtra("area",area.name);
				Utils.cityID = area.id;
				Utils.weathID = area.w_id;
				Utils.cityName = area.name;				
				// The selection is saved so it can be read back in a later session; commit writes
				// it synchronously.
				SharedPreferences.Editor editor = getSharedPreferences("map", MODE_PRIVATE).edit(); 
				editor.putString("cityName", Utils.cityName);
				editor.putString("cityID", Utils.cityID);
				editor.putString("weathID", Utils.weathID);
				editor.commit();
				CurrentAreaActivity.this.setResult(RESULT_OK, intent);
				CurrentAreaActivity.this.finish();
			}
		});
	}
	
	public static class Area{
		public String w_id;
		public String sortindex;
		public String name_en;
		public String name;
		public String id;
		
	}
	public static class ParseXMLTast extends AsyncTask<Object, Object, Object>{
		public ArrayList<Area> areas;
		static public interface OnFinishedListener {
			abstract public void onFinished();
		}
		OnFinishedListener mOnFinishedListener;
		public void setOnFinishedListener(OnFinishedListener
							l){
			mOnFinishedListener = l;
		}
		@Override
		protected Object doInBackground(Object... params) {
			XmlResourceParser xrparser = ((Context)params[0]).getResources().getXml(R.xml.area);
		     try {
				while(xrparser.getEventType()!=XmlResourceParser.END_DOCUMENT){
				 if(xrparser.getEventType()==XmlResourceParser.START_TAG)
				 {if(xrparser.getName().equals("area"))
				 {
					 Area area = new Area();
					 
					 // Attributes are read by position, not by name, so each area element must
					 // list them in exactly this order.
					 area.w_id =xrparser.getAttributeValue(0);
					 area.sortindex =xrparser.getAttributeValue(1);
					 area.name_en=xrparser.getAttributeValue(2);
					 area.name =xrparser.getAttributeValue(3);
					 area.id =xrparser.getAttributeValue(4);
					 areas.add(area);
				 }
				 }
				 xrparser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The parser is closed after both success and the caught exceptions.
			xrparser.close();
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(mOnFinishedListener != null){
				mOnFinishedListener.onFinished();
			}
		}
		
	}
	class CityAdapter extends ArrayAdapter<String>{
		public ArrayList<String> datas = new ArrayList<String>();
		public int select = 0;
		public CityAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built for every row; convertView is not reused.
			TextView view = new TextView(parent.getContext());
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setPadding(Utils.dip2px(parent.getContext(), 15.0F), 0, 0, 0);
			view.setText(datas.get(position));
			// The row at index select gets the highlighted background with white text; all others
			// get the plain cell background with black text.
			if (position == select) {
				view.setBackgroundResource(R.drawable.a_b2c_choosecity_bottom);
				view.setTextColor(0xFFFFFFFF);
			} else {
				view.setBackgroundResource(R.drawable.a_b2c_jingpinkecheng_list_cell);
				view.setTextColor(0xFF000000);
			}
			return view;
		}		
	}
}
