/*
 * Adds and removes the list's own views in the pager container, using each view as its own page
 * key.
 */
package pocket.xdf.utility;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages that are the given views themselves; a page's key object is its view.
 */
public class ViewPagerAdapter extends PagerAdapter {
	ArrayList<View> mListViews;

	public ViewPagerAdapter(ArrayList<View> listViews) {
		// The list is kept by reference; every page and the count are read from it.
		mListViews = listViews;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mListViews.get(position));
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison works because instantiateItem returns the very view it added.
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}
}
