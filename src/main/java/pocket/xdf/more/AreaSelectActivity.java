/*
 * Lets the user pick a province, then a city, then a district, and writes the result into a static
 * TextView supplied by the calling screen. Each button's tag holds the selected index into its
 * task's datas list, and null means no choice. Choosing a level clears the levels below it and
 * drops their tasks, so those are fetched again. The first press on a level runs a NetWorkGetArea
 * task seeded with the parent level's AreaInfo; later presses only reopen the picker. The shared
 * mWaitingDialog also serves as a guard that allows one fetch at a time. Saving requires all three
 * tags.
 */
package pocket.xdf.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class AreaSelectActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.areaselect);
		// After the process was killed the static textView is gone, so there is nothing to fill.
		if (textView == null) {
			finish();
			return;
		}
		findViewById(R.id.nav_back).setOnClickListener(
		new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		button1 = (Button)findViewById(R.id.button1);
		button1.setText("省");
		button1.setOnClickListener(
		new View.OnClickListener() {
			
			public void onClick(View v) {
				show1();
			}
		});
		button2 = (Button)findViewById(R.id.button2);
		button2.setText("市");
		button2.setOnClickListener(
		new View.OnClickListener() {
			
			public void onClick(View v) {
				show2();
			}
		});
		button3 = (Button)findViewById(R.id.button3);
		button3.setText("区");
		button3.setOnClickListener(
		new View.OnClickListener() {
			
			public void onClick(View v) {
				show3();
			}
		});
		this.findViewById(R.id.btnnavsave).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (button1.getTag() == null || button2.getTag() == null || button3.getTag() == null)
				{
					Toast.makeText(AreaSelectActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Each tag is an Integer index into its own task's list. For example, tags 2,
					// 0 and 5 join the names of task1 entry 2, task2 entry 0 and task3 entry 5.
					AreaSelectActivity.textView.setText(((Utils.AreaInfo)task1.datas.get((Integer)button1.getTag())).sName + ((Utils.AreaInfo)task2.datas.get((Integer)button2.getTag())).sName + ((Utils.AreaInfo)task3.datas.get((Integer)button3.getTag())).sName);
					// The default tag slot and tag_area both receive the district code, while
					// tag_province and tag_city carry the codes of the upper levels.
					AreaSelectActivity.textView.setTag(((Utils.AreaInfo)task3.datas.get((Integer)button3.getTag())).sCode);
					AreaSelectActivity.textView.setTag(R.id.tag_province, ((Utils.AreaInfo)task1.datas.get((Integer)button1.getTag())).sCode);
					AreaSelectActivity.textView.setTag(R.id.tag_city, ((Utils.AreaInfo)task2.datas.get((Integer)button2.getTag())).sCode);
					AreaSelectActivity.textView.setTag(R.id.tag_area, ((Utils.AreaInfo)task3.datas.get((Integer)button3.getTag())).sCode);
					finish();
				}
			}
		});
	}
	
	/**
	 * Builds the picker from task1's names and pre-checks the current index; -1 leaves every item
	 * unchecked.
	 */
	void show11()
	{
		String[] items = new String[task1.datas.size()];
		for (int i = 0 ; i < task1.datas.size() ; i++)
		{
			Utils.AreaInfo info = (Utils.AreaInfo)task1.datas.get(i);
			items[i] = info.sName;
		}
		int select = -1;
		if (button1.getTag() != null)
		{
			select = (Integer)button1.getTag();
		}
		new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				button1.setTag(which);
				Utils.AreaInfo info = (Utils.AreaInfo)task1.datas.get(which);
				button1.setText(info.sName);
				dialog.dismiss();
				// A new province invalidates the city and district, so their indexes and fetched
				// lists are discarded and the labels are reset.
				button2.setTag(null);
				task2 = null;
				button2.setText("市");
				button3.setTag(null);
				task3 = null;
				button3.setText("区");
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}
	
	void show1()
	{
		// A tag is only set after task1 has returned data, so the loaded list is reused rather
		// than fetched again.
		if (button1.getTag() != null)
		{
			show11();
		}
		else
		{
			// A non-null dialog means a fetch is in flight, so presses are ignored until
			// onFinished resets the field to null.
			if (mWaitingDialog == null)
			{
				mWaitingDialog = ProgressDialog.show(this, "数据处理", "加载中...", true, false);
				// Unlike task2 and task3, task1 gets no areaInfo before execute.
				task1 = new NetWork.NetWorkGetArea();
				task1.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

					public void onFinished(NetWork.NewWorkTask task) {
						if (task.mCode == 1 && task.datas.size() > 0)
						{
							// On success the first entry is selected before the dialog opens, so
							// the level counts as chosen even if the user cancels. An empty result
							// selects nothing.
							button1.setTag(0);
							Utils.AreaInfo info = (Utils.AreaInfo)task.datas.get(0);
							button1.setText(info.sName);
							show11();
						}
						mWaitingDialog.dismiss();
						mWaitingDialog = null;
					}
				});
				task1.execute();
			}
		}
	}
	
	void show22()
	{
		String[] items = new String[task2.datas.size()];
		for (int i = 0 ; i < task2.datas.size() ; i++)
		{
			Utils.AreaInfo info = (Utils.AreaInfo)task2.datas.get(i);
			items[i] = info.sName;
		}
		int select = -1;
		if (button2.getTag() != null)
		{
			select = (Integer)button2.getTag();
		}
		new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				button2.setTag(which);
				Utils.AreaInfo info = (Utils.AreaInfo)task2.datas.get(which);
				button2.setText(info.sName);
				dialog.dismiss();
				// Changing the city invalidates only the district level.
				button3.setTag(null);
				task3 = null;
				button3.setText("区");
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}
	void show2()
	{
		// Cities are queried under the chosen province, so without button1's tag there is no
		// parent to pass.
		if (button1.getTag() == null)
		{
			Toast.makeText(this, "请先选择省", Toast.LENGTH_SHORT).show();
		}
		else if (button2.getTag() != null)
		{
			show22();
		}
		else
		{
			if (mWaitingDialog == null)
			{
				mWaitingDialog = ProgressDialog.show(this, "数据处理", "加载中...", true, false);
				task2 = new NetWork.NetWorkGetArea();
				task2.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

					public void onFinished(NetWork.NewWorkTask task) {
						if (task.mCode == 1 && task.datas.size() > 0)
						{
							button2.setTag(0);
							Utils.AreaInfo info = (Utils.AreaInfo)task.datas.get(0);
							button2.setText(info.sName);
							show22();
						}
						mWaitingDialog.dismiss();
						mWaitingDialog = null;
					}
				});
				// The parent AreaInfo is looked up in task1 by the province index, which is set
				// only after task1 has returned entries.
				task2.areaInfo = (Utils.AreaInfo)task1.datas.get((Integer)button1.getTag());
				task2.execute();
			}
		}
	}
	
	/**
	 * Works like show22 for districts, but a choice here clears nothing because it is the last
	 * level.
	 */
	void show33()
	{
		String[] items = new String[task3.datas.size()];
		for (int i = 0 ; i < task3.datas.size() ; i++)
		{
			Utils.AreaInfo info = (Utils.AreaInfo)task3.datas.get(i);
			items[i] = info.sName;
		}
		int select = -1;
		if (button3.getTag() != null)
		{
			select = (Integer)button3.getTag();
		}
		new AlertDialog.Builder(this)
		.setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				button3.setTag(which);
				Utils.AreaInfo info = (Utils.AreaInfo)task3.datas.get(which);
				button3.setText(info.sName);
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}
	void show3()
	{
		// button2's tag is cleared whenever the province changes, so this check also blocks a
		// district query under a stale city.
		if (button2.getTag() == null)
		{
			Toast.makeText(this, "请先选择市", Toast.LENGTH_SHORT).show();
		}
		else if (button3.getTag() != null)
		{
			show33();
		}
		else
		{
			if (mWaitingDialog == null)
			{
				mWaitingDialog = ProgressDialog.show(this, "数据处理", "加载中...", true, false);
				task3 = new NetWork.NetWorkGetArea();
				task3.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

					public void onFinished(NetWork.NewWorkTask task) {
						if (task.mCode == 1 && task.datas.size() > 0)
						{
							button3.setTag(0);
							Utils.AreaInfo info = (Utils.AreaInfo)task.datas.get(0);
							button3.setText(info.sName);
							show33();
						}
						mWaitingDialog.dismiss();
						mWaitingDialog = null;
					}
				});
				// Seeds the district query with the chosen city's AreaInfo.
				task3.areaInfo = (Utils.AreaInfo)task2.datas.get((Integer)button2.getTag());
				task3.execute();
			}
		}
	}
	
	/**
	 * Static so the calling screen can hand over its view; it must be assigned before launch,
	 * because onCreate finishes at once when it is null.
	 */
	public static TextView textView;
	Button button1,button2,button3;
	/**
	 * Each task is kept after it finishes, because its datas list is what the matching button's
	 * index tag points into.
	 */
	NetWork.NetWorkGetArea task1,task2,task3;

	private ProgressDialog mWaitingDialog;
}
