/*
 * Builds a horizontal row of TextView segments, one per entry of datas1, each sized to its datas1
 * bitmap and labelled from infos. The selected segment shows its datas2 drawable and
 * selectTextColor, and the others show datas1 and unSelectTextColor. SetInfos builds the row and
 * reads selected, the colours and textSize only at that moment, so those must be set before it. A
 * click first asks the pre-select listener, which can veto the change, then restyles every segment
 * and reports the new index.
 */
package pocket.xdf.utility;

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

public class NewSegmentButton extends LinearLayout {

	public int selectTextColor = Color.rgb(0, 170, 113);
	public int unSelectTextColor = Color.WHITE;
	/**
	 * Size in dp, applied with COMPLEX_UNIT_DIP.
	 */
	public float textSize = 22;
	private ArrayList<Integer> datas1;
	/**
	 * Assigning this directly only affects the next SetInfos; segments already built are not
	 * restyled.
	 */
	public int selected = 0;
	private ArrayList<Integer> datas2;
	private ArrayList<String> infos;
	public NewSegmentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public NewSegmentButton(Context context) {
		super(context);
		init();
	}
	
	public static interface OnItemSelectedListener{
	    public void onItemSelectedListener(int index);
	}
	
	public static interface OnItemPreSelectedListener{
	    /**
	     * Return false to keep the current selection: nothing is restyled and the selected
	     * listener is not called.
	     */
	    public boolean onItemPreSelectedListener(int index);
	}
	OnItemSelectedListener mOnItemSelectedListener;
	OnItemPreSelectedListener mOnItemPreSelectedListener;
	public void setOnItemSelectedListener(OnItemSelectedListener l){
	    mOnItemSelectedListener = l;
	}
	
	public void setOnItemPreSelectedListener(OnItemPreSelectedListener l){
	    mOnItemPreSelectedListener = l;
	}
	
	private void init(){
		this.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	}

	/**
	 * The lists are parallel. datas1 and datas2 hold drawable resource ids and infos the labels,
	 * so datas2 and infos need at least datas1.size() entries. They are kept by reference and read
	 * again on every click.
	 */
	public void SetInfos(ArrayList<Integer> datas1, ArrayList<Integer> datas2,
			ArrayList<String> infos) {
		this.datas1 = datas1;
		this.datas2 = datas2;
		this.infos = infos;
		removeAllViews();
		
		for (int i = 0; i < datas1.size(); i++) {
			TextView bt = new TextView(getContext());
			bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(),datas1.get(i));
			// decodeResource returns null for an id that is not a decodable bitmap, and this line
			// then throws.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth(),bitmap.getHeight());
			if (i == selected) {
				bt.setBackgroundResource(datas2.get(i));
				bt.setTextColor(selectTextColor);
			} else {
				bt.setBackgroundResource(datas1.get(i));
				bt.setTextColor(unSelectTextColor);
			}
			bt.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			bt.setLayoutParams(params);
			// The tag holds the segment's index, and the click handler compares tags by reference.
			bt.setTag(i);
			bt.setText(infos.get(i));
			addView(bt);
			bt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the segment that is already selected does nothing; neither listener
					// is called.
					if (selected == (Integer) v.getTag())
						return;
					// This pass only finds the clicked index to offer for veto; because it runs
					// before any restyling, a veto leaves every segment as it was.
					for (int i = 0; i < datas1.size(); i++) {
						TextView bt = (TextView) getChildAt(i);
						// Only the clicked child passes, since v's tag is the very object stored
						// on it.
						if(bt.getTag() == v.getTag()){
							if(mOnItemPreSelectedListener != null){
								if(mOnItemPreSelectedListener.onItemPreSelectedListener(i) == false){
									return;
								}
							}
						}
					}
					for (int i = 0; i < datas1.size(); i++) {
						TextView bt = (TextView) getChildAt(i);
						if (bt.getTag() == v.getTag()) {
							bt.setBackgroundResource(datas2.get(i));
							bt.setTextColor(selectTextColor);
							selected = i;
						} else {
							bt.setBackgroundResource(datas1.get(i));
							bt.setTextColor(unSelectTextColor);
						}
					}
					// Runs after restyling, with selected already set to the new index.
					if(mOnItemSelectedListener != null)
						mOnItemSelectedListener.onItemSelectedListener(selected);
				}
			});
			
		}
		
	}

}
