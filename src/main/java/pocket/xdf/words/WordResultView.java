package pocket.xdf.words;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pocket.xdf.R;
import pocket.xdf.utility.Utils;

/**
 * Full-screen overlay for the end of a word session: a tinted backdrop covers the screen, and a
 * centred card holds a headline, a detail line and two buttons whose labels and click actions Show
 * sets.
 */
public class WordResultView extends RelativeLayout {

	ImageView imageViewBg;
	RelativeLayout layoutContent;
	ImageView imageViewContent;
	TextView textView;
	TextView bigTextView;
	Button button1;
	Button button2;
	public WordResultView(Context context) {
		super(context);
		initView();
	}
	public WordResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public WordResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	/**
	 * Builds the whole view tree in code, with no layout file; all the text and listeners stay
	 * empty until Show runs.
	 */
	private void initView()
	{
		// Counting ids up from 1 gives each child of layoutContent its own id, which the BELOW and
		// ALIGN_* rules further down need in order to point at bigTextView and imageViewContent.
		int id = 1;
		
		imageViewBg = new ImageView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageViewBg.setBackgroundColor(getContext().getResources().getColor(R.color.serarchcoverbg));
		addView(imageViewBg, params);
		
		layoutContent = new RelativeLayout(getContext());
		// layoutContent wraps its content and is centred in the overlay, so the card image fixes
		// its size and the text and buttons are placed relative to that image.
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(layoutContent, params);
		
		imageViewContent = new ImageView(getContext());
		imageViewContent.setId(id++);
		imageViewContent.setImageResource(R.drawable.a_iloveword_tanchuang_bottom);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutContent.addView(imageViewContent, params);
		
		
		bigTextView = new TextView(getContext());
		bigTextView.setId(id++);
		bigTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
		bigTextView.setTextColor(getResources().getColor(R.color.green_text_color));
		params = new LayoutParams(Utils.dip2px(getContext(), 240), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = Utils.dip2px(getContext(), 30);
		layoutContent.addView(bigTextView, params);
		
		textView = new TextView(getContext());
		textView.setId(id++);
		params = new LayoutParams(Utils.dip2px(getContext(), 240), LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, bigTextView.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = Utils.dip2px(getContext(), 15);
		textView.setTextColor(Color.GRAY);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		layoutContent.addView(textView, params);
		
		button1 = new Button(getContext());
		button1.setId(id++);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The two buttons share the card image's bottom edge, button1 at its left corner and
		// button2 at its right.
		params.addRule(RelativeLayout.ALIGN_LEFT, imageViewContent.getId());
		params.addRule(RelativeLayout.ALIGN_BOTTOM, imageViewContent.getId());
		button1.setBackgroundResource(R.drawable.a_iloveword_result_left);
		button1.setTextColor(Color.WHITE);
		button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		layoutContent.addView(button1, params);
		
		button2 = new Button(getContext());
		button2.setId(id++);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_RIGHT, imageViewContent.getId());
		params.addRule(RelativeLayout.ALIGN_BOTTOM, imageViewContent.getId());
		button2.setBackgroundResource(R.drawable.a_iloveword_result_right);
		button2.setTextColor(Color.WHITE);
		button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		layoutContent.addView(button2, params);
		
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				//弹出层消费所有触摸事件，使下面的界面不响应
				return true;
			}
		});
	}
	
	/**
	 * Reads static state from the activities, so WordsDetailActivity.type and
	 * WordsListActivity.wordsCourseInfo must be set before the call; each call installs new
	 * listeners that replace earlier ones.
	 */
	public void Show()
	{
		// Type 0 is the study pass: the headline congratulates on finishing the course title,
		// button1 starts a test and button2 returns to study.
		if (WordsDetailActivity.type == 0)
		{
			textView.setText("");
			bigTextView.setText("恭喜你，\n" + WordsListActivity.wordsCourseInfo.title + "学习完毕！");
			
			button1.setText("开始测试");
			button2.setText("返回学习");
			
			button1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The static reference is nulled right after finish, so a second tap on any
					// button finds no activity and does nothing.
					if (WordsDetailActivity.activity != null)
					{
						WordsDetailActivity.activity.bDestroy = false;
						WordsDetailActivity.activity.finish();
						WordsDetailActivity.activity = null;
						
						// The new detail screen is launched 100 ms after the old one is told to
						// finish, from the Handler of the current thread.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Intent intent = new Intent(WordsListActivity.activity, WordsDetailActivity.class);
								// Setting type to 1 before the launch makes the new detail screen
								// run as a test, and it makes a later Show take the result branch
								// below.
								WordsDetailActivity.type = 1;
								WordsListActivity.activity.startActivity(intent);
							}
						}, 100);
						
						
					}
				}
			});
			
			button2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (WordsDetailActivity.activity != null)
					{
						WordsDetailActivity.activity.bDestroy = false;
						WordsDetailActivity.activity.finish();
						WordsDetailActivity.activity = null;
					}
				}
			});
			
		}
		else
		{
			
			button1.setText("返回学习");
			button1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (WordsDetailActivity.activity != null)
					{
						WordsDetailActivity.activity.bDestroy = false;
						WordsDetailActivity.activity.finish();
						WordsDetailActivity.activity = null;
					}
				}
			});
			
			// Integer percentage of right answers. For example, 16 right of 20 gives 1600 / 20 =
			// 80, which passes; 15 of 20 gives exactly 75, which fails, because the test is
			// strictly greater than 75.
			int precent = WordsListActivity.wordsCourseInfo.nRightCount * 100 / WordsListActivity.wordsCourseInfo.words.size();
			if (precent > 75)
			{
				bigTextView.setText("恭喜你，你已过关!");
				textView.setText("本关共" + WordsListActivity.wordsCourseInfo.words.size() + "个单词，你答对" + WordsListActivity.wordsCourseInfo.nRightCount + "个\n正确率高于75%，可以过关");
				
				button2.setText("进入下一关");
				button2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (WordsDetailActivity.activity != null)
						{
							WordsDetailActivity.activity.bDestroy = false;
							WordsDetailActivity.activity.finish();
							WordsDetailActivity.activity = null;
							
							// On a pass, both the detail and the list screen are finished, so the
							// next course's list opens from the course-list screen.
							WordsListActivity.activity.bDestroy = false;
							WordsListActivity.activity.finish();
							WordsListActivity.activity = null;
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									//关卡pos从0开始，且不是最后一关
									if (WordsListActivity.wordsCoursePos < WordCourseListActivity.wordsCategory.coursesCount - 1)
									{
										// This runs only when the current position is below the
										// last index. With 5 courses, positions 0 to 3 open the
										// next course; at position 4 nothing starts and the user
										// is left on the course list.
										Utils.WordsCourseInfo wordsCourseInfo = WordCourseListActivity.wordsCategory.courses.get(WordsListActivity.wordsCoursePos + 1);
										Intent intent = new Intent(WordCourseListActivity.activity, WordsListActivity.class);				
										WordsListActivity.wordsCourseInfo = wordsCourseInfo;
										// The static course info and position are updated before
										// startActivity, so the new list screen reads the next
										// course.
										WordsListActivity.wordsCoursePos++;
										
										WordCourseListActivity.activity.startActivity(intent);
									}
								}
							}, 100);
						}
					}
				});
			}
			else
			{
				bigTextView.setText("Sorry!");
				textView.setText("本关共" + WordsListActivity.wordsCourseInfo.words.size() + "个单词，你答对" + WordsListActivity.wordsCourseInfo.nRightCount + "个\n正确率低于75%，未能过关");
				
				button2.setText("继续测试");
				button2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (WordsDetailActivity.activity != null)
						{
							// On a fail, only the detail screen is finished, and the test reopens
							// from the list screen with type 1.
							Log.v("", "继续测试");
							WordsDetailActivity.activity.bDestroy = false;
							WordsDetailActivity.activity.finish();
							WordsDetailActivity.activity = null;
							
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									Intent intent = new Intent(WordsListActivity.activity, WordsDetailActivity.class);
									WordsDetailActivity.type = 1;
									WordsListActivity.activity.startActivity(intent);	
								}
							}, 100);
						}
						else
						{
							Log.v("", "已经测试");
						}
					}
				});
			}
		}
		
		// The overlay becomes visible only after all its texts and listeners are in place.
		setVisibility(View.VISIBLE);
	}
}
