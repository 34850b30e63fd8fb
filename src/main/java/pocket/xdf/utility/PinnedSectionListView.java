/*
 * Paints a section title over the list after the children are drawn, using one detached view that
 * is rebuilt only when the section position or the data changes. dispatchDraw stores where that
 * title ends in mPinnedBottom, and dispatchTouchEvent reads it, so touch handling follows the
 * latest draw. Subclasses choose the title rows and the drawn view through isPinned and
 * getPinnedView.
 */
package pocket.xdf.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose adapter names the view types that are section titles. The title of the
 * section at the top of the list stays drawn over the list's top while the section's rows
 * scroll under it, until the next title pushes it up. A touch that starts on it belongs to it,
 * not to the row below.
 */
public class PinnedSectionListView extends ListView {
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * Never added as a child; it is laid out at the origin and drawn through a translated canvas.
	 */
	View mPinned;
	int mPinnedPosition = -1;
	/**
	 * Stays zero whenever nothing is pinned, so no touch is caught then.
	 */
	int mPinnedBottom;
	boolean mTouchPinned;
	boolean mShadowVisible = true;
	GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0x50000000, 0 });

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShadowVisible(boolean visible) {
		mShadowVisible = visible;
		invalidate();
	}

	protected boolean isPinned(int position) {
		ListAdapter adapter = getAdapter();
		// The adapter must implement PinnedSectionListAdapter or this cast throws; view types come
		// from the outer adapter, so positions include header rows.
		ListAdapter own = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		return ((PinnedSectionListAdapter) own).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	protected View getPinnedView(int position) {
		return getAdapter().getView(position, null, this);
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();
		mPinnedPosition = -1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		mPinnedBottom = 0;
		if (getChildCount() == 0)
			return;
		int first = getFirstVisiblePosition();
		int section = first;
		// Walks back to the nearest title: with titles at 0 and 7 and row 5 first on screen, the
		// section is 0.
		while (section >= 0 && !isPinned(section))
			section--;
		if (section < 0)
			return;
		if (section != mPinnedPosition) {
			mPinned = getPinnedView(section);
			mPinned.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mPinned.layout(0, 0, mPinned.getMeasuredWidth(), mPinned.getMeasuredHeight());
			mPinnedPosition = section;
		}
		// The next title on screen pushes the pinned one up.
		int top = getPaddingTop();
		// Starting at child 1 skips the first visible row, which may be the pinned title itself;
		// with height 40, top padding 0 and the next title's top at 25, top becomes -15.
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(first + i)) {
				top = Math.min(top, getChildAt(i).getTop() - mPinned.getHeight());
				break;
			}
		}
		mPinnedBottom = top + mPinned.getHeight();
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mPinned.draw(canvas);
		if (mShadowVisible) {
			mShadow.setBounds(0, mPinned.getHeight(), mPinned.getWidth(), mPinned.getHeight() + Utils.dip2px(getContext(), 5));
			mShadow.draw(canvas);
		}
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mTouchPinned = ev.getY() < mPinnedBottom;
		// Returning true without dispatching keeps the rows and the scrolling from seeing any part
		// of that gesture.
		return mTouchPinned || super.dispatchTouchEvent(ev);
	}
}
