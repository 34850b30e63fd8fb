/*
 * Places ten red-background TextViews, created when the view is built, in rows that wrap at the
 * view's width, and stops placing them once a new row would start below the bottom. Either
 * constructor calls init, so the children exist before the first measure. Each child is measured
 * at its natural size, while the group sizes itself only from the incoming specs. Tapping the
 * group loads one animation resource and starts it on every child.
 */
package pocket.xdf.b2c;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import pocket.xdf.R;

public class KeyWordsView extends ViewGroup {

	/**
	 * Horizontal gap in pixels added after each child in a row. Y_MARGIN is the gap added between
	 * rows.
	 */
	final static private int X_MARGIN = 40;
	final static private int Y_MARGIN = 40;

	public KeyWordsView(Context context) {
		super(context);
		init();
	}

	public KeyWordsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	void init() {
		for (int i = 0; i < 10; i++) {
			TextView t = new TextView(getContext());
			t.setText("测试测试长度" + i);
			t.setBackgroundColor(Color.RED);
			addView(t);
		}
		// The listener is on the group itself, so a tap anywhere in this view runs animation.
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				animation();
			}
		});
	}

	static String[] keywords = { "雅思", "六级强化", "托福", "新概念", "考研", "四六级",
			"口语", "GRE", "托福强化", "考研英语", "四级", "GMAT", "德语", "日语", "高考", "新概念",
			"法语", "倍学口语", "SAT", "考研政治", "口译", "寒假班", "词汇", "商务英语", "BEC",
			"家庭教育", "留学直通车", "GMAT", "商务英语", "托业", "韩语", "酷学酷玩", "雅思VIP",
			"泡泡", "专八", "专四", "高考英语", "高级口译", "高考语文", "雅思6.5", "寒假", "英语四级",
			"口语班", "高中", "AP", "中考", "德语畅听", "无忧计划", "TOEFL", "语法", "雅思7分",
			"点题", "听说特训", "词汇班", "零起点", "TOEFL  JUNIOR", "中学", "听说", "直通车",
			"冬令营", "德语高级", "SSAT", "翻译", };

	/**
	 * All children share one Animation instance, so they run it together. invalidate then asks for
	 * the group to be redrawn.
	 */
	public void animation() {
		Animation an = AnimationUtils.loadAnimation(getContext(),
				R.anim.keywords);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.startAnimation(an);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("", "widthMeasureSpec = " + widthMeasureSpec
				+ " heightMeasureSpec" + heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// UNSPECIFIED is zero, which equals a full spec of size 0 in UNSPECIFIED mode, so each
			// child reports its natural size with no limit from this group.
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
		// The default View measure sets this group's size from its own specs only, not from the
		// children.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d("", "changed = " + changed + " left = " + l + " top = " + t
				+ " right = " + r + " botom = " + b);
		int count = getChildCount();
		int left = 0;
		int top = 0;
		// Children are placed in this view's own coordinates, wrapping to a new row when full
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();

			// r - l is this view's width. With a width of 300 and children 120 wide, the first
			// child goes at 0 and the second at 160, since 160 + 120 = 280 fits. The third would
			// end at 440, so it wraps. A child wider than the whole view wraps even when it is
			// first in its row.
			if (left + width > r - l) {

				left = 0;

				// The row step uses the height of the child that wraps.
				top += height + Y_MARGIN;

				// b - t is the view's height. Once a new row would start past it, layout ends and
				// the remaining children get no new bounds in this pass.
				if (top > b - t)
					return;
			}

			child.layout(left, top, left + width, top + height);

			left += width + X_MARGIN;
		}
	}

}
