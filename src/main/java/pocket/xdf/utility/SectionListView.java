/*
 * Overrides the two hooks of PinnedSectionListView, so that title rows come from isEnabled and the
 * drawn title is always the one shared header.
 */
package pocket.xdf.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A PinnedSectionListView for SectionListAdapter: its section title rows are the disabled ones,
 * and the pinned title is the one header view that the adapter writes the top section's title
 * into as the list scrolls.
 */
public class SectionListView extends PinnedSectionListView {
	View mHeader;

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeader(View header) {
		mHeader = header;
	}

	/**
	 * Called on scroll once the header holds the title of the section at position: lays it out
	 * again and redraws.
	 */
	public void configureHeaderView(int position) {
		// Clearing the cached position makes the next draw measure and lay out the header again.
		mPinnedPosition = -1;
		invalidate();
	}

	@Override
	protected boolean isPinned(int position) {
		return !getAdapter().isEnabled(position);
	}

	@Override
	protected View getPinnedView(int position) {
		// Must be set through setHeader before a title row is on screen, since the draw measures
		// it.
		return mHeader;
	}
}
