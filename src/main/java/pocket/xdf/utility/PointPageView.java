/*
 * Draws the dots with one paint, changing only its colour per dot; every setter stores a size,
 * count or index and asks for a redraw.
 */
package pocket.xdf.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, centred in the view; the dot of the current page is drawn in
 * colorSelect with selectPointSize, the others in colorUnSelect with pointSize (diameters in px).
 */
public class PointPageView extends View {
	public int colorSelect = Color.WHITE;
	public int colorUnSelect = Color.GRAY;
	/**
	 * With zero pages nothing is drawn; an index outside 0 to pageSize-1 draws every dot in
	 * colorUnSelect at pointSize.
	 */
	int pageSize = 0;
	int pageIndex = 0;
	int pointSize;
	int selectPointSize;
	int pointSpan;
	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PointPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pointSize = Utils.dip2px(context, 6);
		selectPointSize = Utils.dip2px(context, 8);
		pointSpan = Utils.dip2px(context, 6);
	}

	public void setColor(int color) {
		setBackgroundColor(color);
	}

	public void setPointSize(int size) {
		pointSize = size;
		invalidate();
	}

	public void setSelectPointSize(int size) {
		selectPointSize = size;
		invalidate();
	}

	public void setPointSpan(int span) {
		pointSpan = span;
		invalidate();
	}

	public void setPageSize(int size) {
		pageSize = size;
		invalidate();
	}

	public void setPageIndex(int index) {
		pageIndex = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Row width counts one selected dot and pageSize-1 normal dots each followed by a span: 3
		// pages with sizes 6 and 8 and span 6 give 2*12+8 = 32 px.
		int width = (pageSize - 1) * (pointSize + pointSpan) + selectPointSize;
		float x = (getWidth() - width) / 2f;
		for (int i = 0; i < pageSize; i++) {
			int size = i == pageIndex ? selectPointSize : pointSize;
			mPaint.setColor(i == pageIndex ? colorSelect : colorUnSelect);
			// x is the dot's left edge, so its centre lies half a size to the right.
			canvas.drawCircle(x + size / 2f, getHeight() / 2f, size / 2f, mPaint);
			x += size + pointSpan;
		}
	}
}
