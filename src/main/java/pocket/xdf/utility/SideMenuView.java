/*
 * Lays out a main panel beside one or two side menus in a HorizontalScrollView and shows a menu by
 * scrolling to it. The view ignores touch, so only showMenu and hideMenu move it. initViews takes
 * the panels and a type and hides them; on the first global layout it adds them to the scroll
 * view's first child, with the main panel at full width and each menu at percent of it. mIndex
 * names the panel to align, and move scrolls to the sum of the widths before it. When the main
 * panel is a RelativeLayout, a transparent cover over it hides the menu when tapped.
 */
package pocket.xdf.utility;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

public class SideMenuView extends HorizontalScrollView{

	/**
	 * Panel order: MT_LEFT is menu then main, MT_RIGHT is main then menu, and MT_BOTH is left
	 * menu, main, right menu; showMenu and hideMenu pick mIndex by this order.
	 */
	public static enum SideMenuViewType{
         MT_LEFT,
         MT_RIGHT,
         MT_BOTH
     };
	/**
	 * Menu width as a fraction of the view's width: 0.8 on a 1080-pixel view gives 864-pixel
	 * menus. It is read only on the first layout.
	 */
	public float percent = 0.8f;
	public int mIndex;
	View[] mChildren;
	SideMenuViewType mType;
	View mCoverView;
	
	public static interface OnHideListener{
        public void onhide(SideMenuView menu);
    }
	OnHideListener mOnHideListener;
	
    public void setOnHideListener(OnHideListener l) {
    	mOnHideListener = l;
    }
    
	public SideMenuView(Context context) {
		super(context);
		init(context);
	}

	public SideMenuView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	public SideMenuView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
	  // Returning false here and in onTouchEvent blocks drag scrolling, so the position changes
	  // only through move.
	  return false;
	  }
	 
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
	  return false;
	  }
	
	void init(Context context) {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
	}
	
	 /**
	  * With MT_BOTH, 864-pixel menus and a 1080-pixel main panel, content is 2808 wide and
	  * scrolling stops at 1728. mIndex 1 scrolls to 864 and fills the screen with the main panel;
	  * mIndex 2 asks for 1944, which is clamped to 1728 and leaves the right menu at the right
	  * edge with 216 pixels of main panel beside it.
	  */
	 void move(Boolean b){    
	        int toViewPos = 0;  
	        for (int i = 0; i < mChildren.length; i++) {  
	            if (i < mIndex) {  
	                toViewPos += mChildren[i].getWidth();  
	            }  
	        }  
	      
	        // The first, unanimated call also makes the panels visible again, which initViews hid
	        // until this scroll.
	        if (!b) {  
	            for (int i = 0; i < mChildren.length; i++) {  
	                mChildren[i].setVisibility(View.VISIBLE);  
	            }  
	            this.scrollTo(toViewPos, 0);  
	        } else {  
	            this.smoothScrollTo(toViewPos, 0);  
	        }  
	     
	    }
	
	public void showMenu(SideMenuViewType type){
		// This switches on the type given to initViews, and calling it earlier throws
		// NullPointerException. The argument matters only for MT_BOTH, where anything but MT_LEFT
		// opens the right menu.
		switch(mType){
		case MT_LEFT:
			mIndex = 0;
			break;
		case MT_RIGHT:
			mIndex = 1;
			break;
		case MT_BOTH:
			if(type == SideMenuViewType.MT_LEFT)
			mIndex = 0;
			else
				mIndex = 2;
			break;	
		}
		// The cover over the main panel turns a tap on its exposed part into hideMenu; if the main
		// panel was not a RelativeLayout, the cover was never attached.
		mCoverView.setVisibility(View.VISIBLE);
		move(true);
	}
	
	public void hideMenu(){
		switch(mType){
		case MT_LEFT:
			mIndex = 1;
			break;
		case MT_RIGHT:
			mIndex = 0;
			break;
		case MT_BOTH:
			mIndex = 1;
			break;
		}
		mCoverView.setVisibility(View.INVISIBLE);
		move(true);
		// The listener runs as the smooth scroll starts, not when it ends.
		if(mOnHideListener != null)
			mOnHideListener.onhide(this);
	}
	
	public void initViews(View[] children,
			SideMenuViewType type) {
		this.mType = type;
		this.mChildren = children;
		mCoverView = new View(getContext());
		// Colour 0 is fully transparent, so the cover catches taps without being seen.
		mCoverView.setBackgroundColor(0);
		mCoverView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideMenu();
			}
		});
		for (int i = 0; i < mChildren.length; i++) {
			mChildren[i].setVisibility(View.INVISIBLE);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						ViewGroup parent = (ViewGroup) getChildAt(0);
						RelativeLayout mainView = null;
						// The listener removes itself at once, so the panels are added on the
						// first layout only.
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
						// The view's measured width becomes the main panel's width and the base
						// for the menu width.
						int maxWidth = getMeasuredWidth();
						int maxHeight = getMeasuredHeight();
						int x = (int) (maxWidth * percent);// 宽度为 主视图的80%
						switch (mType) {
						case MT_LEFT:
							// 左 右
							parent.addView(mChildren[0], x, maxHeight);
							parent.addView(mChildren[1], maxWidth, maxHeight);
							if(mChildren[1] instanceof RelativeLayout)
								mainView = (RelativeLayout) mChildren[1];
							mIndex = 1;
							break;
						case MT_RIGHT:
							// 左 右
							parent.addView(mChildren[0], maxWidth, maxHeight);
							parent.addView(mChildren[1], x, maxHeight);
							if(mChildren[0] instanceof RelativeLayout)
								mainView = (RelativeLayout) mChildren[0];
							mIndex = 0;
							break;
						case MT_BOTH:
							// 左 中 右
							parent.addView(mChildren[0], x, maxHeight);
							parent.addView(mChildren[1], maxWidth, maxHeight);
							parent.addView(mChildren[2], x, maxHeight);
							if(mChildren[1] instanceof RelativeLayout)
								mainView = (RelativeLayout) mChildren[1];
							mIndex = 1;
							break;
						}
						if(mainView != null)
						{
							mainView.addView(mCoverView);
							mCoverView.setVisibility(View.INVISIBLE);
						}
						
						// Posting lets the layout triggered by the added panels run first, so the
						// widths that move sums have been set by the time it runs.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								move(false);
							}
						});
					}
				});
	}
}
