/*
 * Lets each row's check box mirror the row map's "check" value. The box takes no clicks or focus,
 * so the list's item click is where "check" changes.
 */
package pocket.xdf.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import pocket.xdf.R;

/**
 * SimpleAdapter whose rows show their Boolean "check" in the row's checkBox. The box takes no
 * touch, so a tap reaches the list's item click, which toggles "check".
 */
public class CheckAdapter extends SimpleAdapter {
	public CheckAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The box is set on every bind, because rows are reused; "check" must be a non-null
		// Boolean.
		View check = view.findViewById(R.id.checkBox);
		// A clickable or focusable child in a list row keeps the row's item click from firing.
		check.setClickable(false);
		check.setFocusable(false);
		((Checkable) check).setChecked((Boolean) ((Map<?, ?>) getItem(position)).get("check"));
		return view;
	}
}
