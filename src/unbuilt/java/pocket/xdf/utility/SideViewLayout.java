/*
 * Slides a content view aside and covers its old place with an ImageView that shows a screenshot
 * of it. init supplies the view and cover, and Click toggles between states. Opening plays
 * show_left_side, then moves the view to x = mWidth, hides it and shows the cover. Closing shows
 * the view, hides the cover and plays hide_left_side, then lays the view back at x = 0.
 */
package pocket.xdf.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pocket.xdf.R;

public class SideViewLayout extends RelativeLayout {
	/**
	 * -1 until the first Click, which sets it to 75% of the view width; for example, 480 px gives
	 * 360.
	 */
	private int mWidth = -1;
	private View mView;
	private ImageView mCoverView;

	
	/**
	 * Set while an animation runs; Click ignores calls until the animation's end callback clears
	 * it.
	 */
	public boolean bAnimation = false;
	public boolean bClick = false;
	
	public SideViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public SideViewLayout(Context context)
	{
		super(context);
	} 
	
	/**
	 * Must be called before Click, which reads the view's measured size.
	 */
	public void init(final View view,ImageView imageView)
	{
		mView = view;
		mCoverView = imageView;
		// MATRIX scaling draws the screenshot at its own size instead of stretching it. A tap on
		// the cover closes the panel.
		mCoverView.setScaleType(ImageView.ScaleType.MATRIX);
		mCoverView.setVisibility(View.INVISIBLE);
		mCoverView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				Click(false);
			}
		});
	}
	
	public void Click(Boolean bAction)
	{
		if(!bAnimation)
		{
			bAnimation = true;
			bClick = true;
			if(mWidth == -1)
			{
				mWidth = (int)(mView.getWidth() * 0.75);  
				// The cover is as large as the view and offset by mWidth, so it sits where the
				// moved view ends up.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mView.getWidth(), mView.getHeight());
			    params.leftMargin = mWidth;
			    mCoverView.setLayoutParams(params);
			}
			
			if(mCoverView.getVisibility() != View.VISIBLE)
			{
				ScreenShot mScreenShot = new ScreenShot(mView);
			    mCoverView.setImageBitmap(mScreenShot.snap());
			    Animation animation = AnimationUtils.loadAnimation(this.getContext(), R.anim.show_left_side);  
			    mView.startAnimation(animation);
			    animation.setAnimationListener(new Animation.AnimationListener()
			    {
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						// A view animation does not move the view's real bounds, so layout must
						// place it explicitly or it snaps back.
						mView.clearAnimation();
						mView.layout(mWidth, 0, mWidth + mView.getWidth(), mView.getHeight());
						mView.setVisibility(View.INVISIBLE);
						mCoverView.setVisibility(View.VISIBLE);
						bAnimation = false;
						bClick = false;
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationStart(Animation animation) { }
			    });
			}
			else
			{
				// The view is placed at the open position first so the hide animation starts from
				// there.
				mView.layout(mWidth, 0, mWidth + mView.getWidth(), mView.getHeight());
				mView.setVisibility(View.VISIBLE);
				mCoverView.setVisibility(View.INVISIBLE);
				Animation animation2 = AnimationUtils.loadAnimation(this.getContext(), R.anim.hide_left_side);  
				mView.startAnimation(animation2);
				animation2.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						mView.clearAnimation();
						mView.layout(0, 0, mView.getWidth(), mView.getHeight());
						bAnimation = false;
						bClick = false;
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationStart(Animation animation) { }
			    });
			}
		}
	}
}
