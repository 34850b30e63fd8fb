/*
 * Draws a cover that slides in and out. Show drops imageView in from above and lifts imageViewNiu,
 * then reveals gifView once the lift ends. Hide hides gifView, plays both moves in reverse and
 * makes the cover invisible when imageView's slide ends. A touch listener decides on finger lift
 * whether the tap hides the cover or opens CourseSearchActivity. Show and Hide read the children's
 * heights, which are 0 until those children have been laid out.
 */
package pocket.xdf;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pocket.xdf.b2c.CourseSearchActivity;
import pocket.xdf.utility.GifView;

public class SearchCoverView extends RelativeLayout {
	public SearchCoverView(Context context) {
		super(context);
		initView();
	}

	public SearchCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Raw Y is measured from the top of the screen: with imageView 300 px and
					// button 60 px tall, a lift at 350 hides, a lift at 270 opens search and a
					// lift at 100 does nothing.
					if (event.getRawY() > imageView.getHeight()) {
						Hide();
					} else if (event.getRawY() > imageView.getHeight()
							- button.getHeight())// 点击了搜索按钮，跳转
					{
						Intent intent = new Intent(v.getContext(),
								CourseSearchActivity.class);
						v.getContext().startActivity(intent);
					}
				}
				// Returning true consumes every touch, so views beneath the cover get none while
				// it is visible.
				return true;
			}
		});
	}

	public void Show() {// 动画展现来
		setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams layoutParams = (LayoutParams) imageView
				.getLayoutParams();
		// A top margin of minus its height starts imageView just above its slot; the 500 ms
		// translation by that height with fillAfter brings it down into view and holds it there.
		layoutParams.topMargin = -imageView.getHeight();
		imageView.setLayoutParams(layoutParams);

		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
				imageView.getHeight());
		translateAnimation.setDuration(500);
		translateAnimation.setFillAfter(true);
		imageView.startAnimation(translateAnimation);

		// A zero bottom margin plus an upward translation by imageViewSearch's height leaves
		// imageViewNiu raised by that height once the animation ends.
		layoutParams = (LayoutParams) imageViewNiu.getLayoutParams();
		layoutParams.bottomMargin = 0;// TODO:根据图片的大小进行计算
		imageViewNiu.setLayoutParams(layoutParams);

		translateAnimation = new TranslateAnimation(0, 0, 0,
				-imageViewSearch.getHeight());
		translateAnimation.setDuration(500);
		translateAnimation.setFillAfter(true);
		imageViewNiu.startAnimation(translateAnimation);

		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gifView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void Hide() {
		gifView.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams layoutParams = (LayoutParams) imageView
				.getLayoutParams();
		// With the margin reset to 0, translating up by its own height slides imageView out above
		// the top.
		layoutParams.topMargin = 0;
		imageView.setLayoutParams(layoutParams);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
				-imageView.getHeight());
		translateAnimation.setDuration(500);
		translateAnimation.setFillAfter(true);
		imageView.startAnimation(translateAnimation);

		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The whole cover turns invisible only after imageView's slide-out ends.
				setVisibility(View.INVISIBLE);
			}
		});

		layoutParams = (LayoutParams) imageViewNiu.getLayoutParams();
		// Raising the bottom margin by imageViewSearch's height keeps imageViewNiu where Show left
		// it; the downward translation by the same amount then lowers it to the zero-margin
		// position.
		layoutParams.bottomMargin = imageViewSearch.getHeight();// TODO:根据图片的大小进行计算
		imageViewNiu.setLayoutParams(layoutParams);
		translateAnimation = new TranslateAnimation(0, 0, 0,
				imageViewSearch.getHeight());
		translateAnimation.setDuration(500);
		translateAnimation.setFillAfter(true);
		imageViewNiu.startAnimation(translateAnimation);
	}

	RelativeLayout imageView;
	ImageView imageViewSearch;
	ImageView imageViewBg;
	ImageView imageViewNiu;
	Button button;
	GifView gifView;
}
