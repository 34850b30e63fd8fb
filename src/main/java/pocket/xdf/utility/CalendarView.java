/*
 * Draws a month as a 6-by-7 grid of day cells under a week-title drawable and tracks one selected
 * date. MonthDisplayHelper holds the shown month. initCells rebuilds every Cell from it, giving
 * each cell its rectangle and Calendar date, and runs again on layout, on month changes and on
 * setTimeInMillis. mRightNow is the selected date: a touch sets it to the hit cell's date. onDraw
 * highlights the matching cell, marks today, and asks the dot listener for each cell's dot value
 * before drawing it.
 */
package pocket.xdf.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pocket.xdf.R;

public class CalendarView extends ImageView
{

	private static final String TAG = "CalendarView";

	/**
	 * Shared by every instance and overwritten by each initCalendarView. The image sizes come from
	 * the month-box bitmap, and the cell width is that width plus 1 dip, so cells sit 1 dip apart
	 * horizontally.
	 */
	public static int IMAGE_WIDTH = 0;
	public static int IMAGE_HEIGHT = 0;
	public static int CELL_WIDTH = 0;
	public static int CELL_HEIGH = 0;
	private static float CELL_TEXT_SIZE = 0;
	/**
	 * Codes for a cell's month relative to the shown one: -1 for leading days of the previous
	 * month, 0 for the shown month, 1 for trailing days of the next month.
	 */
	public static final int PREVIOUS_MOUNT = -1;
	public static final int CURRENT_MOUNT = 0;
	public static final int NEXT_MOUNT = 1;

	Bitmap bitmapThisMonth;
	Bitmap bitmapNotThisMonth;
	Bitmap bitmapDot;
	Bitmap bitmapToday;
	Bitmap bitmapSelect;
	Drawable mDecoration;

	/**
	 * The selected date; starts at the current time and is replaced by the touched cell's own
	 * Calendar object on touch.
	 */
	private Calendar mRightNow = null;
	MonthDisplayHelper mHelper;
	private Drawable mWeekTitle = null;

	/**
	 * Rebuilt as a whole by initCells; row 0 may start with previous-month days and the last rows
	 * may end with next-month days.
	 */
	private Cell mCells[][] = new Cell[6][7];
	/**
	 * The cell for the current day, or null when the shown month is not the current month.
	 */
	private Cell mToday = null;

