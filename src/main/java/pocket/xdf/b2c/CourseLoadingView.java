/*
 * Plays a one-time loading animation. A click on the wedge view starts a Timer that every 100 ms
 * posts message 1 to a Handler; each message adds 10 degrees to the wedge and redraws it. When the
 * angle passes 360, the view is copied into a bitmap, hidden, and replaced by two ImageViews
 * holding its top and bottom halves, which slide apart over 500 ms. When the slide starts,
 * keyWordsView, if set, runs its own animation, and when it ends every child is hidden.
 */
package pocket.xdf.b2c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class CourseLoadingView extends RelativeLayout {
	CourseLoadingDrawView drawView;
	Timer timer;
	KeyWordsView keyWordsView;
	public CourseLoadingView(Context context) {
		super(context);
		init();
	}
	public CourseLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public CourseLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	void init(){
		drawView=new CourseLoadingDrawView(getContext());
		addView(drawView);
		drawView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// timer is assigned only here and never cleared, so only the first click starts
				// the animation.
				if(timer==null){
					timer = new Timer();
					timer.schedule(task, 0, 100);
				}
			}
		});
	}
	
	/**
	 * The timer thread cannot touch views, so each tick is handed to this Handler, which runs on
	 * the thread that created the view.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				drawView.endAngle+=10;
				// Starting from 0, the 37th tick gives 370, the first value above 360.
				if(drawView.endAngle>360){
					//圆弧绘制完成,拆成上下两半做动画
					bitmap=Bitmap.createBitmap(getWidth(), getHeight(), Config.RGB_565);
					Canvas c = new Canvas(bitmap);
					drawView.draw(c);
					// Cancelling here stops further ticks once the circle is complete.
					timer.cancel();
					drawView.setVisibility(View.INVISIBLE);
					Bitmap bmoved = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight() / 2);
					ImageView iv = new ImageView(getContext()); 
					iv.setImageBitmap(bmoved);
					LayoutParams params= new LayoutParams(getWidth(), getHeight()/2);
					addView(iv,params);
					bmoved = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2,
							bitmap.getWidth(), bitmap.getHeight() / 2);
					ImageView iv2 = new ImageView(getContext()); 
					iv2.setImageBitmap(bmoved);
					params= new LayoutParams(getWidth(), getHeight()/2);
					params.setMargins(0, getHeight()/2, 0, 0);
					addView(iv2,params);
					// The top half moves up and the bottom half down by half the height; both last
					// 500 ms, and only the top one's listener hides the children afterwards.
					TranslateAnimation animation=new TranslateAnimation(0, 0, 0, -getHeight()/2);
					animation.setDuration(500);
					iv.startAnimation(animation);
					animation.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							if(keyWordsView!=null)
								keyWordsView.animation();
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							//动画结束后隐藏view
							for(int i=0;i<getChildCount();i++)
								getChildAt(i).setVisibility(View.INVISIBLE);
						}
					});
					animation=new TranslateAnimation(0, 0, 0, getHeight()/2);
					animation.setDuration(500);
					iv2.startAnimation(animation);
				}
				//请求重绘drawview
				drawView.invalidate();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	Bitmap bitmap;
	
	TimerTask task=new TimerTask() {
		@Override
		public void run() {
			// what 1 is the only case the handler acts on.
			Message msg=new Message();
			msg.what=1;
			handler.sendMessage(msg);
		}
	};
}
