/*
 * One day cell of the calendar grid: its rectangle, its day number and a Paint, plus the fields
 * the calendar sets before each draw. draw paints the background bitmap at the rectangle's top
 * left, centres the day number over that bitmap and adds the dot. hitTest maps a touch to the cell
 * through the same rectangle.
 */
package pocket.xdf.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One day of CalendarView's month grid: its place, its date, and how it paints itself. The
 * calendar sets bg, bitmapDot and bWhite before each draw.
 */
public class Cell {
	public Bitmap bg;
	public Bitmap bitmapDot;
	public Calendar date;
	public boolean bWhite = false;
	/**
	 * The touch area; as with Rect.contains, the left and top edges are inside and the right and
	 * bottom edges are not.
	 */
	protected Rect mBound;
	protected int mDayOfMonth;
	/**
	 * Each cell has its own Paint, so the colour change in draw touches no other cell.
	 */
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Cell(int dayOfMon, Rect bound, float textSize) {
		mDayOfMonth = dayOfMon;
		mBound = bound;
		mPaint.setTextSize(textSize);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public Rect getBound() {
		return mBound;
	}

	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	/**
	 * The day as "yyyy-MM-dd", the same key as CalendarView.getDateString().
	 */
	public String getDateString() {
		// date must be set before this is called.
		return new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
	}

	/**
	 * The background bitmap at its own size (the cell is wider by the gap between cells), the day
	 * number (white on the selected and today's cell) and, when dot is above 0, the dot in the
	 * background's top right corner.
	 */
	public void draw(Canvas canvas, int dot, Calendar selected) {
		canvas.drawBitmap(bg, mBound.left, mBound.top, null);
		// The colour is saved and restored, so bWhite lasts for this draw only.
		int color = mPaint.getColor();
		if (bWhite)
			mPaint.setColor(Color.WHITE);
		// The text is centred in the bitmap, not in the rectangle. The baseline is top + (height −
		// ascent − descent) / 2, where ascent is negative. For height 60, ascent −20 and descent 5
		// it is top + 37.5, which puts the middle of the glyphs at the middle of the bitmap.
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.left + bg.getWidth() / 2,
				mBound.top + (bg.getHeight() - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
		mPaint.setColor(color);
		// The dot's right edge lines up with the background's right edge.
		if (dot > 0)
			canvas.drawBitmap(bitmapDot, mBound.left + bg.getWidth() - bitmapDot.getWidth(), mBound.top, null);
	}
}
