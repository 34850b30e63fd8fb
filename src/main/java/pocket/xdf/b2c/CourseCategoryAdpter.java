/*
 * Turns a list of categories, each with children, into one flat list: each category becomes a
 * header row followed by one row per child. getCount, getItemViewType, getCategory and
 * getClassInfo all walk `categories` with the same arithmetic, where each category takes 1 slot
 * plus its children. Header rows are pinned; child rows carry their ClassCategory as the view tag.
 * Clicking a child row opens its url if it has one, otherwise it opens CourseListActivity through
 * a static field. Callers fill `categories` directly, because getCount does not use the
 * ArrayAdapter's own list.
 */
package pocket.xdf.b2c;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pocket.xdf.R;
import pocket.xdf.utility.PinnedSectionListView.PinnedSectionListAdapter;
import pocket.xdf.utility.Utils;
import pocket.xdf.utility.Utils.ClassCategory;
import pocket.xdf.utility.Utils.SchollCategory;

// 课程分类适配器
public class CourseCategoryAdpter extends ArrayAdapter<SchollCategory>
		implements PinnedSectionListAdapter, View.OnClickListener {

	public final static int ITEM = 0;
	public final static int SECTION = 1;
	/**
	 * Source of every row; each entry's `children` must be non-null, since all position walks read
	 * its size.
	 */
	public ArrayList<ClassCategory> categories = new ArrayList<ClassCategory>();

	public CourseCategoryAdpter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	@Override
	public int getCount() {
		// Example: two categories with 2 and 3 children give (1+2)+(1+3) = 7 rows.
		int tol = 0;
		for (ClassCategory item : categories) { // +1是为了算进父类分组
			tol += item.children.size();
			tol += 1;
		}
		return tol;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int viewType = getItemViewType(position);
		// A new TextView is built on every call and convertView is ignored, so the two view types
		// never share recycled views.
		TextView view = new TextView(parent.getContext());
		view.setGravity(android.view.Gravity.CENTER_VERTICAL);
		view.setPadding(Utils.dip2px(parent.getContext(), 15), 0, 0, 0);
		if (viewType == SECTION) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			view.setText(getCategory(position).name);
			view.setBackgroundResource(R.drawable.a_b2c_jingpinkecheng_list_title);
		} else {
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			view.setText(getClassInfo(position).name);
			view.setBackgroundResource(R.drawable.a_b2c_jingpinkecheng_list_cell);
			// onClick reads the tag back to find which child was tapped.
			view.setTag(getClassInfo(position));
			view.setOnClickListener(this);
		}

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		int type = ITEM;
		int p = position;
		for (ClassCategory item : categories) { // +1是为了算进父类分组
			if (p == 0) {
				type = SECTION;
				break;
			}
			p = p - 1 - item.children.size();
			if (p < 0) {
				break;
			}
		}

		return type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {

		return viewType == SECTION;
	}

	/**
	 * Returns null unless the position lands exactly on a header slot; getView calls it only for
	 * SECTION rows.
	 */
	private ClassCategory getCategory(int position) {
		int p = position;
		ClassCategory item = null;
		for (ClassCategory category : categories) { // +1是为了算进父类分组
			if (p == 0) {
				item = category;
				break;
			}
			p = p - 1 - category.children.size();
		}
		return item;
	}

	private ClassCategory getClassInfo(int position) {
		int p = position;
		ClassCategory item = null;
		for (ClassCategory category : categories) { // +1是为了算进父类分组
			// After subtracting a whole category, a negative p counts back from the end of its
			// children. For counts 2 and 3, position 5 gives 5-3=2, then 2-4=-2, so it takes index
			// 3-2=1, the second child.
			p = p - 1 - category.children.size();
			if (p < 0) {
				item = category.children.get(category.children.size() + p);
				break;
			}
		}
		return item;
	}

	@Override
	public void onClick(View v) {
		ClassCategory c = (ClassCategory) v.getTag();

		// A blank or whitespace-only url falls back to the in-app list.
		if (null != c.url && c.url.trim().length() > 0) {
			Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(c.url));
			v.getContext().startActivity(intent1);
		} else {
			Intent intent = new Intent(this.getContext(),
					CourseListActivity.class);
			// The target activity reads the category from this static field, so it must be set
			// before startActivity.
			CourseListActivity.classCategory = c;
			v.getContext().startActivity(intent);
		}

	}

}
