/*
 * Adapts same-name class groups and their individual enrollable classes to an expandable list;
 * tapping a child opens its detail screen. Group rows and counts come from the datas list. Child
 * rows and the already-loaded check read the classInfos list of the sameClassInfo field.
 * RequestData fetches classes for classCategory's code over the network, appends them to that list
 * and refreshes the view, so sameClassInfo and classCategory must be set before it is called.
 * Every row view is inflated fresh and convertView is never reused.
 */
package pocket.xdf.b2c;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class CourseListExpandableListAdapter extends BaseExpandableListAdapter {
	Context mContext;
	/**
	 * The caller's list is held as passed. Group count and per-group child counts are read from
	 * it.
	 */
	ArrayList<Utils.SameClassInfo>datas;
	private ProgressDialog mWaitingDialog;
	NetWork.NetWorkGetCategoryClassBySameName mTask;
	public Utils.ClassCategory classCategory;
	Utils.SameClassInfo sameClassInfo;
	
	public CourseListExpandableListAdapter(Context context,ArrayList<Utils.SameClassInfo>dds)
	{
		mContext= context;
		datas = dds;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns a new placeholder object rather than data, so anything needing the class must
		// read datas or sameClassInfo.
		return new Object();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// Packs both positions into one id; for example, group 2, child 5 gives 205.
		return groupPosition*100+childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The child at childPosition is taken from sameClassInfo, not from
		// datas.get(groupPosition).
		Utils.EnrollClassInfo info = sameClassInfo.classInfos.get(childPosition);
		LayoutInflater infalter = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = infalter.inflate(R.layout.courselistexpandelistitem,null);
		
		((TextView)view.findViewById(R.id.name)).setText(info.name);
		((TextView)view.findViewById(R.id.price)).setText(" "+info.price);
		((TextView)view.findViewById(R.id.code)).setText(info.classCode);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		((TextView)view.findViewById(R.id.time)).setText(dateFormat.format(info.startDate));
		((TextView)view.findViewById(R.id.address)).setText(info.address);
		// The row's own position is stored as its tag so the click handler can find which class
		// was tapped.
		view.setTag(childPosition);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent( v.getContext(), CourseDetailActivity.class);
				// The detail screen gets the class through a static field set just before the
				// start, not through Intent extras.
				CourseDetailActivity.enrollClassInfo = sameClassInfo.classInfos.get((Integer)v.getTag());
				v.getContext().startActivity(intent);
			}
		});
		
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return datas.get(groupPosition).classInfos.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return new Object();
	}

	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Utils.SameClassInfo info = datas.get(groupPosition) ;
		LayoutInflater infalter = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewrow = infalter.inflate(R.layout.courselistexpandelistgroup,null);
		// The background follows the expanded state, so an open group looks joined to the child
		// rows below it.
		if( isExpanded)
			viewrow.setBackgroundResource(R.drawable.class_resultboxtop_az);
		else
			viewrow.setBackgroundResource(R.drawable.class_carlist_az_alpf);
		((TextView)viewrow.findViewById(R.id.name)).setText((info.name));
		((TextView)viewrow.findViewById(R.id.level)).setText("适合学员："+(info.studentLevel));
		((TextView)viewrow.findViewById(R.id.price)).setText(" "+(info.minPrice));
		return viewrow;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	public void RequestData()
	{
		// Proceeds only when no request is in flight (the dialog is still null) and the list is
		// empty. Repeated calls therefore neither start a second request nor reload data.
		if( mWaitingDialog==null && sameClassInfo.classInfos.size()<=0)
		{
			// The indeterminate, non-cancelable dialog stays up until the finish listener
			// dismisses it.
			mWaitingDialog = ProgressDialog.show(mContext, "数据请求", "请稍后...", true, false);
			mTask = new NetWork.NetWorkGetCategoryClassBySameName();
			mTask.categoryCode = classCategory.categoryCode;
			mTask.sameClassInfo = sameClassInfo;
			mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				@SuppressWarnings("unchecked")
				public void onFinished(NetWork.NewWorkTask task) {
					// Results are added only when mCode is 1. On any other code nothing is added,
					// but the dialog is still dismissed and cleared so a later call can try again.
					if( task.mCode==1)
					{
						ArrayList<Utils.EnrollClassInfo> dds = (ArrayList<Utils.EnrollClassInfo>) task.datas;
						// Appends to the existing list, then notifies so that getChildrenCount and
						// getChildView see the new rows.
						sameClassInfo.classInfos.addAll(dds);
						notifyDataSetChanged();
					}
					mWaitingDialog.dismiss();
					mWaitingDialog=null;
				}
			});
			mTask.execute();
		}
	}
}
