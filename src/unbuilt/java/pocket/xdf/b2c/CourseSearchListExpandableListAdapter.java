/*
 * Shows same-name class groups from a keyword search as an expandable list, each group expanding
 * into its enrollable classes; tapping a class opens its detail screen. Group rows come from
 * datas, while child rows and the empty check use the classInfos list of the sameClassInfo field.
 * RequestData sends keyword to the search task, appends the returned classes to that list and
 * refreshes the view, so keyword and sameClassInfo must be set first. Row views are inflated anew
 * on each call without reusing convertView.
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

public class CourseSearchListExpandableListAdapter extends BaseExpandableListAdapter {
	Context mContext;
	/**
	 * Held as passed by the caller. getGroupCount and getChildrenCount read their sizes from it.
	 */
	ArrayList<Utils.SameClassInfo>datas;
	private ProgressDialog mWaitingDialog;
	NetWork.NetWorkSearchClassBySameName mTask;
	/**
	 * Search text copied into the network task when RequestData starts a request.
	 */
	public String keyword;
	Utils.SameClassInfo sameClassInfo;
	
	public CourseSearchListExpandableListAdapter(Context context,ArrayList<Utils.SameClassInfo>dds)
	{
		mContext= context;
		datas = dds;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return new Object();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// Combines group and child into one id; for example, group 3, child 4 yields 304.
		return groupPosition*100+childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Children are looked up in sameClassInfo by childPosition; groupPosition is not used
		// here.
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
		// The tag carries the child position to the click handler, which has only the view.
		view.setTag(childPosition);
		view.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent( v.getContext(), CourseDetailActivity.class);
				// The selected class reaches the detail screen through a static field written just
				// before the activity starts.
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
		// Switches the background by expanded state so an open group visually joins its children.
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
		// Guards against a second request while the dialog is showing, and against refetching once
		// classInfos has entries.
		if( mWaitingDialog==null && sameClassInfo.classInfos.size()<=0)
		{
			// The blocking progress dialog cannot be cancelled by the user. Only the finish
			// listener dismisses it.
			mWaitingDialog = ProgressDialog.show(mContext, "数据请求", "请稍后...", true, false);
			mTask = new NetWork.NetWorkSearchClassBySameName();
			mTask.keyword = keyword;
			mTask.sameClassInfo = sameClassInfo;
			mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				@SuppressWarnings("unchecked")
				public void onFinished(NetWork.NewWorkTask task) {
					// Only mCode 1 adds rows. Whatever the code, the dialog is dismissed and
					// nulled afterwards, which lets a later call retry.
					if( task.mCode==1)
					{
						ArrayList<Utils.EnrollClassInfo> dds = (ArrayList<Utils.EnrollClassInfo>) task.datas;
						// Appends each returned class in order, which has the same effect as
						// addAll. Existing entries are kept.
						for( int i=0;i<dds.size();i++)
						{
							Utils.EnrollClassInfo info = dds.get(i);
							sameClassInfo.classInfos.add(info);
						}
						// Tells the list to requery counts and views so that the appended children
						// appear.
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