	private OnCellTouchListener mOnCellTouchListener = null;
	private OnGetCellDotListener mOnCellDotListener = null;

	
	/**
	 * Formats the selected date, not the shown month, as four-digit year, month and day joined by
	 * hyphens.
	 */
	public String getDateString() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(mRightNow.getTimeInMillis()));
    }

    /**
     * First and last grid cells, which can fall in the previous or next month rather than the
     * shown one.
     */
    public java.util.Date getFirstDate() {
        return new java.util.Date(mCells[0][0].date.getTimeInMillis());
    }

    public java.util.Date getLastDate() {
        return new java.util.Date(mCells[5][6].date.getTimeInMillis());
    }
    
	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
		setBackgroundColor(Color.WHITE);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDecoration = null;
		initCalendarView();
		
		setBackgroundColor(Color.WHITE);
	}

	public CalendarView(Context context) {
		this(context, null);
		
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * Loads the cell bitmaps, sizes cells from the month-box bitmap and starts the grid at the
	 * current month; the week title must be loaded before initCells, which reads its height.
	 */
	private void initCalendarView() {
		mRightNow = Calendar.getInstance();
		Resources r = this.getResources();

		bitmapThisMonth = BitmapFactory.decodeResource(this.getResources(),  R.drawable.a_my_class_box1);
		bitmapDot = BitmapFactory.decodeResource(this.getResources(),  R.drawable.a_my_class_tag1);
		bitmapToday = BitmapFactory.decodeResource(this.getResources(),  R.drawable.a_my_class_today);
		
		IMAGE_WIDTH = CELL_WIDTH = bitmapThisMonth.getWidth();
		IMAGE_HEIGHT = CELL_HEIGH = bitmapThisMonth.getHeight();
		
		//关键:cell宽度IMAGE_WIDTH+1修改
		CELL_WIDTH += Utils.dip2px(getContext(), 1);

		CELL_TEXT_SIZE = r.getDimension(R.dimen.cell_text_size);

		mWeekTitle = getContext().getResources().getDrawable(
				R.drawable.a_my_class_week);

		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH));

		initCells();
	}

	/**
	 * Rebuilds all 42 cells for the month in mHelper in two passes: first a temporary grid of day
	 * number, month code and Calendar for each slot, then Cell objects with their rectangles and
	 * bitmaps.
	 */
	private void initCells() {
		Log.i(TAG, "");
		class _calendar {
			public int day;
			public int whichMonth;
			public Calendar mDate;

			public _calendar(int d, int w, Date d2) {
				day = d;
				whichMonth = w;
				mDate = Calendar.getInstance();
				mDate.setTimeInMillis(d2.getTime());
			}
		}

		int i, j, c;
		int day;
		_calendar[][] tmp_cells = new _calendar[6][7];
		for (c = 0; c < tmp_cells.length; c++) {
			int row[] = mHelper.getDigitsForRow(c);

			for (j = 0; j < row.length; j++) {
				// Out-of-month slots in row 0 can only be leading days, so they belong to the
				// previous month; any other out-of-month slot is a trailing day of the next month.
				if (mHelper.isWithinCurrentMonth(c, j)) {
					// java.util.Date takes the year minus 1900 and a 0-based month.
					tmp_cells[c][j] = new _calendar(row[j], 0, new Date(mHelper.getYear() - 1900, mHelper.getMonth(), row[j]));
				} else if (c == 0) {
					int year = mHelper.getYear();
					int month = mHelper.getMonth();
					// January rolls back to December of the year before, e.g. month 0 of year Y
					// becomes month 11 of Y-1.
					if(month == 0){
						month = 11;
						year--;
					}
					else{
						month--;
					}
					tmp_cells[c][j] = new _calendar(row[j], 
							PREVIOUS_MOUNT, new Date(year - 1900, month, row[j]));
				} else {
					int year = mHelper.getYear();
					int month = mHelper.getMonth();
					// December rolls forward to January of the next year, e.g. month 11 of year Y
					// becomes month 0 of Y+1.
					if(month == 11){
						month = 0;
						year ++;
					}
					else{
						month++;
					}
					tmp_cells[c][j] = new _calendar(row[j], 
							NEXT_MOUNT, new Date(year - 1900, month, row[j]));
				}
			}
		}

		Calendar right = Calendar.getInstance();

		day = 0;
		
		// day stays 0 unless the shown month is the current month, and no cell has day 0, so
		// mToday then stays null.
		mToday = null;
		if (mHelper.getYear() == right.get(Calendar.YEAR)
				&& mHelper.getMonth() == right.get(Calendar.MONTH)) {
			day = right.get(Calendar.DAY_OF_MONTH);
		}
		
		bitmapThisMonth = BitmapFactory.decodeResource(this.getResources(), R.drawable.a_my_class_box1);
		bitmapNotThisMonth = BitmapFactory.decodeResource(this.getResources(), R.drawable.a_my_class_last);
		bitmapSelect = BitmapFactory.decodeResource(this.getResources(), R.drawable.a_my_class_focus);
		
		// Cells start below the week title: cell [r][c] gets left c*CELL_WIDTH and top titleHeight
		// + r*CELL_HEIGH, e.g. [1][2] is two widths across and one height below the title.
		Rect Bound = new Rect(0, mWeekTitle.getMinimumHeight(), CELL_WIDTH,
				mWeekTitle.getMinimumHeight() + CELL_HEIGH);
		for (i = 0; i < mCells.length; i++) {
			for (j = 0; j < mCells[i].length; j++) {
				if (tmp_cells[i][j].whichMonth == CalendarView.CURRENT_MOUNT) {
					// Each cell gets its own copy because Bound is moved after every cell.
					mCells[i][j] = new Cell(tmp_cells[i][j].day, new Rect(
							Bound), CELL_TEXT_SIZE);
					mCells[i][j].bg = bitmapThisMonth;
					mCells[i][j].bitmapDot = bitmapDot;
				} else if(tmp_cells[i][j].whichMonth == CalendarView.PREVIOUS_MOUNT) {
					mCells[i][j] = new GrayCell(tmp_cells[i][j].day, new Rect(
							Bound), CELL_TEXT_SIZE, true, false);
					mCells[i][j].bg = bitmapNotThisMonth;
					mCells[i][j].bitmapDot = bitmapDot;
				}
				else{
					mCells[i][j] = new GrayCell(tmp_cells[i][j].day, new Rect(
							Bound), CELL_TEXT_SIZE, false, true);
					mCells[i][j].bg = bitmapNotThisMonth;
					mCells[i][j].bitmapDot = bitmapDot;
				}
				mCells[i][j].date = tmp_cells[i][j].mDate;
				Bound.offset(CELL_WIDTH, 0);
				// Today must match both the day number and the shown month, since leading or
				// trailing days can repeat a day number.
				if (tmp_cells[i][j].day == day
						&& tmp_cells[i][j].whichMonth == CalendarView.CURRENT_MOUNT) {
					mToday = mCells[i][j];
					if (mDecoration != null) {
						mDecoration.setBounds(mToday.getBound());
					}
				}
			}
			// Moves down one row and returns to the left edge.
			Bound.offset(0, CELL_HEIGH);
			Bound.left = 0;
			Bound.right = 0 + CELL_WIDTH;
		}
	}

	/**
	 * Rebuilds the whole grid on every layout pass before the superclass lays out.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		mWeekTitle.setBounds(0, 0, mWeekTitle.getMinimumWidth(),
				mWeekTitle.getMinimumHeight());

		initCells();
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Moves both the selected date and the shown month to the given time, then rebuilds and
	 * redraws.
	 */
	public void setTimeInMillis(long milliseconds) {
		mRightNow.setTimeInMillis(milliseconds);
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH));
		Log.v("mHelper", "year=" + mHelper.getYear() + "month="
				+ mHelper.getMonth());
		initCells();
		invalidate();
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	/**
	 * Changes only the shown month; the selected date in mRightNow stays as it is.
	 */
	public void nextMonth() {
		mHelper.nextMonth();
		initCells();
		invalidate();
	}

	public void previousMonth() {
		mHelper.previousMonth();
		initCells();
		invalidate();
	}

    public boolean firstDay(int day) {
        return day == 1;
    }
    /**
     * Compares against the number of days in the shown month, e.g. 29 for a leap-year February.
     */
    public boolean lastDay(int day) {
        return mHelper.getNumberOfDaysInMonth() == day;
    }
    /**
     * True only for a GrayCell flagged as previous-month; current-month cells are plain Cell
     * objects and give false.
     */
    public boolean IsPreviousMonth(Cell cell){
    	boolean result = false;
    	if(cell instanceof GrayCell){
    		GrayCell tmp = (GrayCell)cell;
    		if(tmp.PREVIOUSMONTH) result = true;
    	}
    	return result;
    }
    public boolean IsNextMonth(Cell cell){
    	boolean result = false;
    	if(cell instanceof GrayCell){
    		GrayCell tmp = (GrayCell)cell;
    		if(tmp.NEXTMONTH) result = true;
    	}
    	return result;
    }
    
    /**
     * Shows the current month without changing the selected date.
     */
    public void goToday(){
    	Calendar cal = Calendar.getInstance();
    	mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
    	initCells();
		invalidate();
    }
    
	/**
	 * Returns the selected-date object the view itself holds; after a touch it is the touched
	 * cell's own date.
	 */
	public Calendar getDate() {
		return mRightNow;
	}

	/**
	 * On a hit the cell's date becomes the selection and the listener gets the cell; break leaves
	 * only the inner row loop. The return value comes from ImageView's own handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (Cell[] c : mCells) {
			for (Cell c2 : c) {
				if (c2.hitTest((int) event.getX(), (int) event.getY())) {
					mRightNow = c2.date;
					invalidate();
					if (mOnCellTouchListener != null) {
						mOnCellTouchListener.onTouch(c2);
					}
					break;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public interface OnCellTouchListener {
		void onTouch(Cell c);
	}

	/**
	 * Returns the dot value passed to each cell's draw; without a listener onDraw uses 1.
	 */
	public interface OnGetCellDotListener {
		int onCellDot(Cell c);
	}

	public void setOnCellTouchListener(OnCellTouchListener p) {
		this.mOnCellTouchListener = p;
	}

	public void setOnCellDotListener(OnGetCellDotListener p) {
		this.mOnCellDotListener = p;
	}

	/**
	 * Cell for a day outside the shown month, drawn with grey text; initCells sets exactly one of
	 * the two flags.
	 */
	public class GrayCell extends Cell {
		public boolean PREVIOUSMONTH = false;
		public boolean NEXTMONTH = false;
		public GrayCell(int dayOfMon, Rect r, float textSize, boolean ispreviousmonth, boolean isnextmonth) {
			super(dayOfMon, r, textSize);
			mPaint.setColor(Color.rgb(138, 138, 138));
			PREVIOUSMONTH = ispreviousmonth;
			NEXTMONTH = isnextmonth;
		}
	}

	/**
	 * Reassigns each cell's background every frame: the selected date wins over today, today wins
	 * over the plain month or grey box, and bWhite marks the selected and today cells.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mWeekTitle.draw(canvas);
		for (Cell[] c : mCells) {
			for (Cell c2 : c) {
				int dot = 1;
				c2.bWhite = false;
				if (mOnCellDotListener != null) {
					dot = mOnCellDotListener.onCellDot(c2);
				}
				
				// Compares year, month and day only, so the time of day is ignored and a selected
				// leading or trailing cell is highlighted too.
				if(mRightNow.getTime().getYear() == c2.date.getTime().getYear()
						&& mRightNow.getTime().getMonth() == c2.date.getTime().getMonth()
						&& mRightNow.getTime().getDate() == c2.date.getTime().getDate())
				{
					c2.bWhite = true;
					c2.bg = bitmapSelect;
					c2.bitmapDot = bitmapDot;
				}
				else 
				{
					if(c2 instanceof GrayCell){
						c2.bg = bitmapNotThisMonth;
						c2.bitmapDot = bitmapDot;
					}
					else{
						c2.bg = bitmapThisMonth;
						c2.bitmapDot = bitmapDot;
					}
					
					if(mToday == c2){
						c2.bWhite = true;
						c2.bg = bitmapToday;
						c2.bitmapDot = bitmapDot;
					}
				}
				
				c2.draw(canvas, dot, mRightNow);
			}
		}
		if (mDecoration != null) {
			if (mToday != null) {
				mDecoration.draw(canvas);
			}
		}
	}
}
