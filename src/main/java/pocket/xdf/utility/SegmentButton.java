/*
 * Builds a horizontal row of Buttons, one per string given to SetInfos, drawn with six
 * caller-supplied drawable ids: left, central and right shapes, each with an up and a down state.
 * The first button takes the left pair, the last the right pair and any others the central pair,
 * with the down drawable marking the selected index. All six ids and selected must be set before
 * SetInfos, which reads them while building. A click restyles every button and reports the new
 * index.
 */
package pocket.xdf.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SegmentButton extends LinearLayout {

	public int leftUpID;
	public int leftDownID;
	public int centralUpID;
	public int centralDownID;
	public int rightUpID;
	public int rightDownID;
	private ArrayList<String> datas;
	/**
	 * Assigning this directly only takes effect at the next SetInfos.
	 */
	public int selected = 0;

	public SegmentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SegmentButton(Context context) {
		super(context);
		init();
	}

	public static interface OnItemSelectedListener {
		public void onItemSelectedListener(int index);
	}

	OnItemSelectedListener mOnItemSelectedListener;

	public void setOnItemSelectedListener(OnItemSelectedListener l) {
		mOnItemSelectedListener = l;
	}

	private void init() {
	}

	public void SetInfos(ArrayList<String> infos) {
		datas = infos;
		// Every button gets the pixel size of the leftDownID bitmap; decodeResource returns null
		// for an id that is not a decodable bitmap, and the next line then throws.
		Bitmap bitmap = BitmapFactory.decodeResource(getContext()
				.getResources(), leftDownID);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				bitmap.getWidth(), bitmap.getHeight());
		removeAllViews();
		for (int i = 0; i < datas.size(); i++) {
			Button bt = new Button(getContext());
			// All buttons share this one LayoutParams object.
			bt.setLayoutParams(params);
			bt.setTag(i);
			bt.setText(datas.get(i));
			addView(bt);
			// The first check wins, so a single label uses the left drawables, and two labels give
			// a left and a right button with no central one.
			if (i == 0) {
				if (i == selected) {
					bt.setBackgroundResource(leftDownID);
				} else {
					bt.setBackgroundResource(leftUpID);
				}
			} else if (i == datas.size() - 1) {
				if (i == selected) {
					bt.setBackgroundResource(rightDownID);
				} else {
					bt.setBackgroundResource(rightUpID);
				}
			} else {
				if (i == selected) {
					bt.setBackgroundResource(centralDownID);
				} else {
					bt.setBackgroundResource(centralUpID);
				}
			}
			bt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the already selected button does nothing, not even notify the
					// listener.
					if (selected == (Integer) v.getTag())
						return;
					for (int i = 0; i < datas.size(); i++) {
						Button bt = (Button) getChildAt(i);
						// Tags are compared by reference, which matches only the clicked button.
						if (bt.getTag() == v.getTag()) {
							if (i == 0) {
								bt.setBackgroundResource(leftDownID);
							} else if (i == datas.size() - 1) {
								bt.setBackgroundResource(rightDownID);
							} else {
								bt.setBackgroundResource(centralDownID);
							}
							selected = i;
						} else {
							if (i == 0) {
								bt.setBackgroundResource(leftUpID);
							} else if (i == datas.size() - 1) {
								bt.setBackgroundResource(rightUpID);
							} else {
								bt.setBackgroundResource(centralUpID);
							}
						}
					}
					if (mOnItemSelectedListener != null)
						mOnItemSelectedListener.onItemSelectedListener(selected);
				}
			});

		}
	}

}
