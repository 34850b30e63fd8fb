/*
 * Flattens a list of section adapters into one list, putting a header row before each non-empty
 * section and skipping empty sections. getAdapter maps a flat position to the adapter that owns it
 * and a local index: header rows go to headerAdapter, item rows to their section adapter.
 * getCount, getItem, getView and isEnabled all work through that mapping. When the list is a
 * SectionListView and a header view is given, scrolling copies a title from headerAdapter into the
 * floating header and lets the list reposition it.
 */
package pocket.xdf.utility;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import pocket.xdf.R;

public class SectionListAdapter extends BaseAdapter {
	 
	/**
	 * For a header row section is -1 and pos is the section's index; for an item row section is
	 * the section's index and pos the item's index within it.
	 */
	public class AdapterItem {
		public Adapter adapter;
		public int section;
		public int pos;
		
		public AdapterItem(Adapter a, int s, int i) {
			adapter = a;
			section = s;
			pos = i;
		}
	}
	
	BaseAdapter headerAdapter;
	ArrayList<BaseAdapter> sectionAdapters = new ArrayList<BaseAdapter>();
	ListView listView;
	int headerHeight = 10;
	View headerView;
	
	public SectionListAdapter(ListView l, BaseAdapter header, ArrayList<BaseAdapter> sections, View v) {
		this.headerAdapter = header;
		this.sectionAdapters = sections;
		this.listView = l;
		this.headerView = v;
		
		if (listView instanceof SectionListView) {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					if(headerView != null){
						AdapterItem i = SectionListAdapter.this.getAdapter(firstVisibleItem);
						if(i != null){
							Object object;
							// Either way headerAdapter is read at the section's index in
							// sectionAdapters, counting empty sections too, so headerAdapter needs
							// one item per section adapter.
							if(i.section == -1){
								object = headerAdapter.getItem(i.pos);
							}
							else{
								object = headerAdapter.getItem(i.section);
							}
							// Only a Map item's "title" entry is shown; any other item leaves the
							// title unchanged.
							if (object != null && object instanceof Map) {
								@SuppressWarnings("unchecked") Map<String, String> map = (Map<String, String>) object;
								TextView tv = (TextView) headerView.findViewById(R.id.title);
								tv.setText(map.get("title"));
							}
						}
						SectionListView sectionListView = (SectionListView)listView;
						sectionListView.configureHeaderView(firstVisibleItem);
					 }
				}
			});	
		}
	}

	/**
	 * Passes the notification to the header adapter and every section adapter, then to this
	 * adapter's own observers.
	 */
	public void notifyDataSetChanged() {
		headerAdapter.notifyDataSetChanged();

		Iterator<BaseAdapter> iterator = sectionAdapters.iterator();
		while (iterator.hasNext()) {
			BaseAdapter adapter = iterator.next();
			adapter.notifyDataSetChanged();
		}
		
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int total = 0;

		//Loop through all the section adapters and add the number of items from each adapter plus 1 for the section header
		Iterator<BaseAdapter> iterator = sectionAdapters.iterator();
		while (iterator.hasNext()) {
			Adapter adapter = iterator.next();
			int count = adapter.getCount();
			// Empty sections add nothing, not even a header: sections of 3, 0 and 2 items give 4 +
			// 0 + 3 = 7 rows.
			if (count != 0) {
				total += (count + 1);
			}
		} 
		return total;
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		
		AdapterItem i = getAdapter(position);
		if (i != null) {
			Log.v("getItem", String.valueOf(i.adapter.getItem(i.pos)));
			o = i.adapter.getItem(i.pos);
		}
		
		return o;
	}

	@Override
	public long getItemId(int position) {
		// The id is only the flat position, so it changes whenever rows before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;

		AdapterItem item = getAdapter(position);
		if (item != null) {
			Log.v("", "section="+item.section+" pos=" + item.pos + " adpter" + item.adapter);
			//Return a normal row
			v = item.adapter.getView(item.pos, null, parent);
		}

		return v;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		AdapterItem item = getAdapter(position);
		// Header rows cannot be clicked, and positions past the end also return false.
		return item != null && item.adapter != headerAdapter;
	}
	
	/**
	 * Walks the sections and subtracts each non-empty section's size plus one for its header. With
	 * sections of 3, 0 and 2 items: 0 is the header (-1, 0); 1–3 are items 0–2 of section 0; 4
	 * becomes 0 and, skipping the empty section, is section 2's header (-1, 2); 5–6 are its items
	 * 0–1; 7 returns null.
	 */
	public AdapterItem getAdapter(int position) {
		for(int i = 0; i < sectionAdapters.size(); i++)
		{	
			Adapter adapter = sectionAdapters.get(i);
			//Get the size of the current section
			int count = adapter.getCount();
			if (count != 0) {
				if (position == 0) {
					//Section header
					return new AdapterItem(headerAdapter, -1, i);
				}
			
				if (position <= count) {
					//Return normal row item
					return new AdapterItem(adapter, i, position - 1);
				}

				//Otherwise jump into next section
				position -= (count +1);
			}
		}
		return null;
	}

}
