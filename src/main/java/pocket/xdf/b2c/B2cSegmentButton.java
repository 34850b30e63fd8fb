/*
 * Draws a row of sort tabs, each with an up or down arrow whose direction is stored per tab under
 * the tag_is_down key. SetInfos rebuilds the tabs, resets the selection to 0 and gives every tab
 * the pixel size of one background bitmap. Clicking the selected tab flips its arrow. Clicking
 * another tab moves the highlight there and keeps that tab's earlier direction. Either way the
 * optional listener receives the selected index and the clicked tab's direction.
 */
package pocket.xdf.b2c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class B2cSegmentButton extends LinearLayout  {

	private ArrayList<String> datas;
	/**
	 * Kept in step with the highlight drawn by SetInfos, which resets it to 0.
	 */
	public int selected = 0;
	public interface OnItemSelectedListener
	{
		public void onItemSelectedListener(int index,boolean order);

	}
	OnItemSelectedListener	mOnItemSelectedListener;
	 
	public void setOnItemSelectedListener(OnItemSelectedListener l)
    {
		mOnItemSelectedListener = l;
    }
	private void init()
	{
		int r = Utils.dip2px(getContext(), 3);
		setPadding(r, r, r, r);
		
	}
	public B2cSegmentButton(Context context) {
		super(context);
		init();
	}
	public B2cSegmentButton(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		init();
	}
	public void SetInfos(ArrayList<String> datas)
	{
		this.datas = datas;
		selected = 0;
		// Decoded only to read its width and height, which become the fixed layout size shared by
		// every tab.
		Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.a_b2c_jieguo_tab_time_selected);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				  bm.getWidth(), 
				  bm.getHeight());
		removeAllViews();
		for(int i=0;i<this.datas.size();i++)
		{
			TextView bt = new TextView(getContext());
			bt.setText(this.datas.get(i));
			// The first highlight is always tab 0, which matches selected, set to 0 above.
			if(i==0)
			{
				bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a_paixudown, 0, 0, 0);
				// Tab 0 is indented 60 dp and the others 50 dp, moving arrow and text within their
				// different backgrounds.
				bt.setPadding(Utils.dip2px(getContext(), 60), 0, 0, 0);
				bt.setBackgroundResource(R.drawable.a_b2c_jieguo_tab_time_selected);
				bt.setTextColor(Color.rgb(79, 193, 70));
				// Keyed tags are a separate slot from the plain tag set below, so the direction
				// flag and the index coexist on one view.
				bt.setTag(R.id.tag_is_down, true);
			}
			else
			{
				
				bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a_paixudown, 0, 0, 0);
				bt.setTextColor(Color.rgb(84, 100, 109));
				bt.setPadding(Utils.dip2px(getContext(), 50), 0, 0, 0);
				bt.setBackgroundResource(R.drawable.a_b2c_jieguo_tab_price);
				bt.setTag(R.id.tag_is_down, true);
			}
			
			bt.setGravity(Gravity.CENTER_VERTICAL);
			bt.setCompoundDrawablePadding(Utils.dip2px(getContext(), 5));
			bt.setLayoutParams(params);
			// The click handler compares these tags by reference, which works because
			// Integer.valueOf caches small values.
			bt.setTag(Integer.valueOf(i));
			bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.5f);
			
			addView(bt);
			
			bt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selected==((Integer)(v.getTag())).intValue())
					{
						//如果点击的按钮已经被选中 则改变箭头方向
						TextView bt = (TextView)(v);
						// Toggles the stored flag; true becomes false and shows the up arrow, and
						// a further click restores down.
						boolean isDown = (Boolean) v.getTag(R.id.tag_is_down);
						isDown = isDown?false:true;
						v.setTag(R.id.tag_is_down, isDown);
						if(isDown)
							bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a_paixudown, 0, 0, 0);
						else
							bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a_paixuup, 0, 0, 0);
					}
					else
					{
						//如果点击的在未选中的按钮
						for(int i=0;i<datas.size();i++)
						{
							TextView bt = (TextView)(B2cSegmentButton.this.getChildAt(i));
							if(bt.getTag()==v.getTag())
							{
								// Only position 0 uses the time backgrounds; every other position
								// uses the price ones.
								if(i==0)
								{
									bt.setBackgroundResource(R.drawable.a_b2c_jieguo_tab_time_selected);
								}
								else
								{
									bt.setBackgroundResource(R.drawable.a_b2c_jieguo_tab_price_selected);
								}
								selected = i;
								// Switching tabs does not reset direction, so a tab left pointing
								// up still points up when selected again.
								boolean isDown = (Boolean) bt.getTag(R.id.tag_is_down);
								if(isDown)
									bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a_paixudown, 0, 0, 0);
								else {
									bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a_paixuup, 0, 0, 0);
								}
								bt.setTextColor(Color.rgb(79, 193, 70));
							}
							else
							{
								if(i==0)
								{
									bt.setBackgroundResource(R.drawable.a_b2c_jieguo_tab_time);
								}
								else
								{
									bt.setBackgroundResource(R.drawable.a_b2c_jieguo_tab_price);
								}
								boolean isDown = (Boolean) bt.getTag(R.id.tag_is_down);
								if(isDown)
									bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a_paixudown, 0, 0, 0);
								else {
									bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a_paixuup, 0, 0, 0);
								}
								bt.setTextColor(Color.rgb(84, 100, 109));
							}
						}
					}
					
					// v is the selected tab in both branches, so the flag reported is its
					// direction; e.g. a second click on tab 0 after SetInfos reports (0, false).
					if(mOnItemSelectedListener!=null)
						mOnItemSelectedListener.onItemSelectedListener(selected,(Boolean) v.getTag(R.id.tag_is_down));
				}
			});
		}
	}
}
