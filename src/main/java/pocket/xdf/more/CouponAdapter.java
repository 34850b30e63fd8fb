/*
 * Extends SimpleAdapter to prefix each row's coupon code with a label and to give each row a
 * button that copies that row's raw code to the clipboard. It keeps its own reference to the data
 * list, so both the label and the copy read "code" from the row's map by position.
 */
package pocket.xdf.more;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import pocket.xdf.R;

public class CouponAdapter extends SimpleAdapter {

	public CouponAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.mdata = data;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super binds the from/to fields first; the code text set by that binding is then
		// overwritten with the labelled form.
		View view = super.getView(position, convertView, parent);
		TextView codeTextView = (TextView)view.findViewById(R.id.code);
		
		Object code = mdata.get(position).get("code");
		codeTextView.setText("优惠码：" + code);
		View btv = view.findViewById(R.id.button);
		// The click handler reads the index from this tag at click time, and the tag is refreshed
		// on every bind, so a reused row copies the code of the row it now shows.
		btv.setTag(position);
		btv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				 // The label above accepts any value, but this cast requires "code" to be a
				 // String.
				 cm.setText((String)mdata.get((Integer)v.getTag()).get("code"));
				 Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
			}
		});
		return view;
	}
	List<? extends Map<String, ?>> mdata;
	
	Context context;
}
