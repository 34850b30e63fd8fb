/*
 * Displays an overlay with a two-by-two grid of category buttons laid over a background image.
 * Tapping a cell hides the overlay, notifies the optional listener, and opens
 * DailyScheduleDetailActivity in add mode, passing the cell's tag as the category. Each cell's tag
 * and text come from DailyScheduleActivity.TAG0 through TAG3. Tapping the overlay outside the
 * cells only hides it.
 */
package pocket.xdf.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pocket.xdf.R;
import pocket.xdf.utility.Utils;

public class ProfileCategoryView extends RelativeLayout implements View.OnClickListener {

	
	public interface OnFinishedListener
	{
		void onFinished();
	}
	
	/**
	 * Optional listener; onClick checks it for null before calling it.
	 */
	OnFinishedListener mOnFinishedListener;
	
	public void setOnFinishedListener(OnFinishedListener l)
	{
		mOnFinishedListener=l;
	}
	
	public ProfileCategoryView(Context context) {
		super(context);
		init();
	}

	public ProfileCategoryView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ProfileCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Decodes the background once just to measure it. Each cell is half its width and half its
	 * height, so a 400x300 image gives four 200x150 cells covering its quarters.
	 */
	void init()
	{
		// Each category button covers one quarter of the background image
		Bitmap bitmap=BitmapFactory.decodeResource(getContext().getResources(), R.drawable.teacher_btnsbg);
		int w=bitmap.getWidth()/2;
		int h=bitmap.getHeight()/2;
		// An id is given so the cells' alignment rules can anchor to the image.
		int imageID=1;
		ImageView image=new ImageView(getContext());
		image.setId(imageID);
		image.setImageResource(R.drawable.teacher_btnsbg);
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_HORIZONTAL);
		params.addRule(CENTER_VERTICAL);
		addView(image, params);
		
		// Top-left cell, padded 20dp from the left and 40dp from the top. Icons come from the
		// teacher set for type 2 users and the student set otherwise.
		TextView textview=new TextView(getContext());
		textview.setTag(DailyScheduleActivity.TAG0);
		textview.setText(DailyScheduleActivity.TAG0);
		textview.setTextColor(Color.WHITE);
		textview.setGravity(Gravity.CENTER_HORIZONTAL);
		textview.setPadding(Utils.dip2px(getContext(), 20), Utils.dip2px(getContext(), 40), 0, 0);
		textview.setCompoundDrawablesWithIntrinsicBounds(0, Utils.GetUserInfo().type==2?R.drawable.teacher_glicon1:R.drawable.student_glicon1, 0, 0);		
		params=new LayoutParams(w,h);
		params.addRule(ALIGN_LEFT,imageID);
		params.addRule(ALIGN_TOP,imageID);
		addView(textview, params);
		textview.setOnClickListener(this);
		
		// Top-right cell, padded from the right and from the top.
		textview=new TextView(getContext());
		textview.setTag(DailyScheduleActivity.TAG1);
		textview.setText(DailyScheduleActivity.TAG1);
		textview.setTextColor(Color.WHITE);
		textview.setGravity(Gravity.CENTER_HORIZONTAL);
		textview.setPadding(0, Utils.dip2px(getContext(), 40), Utils.dip2px(getContext(), 20), 0);
		textview.setCompoundDrawablesWithIntrinsicBounds(0, Utils.GetUserInfo().type==2?R.drawable.teacher_glicon2:R.drawable.student_glicon2, 0, 0);		
		params=new LayoutParams(w,h);
		params.addRule(ALIGN_RIGHT,imageID);
		params.addRule(ALIGN_TOP,imageID);
		addView(textview, params);
		textview.setOnClickListener(this);
		
		// Bottom-left cell, padded from the left and from the bottom.
		textview=new TextView(getContext());
		textview.setTag(DailyScheduleActivity.TAG2);
		textview.setText(DailyScheduleActivity.TAG2);
		textview.setTextColor(Color.WHITE);
		textview.setGravity(Gravity.CENTER_HORIZONTAL);
		textview.setPadding(Utils.dip2px(getContext(), 20), 0, 0, Utils.dip2px(getContext(), 40));
		textview.setCompoundDrawablesWithIntrinsicBounds(0, Utils.GetUserInfo().type==2?R.drawable.teacher_glicon3:R.drawable.student_glicon3, 0, 0);		
		params=new LayoutParams(w,h);
		params.addRule(ALIGN_LEFT,imageID);
		params.addRule(ALIGN_BOTTOM,imageID);
		addView(textview, params);
		textview.setOnClickListener(this);
		
		// Bottom-right cell, padded from the right and from the bottom.
		textview=new TextView(getContext());
		textview.setTag(DailyScheduleActivity.TAG3);
		textview.setText(DailyScheduleActivity.TAG3);
		textview.setTextColor(Color.WHITE);
		textview.setGravity(Gravity.CENTER_HORIZONTAL);
		textview.setPadding(0, 0, Utils.dip2px(getContext(), 20), Utils.dip2px(getContext(), 40));
		textview.setCompoundDrawablesWithIntrinsicBounds(0, Utils.GetUserInfo().type==2?R.drawable.teacher_glicon4:R.drawable.student_glicon4, 0, 0);		
		params=new LayoutParams(w,h);
		params.addRule(ALIGN_RIGHT,imageID);
		params.addRule(ALIGN_BOTTOM,imageID);
		addView(textview, params);
		textview.setOnClickListener(this);
		
		// A tap on the overlay outside the cells hides it without notifying the listener or
		// launching anything.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setVisibility(View.INVISIBLE);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		setVisibility(View.INVISIBLE);
		if(mOnFinishedListener!=null)
			mOnFinishedListener.onFinished();
		
		Intent intent=new Intent(getContext(),DailyScheduleDetailActivity.class);
		intent.putExtra(DailyScheduleDetailActivity.DailyScheduleDetailType, DailyScheduleDetailActivity.DailyScheduleDetailAdd);
		intent.putExtra(DailyScheduleDetailActivity.DailyScheduleDetailCategory, (String)v.getTag());
		getContext().startActivity(intent);
	}
}
