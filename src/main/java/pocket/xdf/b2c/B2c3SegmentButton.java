/*
 * Draws a row of text tabs from a list of labels and keeps exactly one highlighted by index.
 * SetInfos rebuilds every child and tags each with its position. Clicking a tab restyles all
 * children from those tags, stores the new index in selected, and reports it to the optional
 * listener. Backgrounds exist only for positions 0 to 2; later tabs change text colour only.
 */
package pocket.xdf.b2c;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pocket.xdf.R;
import pocket.xdf.utility.Utils;

public class B2c3SegmentButton extends LinearLayout  {

	private ArrayList<String> datas;
	/**
	 * Starts at 1 and is not reset by SetInfos, so a rebuild keeps the last choice; if it is not
	 * below the label count, no tab is highlighted.
	 */
	public int selected = 1;
	public interface OnItemSelectedListener
	{
		public void onItemSelectedListener(int index);

	}
	OnItemSelectedListener	mOnItemSelectedListener;
	 
	public void setOnItemSelectedListener(OnItemSelectedListener l)
    {
		mOnItemSelectedListener = l;
    }
	private void init()
	{
		// 3 dp converted to pixels, used as padding on all four sides.
		int r = Utils.dip2px(getContext(), 3);
		setPadding(r, r, r, r);
		
	}
	public B2c3SegmentButton(Context context) {
		super(context);
		init();
	}
	public B2c3SegmentButton(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		init();
	}
	/**
	 * Clears existing children first, so calling it again replaces the tabs rather than appending
	 * to them; child i is always label i.
	 */
	public void SetInfos(ArrayList<String> datas)
	{
		this.datas = datas;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				  LinearLayout.LayoutParams.WRAP_CONTENT, 
				  LinearLayout.LayoutParams.WRAP_CONTENT);
		removeAllViews();
		for(int i=0;i<this.datas.size();i++)
		{
			TextView bt = new TextView(getContext());
			// Green text and a "_selected" background mark the chosen tab; positions from 3 up
			// fall through to default and get no background.
			if(i==selected)
			{
				switch (i) {
				case 0:
					bt.setBackgroundResource(R.drawable.a_b2c_my_mydingdan_yiwancheng_tab1_selected);
					break;
				case 1:
					bt.setBackgroundResource(R.drawable.a_b2c_my_mydingdan_yiwancheng_tab2_selected);
					break;
				case 2:
					bt.setBackgroundResource(R.drawable.a_b2c_my_mydingdan_yiwancheng_tab3_selected);
					break;

				default:
					break;
				}
				bt.setTextColor(Color.rgb(79, 193, 70));
			}
			else
			{
				bt.setTextColor(Color.rgb(84, 100, 109));
				switch (i) {
				case 0:
					bt.setBackgroundResource(R.drawable.a_b2c_my_mydingdan_yiwancheng_tab1);
					break;
				case 1:
					bt.setBackgroundResource(R.drawable.a_b2c_my_mydingdan_yiwancheng_tab2);
					break;
				case 2:
					bt.setBackgroundResource(R.drawable.a_b2c_my_mydingdan_yiwancheng_tab3);
					break;

				default:
					break;
				}
			}
			bt.setGravity(Gravity.CENTER);
			bt.setLayoutParams(params);
			// The click handler compares these tags by reference, which matches because
			// Integer.valueOf returns cached instances for small values.
			bt.setTag(Integer.valueOf(i));
			bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.5f);
			bt.setText(datas.get(i));
			
			addView(bt);
			
			bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the already selected tab does nothing and fires no callback.
					if(selected==((Integer)(v.getTag())).intValue())
						return;
					// Relies on child i being tab i, which SetInfos guarantees by adding tabs in
					// order after removeAllViews.
					for(int i=0;i<datas.size();i++)
					{
						TextView bt = (TextView)(B2c3SegmentButton.this.getChildAt(i));
						if(bt.getTag()==v.getTag())
						{
							switch (i) {
							case 0:
								bt.setBackgroundResource(R.drawable.a_b2c_my_mydingdan_yiwancheng_tab1_selected);
								break;
							case 1:
								bt.setBackgroundResource(R.drawable.a_b2c_my_mydingdan_yiwancheng_tab2_selected);
								break;
							case 2:
								bt.setBackgroundResource(R.drawable.a_b2c_my_mydingdan_yiwancheng_tab3_selected);
								break;

							default:
								break;
							}
							selected = i;
							bt.setTextColor(Color.rgb(79, 193, 70));
						}
						else
						{
							switch (i) {
							case 0:
								bt.setBackgroundResource(R.drawable.a_b2c_my_mydingdan_yiwancheng_tab1);
								break;
							case 1:
								bt.setBackgroundResource(R.drawable.a_b2c_my_mydingdan_yiwancheng_tab2);
								break;
							case 2:
								bt.setBackgroundResource(R.drawable.a_b2c_my_mydingdan_yiwancheng_tab3);
								break;

							default:
								break;
							}
							bt.setTextColor(Color.rgb(84, 100, 109));
						}
					}
					// Called after every tab is restyled, with the updated index.
					if(mOnItemSelectedListener!=null)
						mOnItemSelectedListener.onItemSelectedListener(selected);
				}
			});
		}
	}
}
