/*
 * Extends SimpleAdapter so that chosen child views in every row report clicks, with their view id
 * and row position, to one listener.
 */
package pocket.xdf.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ButtonAdapter extends SimpleAdapter{

	public interface OnItemButtonClickListener
	{
		void onItemButtonClick(int id,int postion);
	}
	
	public void setOnItemButtonClickListener(OnItemButtonClickListener l)
	{
		mButtonClickListener=l;
	}
	
	OnItemButtonClickListener mButtonClickListener;
	/**
	 * View ids registered through addButton; getView looks each one up in every row it returns.
	 */
	private ArrayList<Integer> buttons = new ArrayList<Integer>(); 
	List<? extends Map<String, ?>> mdata;
	
	public ButtonAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mdata = data;
	}
	public void addButton(Integer button) 
	{ 
		buttons.add(button); 
	} 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		View view; 
	
		// The parent builds or recycles the row, and listeners are then attached afresh. A view
		// reused from position 2 for position 9 therefore reports 9.
		view =  super.getView(position, convertView, parent); 
		for(Integer button : buttons) 
		{ 
				MyClick temp = new MyClick();
				temp.id = button;
				temp.pos = position;
				view.findViewById(button).setOnClickListener(temp);
		} 
		return view; 
	} 
	class MyClick implements View.OnClickListener
	{
		public int id;
		public int pos;
		@Override
		public void onClick(View v) {
			if(mButtonClickListener!=null)
				mButtonClickListener.onItemButtonClick(id, pos);
		}

	}
}
