/*
 * Lists course categories for the current city. Eight fixed buttons are tagged with positions 0 to
 * 7. A network task started in onCreate behind a blocking progress dialog loads the categories.
 * When it succeeds, freshButton labels the buttons with category names and fills the
 * pinned-section list with the children of the category at index. Button clicks only change index
 * and call freshButton again on the same loaded list, with no new request. A separate expandable
 * list keeps its groups in step so that opening one group closes the others.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.PinnedSectionListView;
import pocket.xdf.utility.Utils;

public class CategoryActivity extends Activity implements View.OnClickListener {
	/**
	 * Shown in onCreate and dismissed and cleared in the task callback.
	 */
	ProgressDialog mWaitingDialog;
	/**
	 * Kept as a field because freshButton reads its datas on every button click after the request
	 * completes.
	 */
	NetWork.NetWorkGetCategory mTask;
	ArrayList<Button> buttons = new ArrayList<Button>();
	PinnedSectionListView listView;
	ExpandableListView expandableListView;
	CourseCategoryAdpter mAdpter;
	/**
	 * Position of the category shown; a click before the data arrives still sets it, so the first
	 * refresh after loading uses that choice.
	 */
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MobclickAgent.onEvent(this, "Category");
		Button b = (Button) findViewById(R.id.button1);
		// The tag is the button's category position, read by onClick and freshButton.
		b.setTag(Integer.valueOf(0));
		b.setOnClickListener(this);
		buttons.add(b);

		b = (Button) findViewById(R.id.button2);
		b.setTag(Integer.valueOf(1));
		b.setOnClickListener(this);
		buttons.add(b);

		b = (Button) findViewById(R.id.button3);
		b.setTag(Integer.valueOf(2));
		b.setOnClickListener(this);
		buttons.add(b);

		b = (Button) findViewById(R.id.button4);
		b.setTag(Integer.valueOf(3));
		b.setOnClickListener(this);
		buttons.add(b);

		b = (Button) findViewById(R.id.button5);
		b.setTag(Integer.valueOf(4));
		b.setOnClickListener(this);
		buttons.add(b);

		b = (Button) findViewById(R.id.button6);
		b.setTag(Integer.valueOf(5));
		b.setOnClickListener(this);
		buttons.add(b);

		b = (Button) findViewById(R.id.button7);
		b.setTag(Integer.valueOf(6));
		b.setOnClickListener(this);
		buttons.add(b);

		b = (Button) findViewById(R.id.button8);
		b.setTag(Integer.valueOf(7));
		b.setOnClickListener(this);
		buttons.add(b);

		listView = (PinnedSectionListView) findViewById(R.id.listView);
		mAdpter = new CourseCategoryAdpter(this,
				android.R.layout.simple_list_item_1, android.R.id.text1);
		listView.setAdapter(mAdpter);
		listView.setShadowVisible(false);

		// Indeterminate and not cancelable, so the screen stays blocked until the task callback
		// dismisses it.
		mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...", true, false);
		mTask = new NetWork.NetWorkGetCategory();
		mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

			@Override
			public void onFinished(NetWork.NewWorkTask task) {
				// Only code 1 fills the buttons and list; any other code just dismisses the
				// dialog, leaving the layout's text.
				if (task.mCode == 1) {
					freshButton();
				}

				mWaitingDialog.dismiss();
				mWaitingDialog = null;

			}

		});

		mTask.execute(Utils.cityID);
		
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		expandableListView.setGroupIndicator(null);
		// 同一时间只展开一个分组
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so the list's own toggle does not run on top
				// of this manual expand or collapse.
				if (!parent.isGroupExpanded(groupPosition)) {
					final int n = parent.getExpandableListAdapter()
							.getGroupCount();
					for (int i = 0; i < n; i++) {
						if (parent.isGroupExpanded(i)) {
							parent.collapseGroup(i);
						}
					}
					parent.expandGroup(groupPosition);
					return true;
				} else {
					parent.collapseGroup(groupPosition);
					return true;
				}
			}
		});
		
	}

	/**
	 * Reads the list held by mTask. With no list (the request failed) or index not below its size
	 * (a button past the last category) nothing changes.
	 */
	private void freshButton() {
		final ArrayList<Utils.ClassCategory> datas = (ArrayList<Utils.ClassCategory>) mTask.datas;
		if (datas == null || index >= datas.size())
			return;
		mAdpter.categories = datas.get(index).children;
		mAdpter.notifyDataSetChanged();
		listView.setSelection(0);
		// Buttons are in tag order, so stopping at the first position beyond the data leaves the
		// rest untouched; with 5 categories, the last three buttons keep their layout text.
		for (Button b : buttons) {
			int pos = (Integer) b.getTag();
			if (pos >= datas.size()) {
				break;
			}
			b.setText(datas.get(pos).name);
			if (pos == index) {
				// Opaque white text on the focus background marks the chosen category, and the
				// rest get black text on the clear background.
				b.setTextColor(0xffffffff);
				b.setBackgroundResource(R.drawable.a_b2c_banjixiangqing_button_focus);
			} else {
				b.setTextColor(0xff000000);
				b.setBackgroundResource(R.drawable.a_b2c_banjixiangqing_button_clear);
			}

		}
	}

	@Override
	public void onClick(View v) {

		// Before the data arrives freshButton returns early, so only index changes.
		index = (Integer) v.getTag();
		freshButton();
	}

}
