/*
 * Flattens a list of SchollCategory into one list in which each category gives a section header
 * row followed by one row per class, for a pinned-section list that pins the header rows. Each
 * position is mapped back by walking the categories and subtracting each category's class count
 * plus one. With class counts 2 and 3, rows are header A at 0, its classes at 1–2, header B at 3,
 * its classes at 4–6, and the count is 7. A tap on a class row hands its EnrollClassInfo to
 * CourseDetailActivity.
 */
package pocket.xdf.b2c;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import pocket.xdf.R;
import pocket.xdf.utility.PinnedSectionListView.PinnedSectionListAdapter;
import pocket.xdf.utility.Utils;
import pocket.xdf.utility.Utils.EnrollClassInfo;
import pocket.xdf.utility.Utils.SchollCategory;

public class CourseMainAdpter extends ArrayAdapter<SchollCategory> implements PinnedSectionListAdapter,OnClickListener{
	public static final int ITEM=0,SECTION=1;
	public CourseMainAdpter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}
	//设置获取的数据源
	public ArrayList<SchollCategory> categories=new ArrayList<Utils.SchollCategory>();
	//获取列表的长度
	@Override
	public int getCount() {
		int count=0;
		if(categories!=null){
			for(SchollCategory category:categories){
				// A null category or a null class list anywhere makes the whole list show as
				// empty.
				if(category==null||category.classInfos==null){
					count=0;
					break;
				}
				//根据分组的列表信息长度+1个分组标题
				count+=category.classInfos.size()+1;
			}
		}
		return count;
	}
	//获取相应的view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type=getItemViewType(position);
		//创建TextView
		TextView textView=new TextView(parent.getContext());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		//设置字体边距
		textView.setPadding(Utils.dip2px(parent.getContext(), 15), 0, Utils.dip2px(parent.getContext(), 25), 0);
		if(type==SECTION){
			// Category index 0, and any index from 5 up, uses the item1 color; indexes 1 to 4 use
			// item2 to item5.
			switch (getCategoryPos(position)) {
			case 1:
				textView.setTextColor(parent.getResources().getColor(R.color.activity_b2c_hot_item2_color));			
				break;
			case 2:
				textView.setTextColor(parent.getResources().getColor(R.color.activity_b2c_hot_item3_color));	
				break;
			case 3:
				textView.setTextColor(parent.getResources().getColor(R.color.activity_b2c_hot_item4_color));	
				break;
			case 4:
				textView.setTextColor(parent.getResources().getColor(R.color.activity_b2c_hot_item5_color));	
				break;
			default:
				textView.setTextColor(parent.getResources().getColor(R.color.activity_b2c_hot_item1_color));
				break;
			}
			textView.setText(getCategory(position).name);
			textView.setBackgroundResource(R.drawable.a_b2c_jingpinkecheng_list_title);
		}else{
			textView.setText(getClassInfo(position).name);
			textView.setBackgroundResource(R.drawable.a_b2c_jingpinkecheng_list_cell);
			//设置相应的标签，其内容为相应的课程信息
			textView.setTag(getClassInfo(position));
			//设置相应的监听手势
			textView.setOnClickListener(this);
		}
		return textView;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type=ITEM;
		for(SchollCategory category:categories){
			if(position==0){
				type=SECTION;
				break;
			}
			// With counts 2 and 3, position 3 becomes 0 after the first category and is a header;
			// position 4 becomes 1, then -3, so it is a class row.
			position-=category.classInfos.size()+1;
			if(position<0)
				break;
		}
		return type;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType==SECTION;
	}

	private SchollCategory getCategory(int pos){
		SchollCategory category=null;
		for(SchollCategory d_category:categories){
			if(pos==0){
				category= d_category;
				break;
			}
			pos-=d_category.classInfos.size()+1;
		}
		return category;
	}
	
	/**
	 * Returns the index of the category whose header is at pos; a position that is not a header
	 * gives 0.
	 */
	private int getCategoryPos(int pos){
		int ret=0;
		for(SchollCategory d_category:categories){
			if(pos==0){
				return ret;
			}
			pos-=d_category.classInfos.size()+1;
			ret++;
		}
		return 0;
	}
	
	/**
	 * With counts 2 and 3, position 5 becomes 2 and then -2, giving classInfos.get(3 - 2), the
	 * second class of the second category.
	 */
	private EnrollClassInfo getClassInfo(int pos){
		for(SchollCategory d_category:categories){
			pos-=d_category.classInfos.size()+1;
			if(pos<0){
				return d_category.classInfos.get(d_category.classInfos.size()+pos);
			}
		}
		return null;
	}

	//设置相应的点击监听事件
	@Override
	public void onClick(View v) {
		EnrollClassInfo info=(EnrollClassInfo)v.getTag();
		Intent intent=new Intent(v.getContext(), CourseDetailActivity.class);
		CourseDetailActivity.enrollClassInfo=info;
		v.getContext().startActivity(intent);
		MobclickAgent.onEvent(v.getContext(), "RecommendedClass_Selected");
	}
}
