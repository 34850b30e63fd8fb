/*
 * Extends SimpleAdapter with a button on each row; once the user has logged in, the button opens
 * EditOrderActivity for the class at that row.
 */
package pocket.xdf.b2c;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.Utils;

public class ClassSimpleAdapter extends SimpleAdapter implements
		View.OnClickListener {
	/**
	 * The owner must set this list in the same order as the adapter's data, since onClick indexes
	 * it by row position.
	 */
	ArrayList<Utils.EnrollClassInfo> infos;
	Context context;

	public ClassSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		View btn = v.findViewById(R.id.button);
		btn.setOnClickListener(this);
		// Recycled row views are rebound here, so the tag always carries the row now shown.
		btn.setTag(position);
		return v;
	}

	@Override
	public void onClick(View v) {
		// With no user info, a login dialog appears and no order starts.
		if (Utils.GetUserInfo() == null) {
			LoginDialog dlg = new LoginDialog(context);
			dlg.show();
		} else {
			int position = (Integer) v.getTag();

			MobclickAgent.onEvent(context, "BaomingButton");

			Intent intent = new Intent(context, EditOrderActivity.class);
			// The static list is emptied first, so the order screen receives only this one class.
			EditOrderActivity.enrollClassInfos.clear();
			EditOrderActivity.enrollClassInfos.add(infos.get(position));
			context.startActivity(intent);
		}
	}
}
