/*
 * Shows a full-size overlay with a dark background at 0x99 alpha. It stacks a top image, a centre
 * image placed below it, and a button image 75 dp above the bottom edge. Tapping the button image
 * hides the whole overlay. The view's touch listener returns true, so touches on the overlay never
 * reach the views beneath it while it is visible.
 */
package pocket.xdf;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pocket.xdf.utility.Utils;

public class WelcomView extends RelativeLayout {
	ImageView imageViewTop;
	ImageView imageViewCenter;

	public WelcomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public WelcomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public WelcomView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		setBackgroundColor(Color.parseColor("#99000000"));
		// The views get ids 1 and 2 so that the BELOW rule can refer to the top image.
		int id=1;
	 	// top
		imageViewTop = new ImageView(getContext());
		imageViewTop.setId(id++);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageViewTop.setBackgroundResource(R.drawable.a_huanying_top_more);
		addView(imageViewTop, layoutParams);

		// center
		imageViewCenter = new ImageView(getContext());
		imageViewCenter.setId(id++);
		layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageViewCenter.setBackgroundResource(R.drawable.a_huanying_center);
		layoutParams.addRule(RelativeLayout.BELOW, imageViewTop.getId());
		addView(imageViewCenter, layoutParams);
	    // bottom
		layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ImageView view = new ImageView(getContext());
		view.setBackgroundResource(R.drawable.a_huanying_btn);
		layoutParams.bottomMargin=Utils.dip2px(getContext(), 75);
		addView(view, layoutParams);
		
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setVisibility(GONE);
			}
		});
		
		// Consuming every touch keeps the content behind the overlay from reacting until the
		// overlay is hidden.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});


	}
	

}
