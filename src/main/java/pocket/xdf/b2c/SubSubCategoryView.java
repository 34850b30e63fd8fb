/*
 * Lays out a category's children as wrapping rows of tiles, each a white clickable ImageView with
 * a TextView label centred over it. init must run first: it builds the child views and the
 * parallel imageViews/textViews lists. onMeasure then measures the labels and calls
 * getAllItemHegiht, which packs them into rows and fills rowItemCount and rowItemWidth. onLayout
 * reads those two lists in the same item order to place each tile. Tapping a tile opens the
 * child's url when it is non-blank, otherwise it opens CourseListActivity for that child.
 */
package pocket.xdf.b2c;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pocket.xdf.utility.Utils;

public class SubSubCategoryView extends ViewGroup {
	Utils.ClassCategory mClassCategory;
	/**
	 * Items per row, in row order; rebuilt by getAllItemHegiht and read by onLayout.
	 */
	ArrayList<Integer> rowItemCount = new ArrayList<Integer>();
	/**
	 * One final tile width per item, in item order across all rows, including each row's share of
	 * the leftover space.
	 */
	ArrayList<Integer> rowItemWidth = new ArrayList<Integer>();
	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	ArrayList<TextView> textViews = new ArrayList<TextView>();
	int bitmapHeight = 0;
	/**
	 * Horizontal padding per side in pixels, set from 10dp in init; each item pays it twice.
	 */
	int spaceWidth = 0;

	public SubSubCategoryView(Context context) {
		super(context);
	}

	public SubSubCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clears every list and child first so a repeated call does not stack tiles from a previous
	 * category.
	 */
	void init(Utils.ClassCategory classCategory) {
		rowItemWidth.clear();
		rowItemCount.clear();
		imageViews.clear();
		textViews.clear();
		removeAllViews();
		this.mClassCategory = classCategory;
		spaceWidth = Utils.dip2px(getContext(), 10);
		for (int i = 0; i < mClassCategory.children.size(); i++) {
			Utils.ClassCategory c = mClassCategory.children.get(i);
			ImageView imageView = new ImageView(getContext());
			imageView.setBackgroundColor(Color.WHITE);
			// The child's index is kept as the tag so the shared click code can look the child up
			// in mClassCategory.children.
			imageView.setTag(i);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.ClassCategory classCategory = mClassCategory.children.get((Integer) v.getTag());
					// A null, empty or whitespace-only url falls through to the course list.
					if (classCategory.url != null && classCategory.url.trim().length() > 0) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(classCategory.url));
						getContext().startActivity(intent);
					} else {
						Intent intent = new Intent(getContext(), CourseListActivity.class);
						// The category is handed over through a static field, set before the
						// activity starts.
						CourseListActivity.classCategory = classCategory;
						getContext().startActivity(intent);
					}
				}
			});
			imageViews.add(imageView);
			addView(imageView);

			TextView textView = new TextView(getContext());
			textView.setText(c.name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setTextColor(Color.rgb(50, 50, 50));
			textViews.add(textView);
			addView(textView);

		}
	}

	/**
	 * Example: a label measured at 60px with spaceWidth 30 gives an item width of 120.
	 */
	private int getItemWidth(TextView textView) {
		return textView.getMeasuredWidth() + spaceWidth * 2;
	}

	// Splits the items into rows and spreads each row's leftover width evenly over its items.
	public int getAllItemHegiht(final int width) {
		rowItemWidth.clear();
		rowItemCount.clear();
		if (textViews.size() == 0 || width == 0) {
			return 0;
		}
		int currentX = 0;
		int rowitemCount = 0;
		ArrayList<Integer> indexs = new ArrayList<Integer>();
		for (int i = 0; i < textViews.size(); i++) {
			TextView view = textViews.get(i);
			int itemWidth = getItemWidth(view);
			// Wraps only when the row already holds an item, so an item wider than the view still
			// gets a row of its own rather than looping on an empty row.
			if (currentX + itemWidth > width && !indexs.isEmpty()) {
				currentX = 0;
				rowItemCount.add(rowitemCount);
				// The item that overflowed opens the new row, so the new row's count starts at 1.
				rowitemCount = 1;
				int allWidth = 0;
				for (int j = 0; j < indexs.size(); j++) {
					allWidth += getItemWidth(textViews.get(indexs.get(j)));
				}
				// Example: width 400 and a row of items 120 and 150 give allWidth 270 and space
				// 65, so the widths become 185 and 215; any remainder from the integer division is
				// absorbed in onLayout, which stretches the last tile.
				int space = (width - allWidth) / indexs.size();
				for (int j = 0; j < indexs.size(); j++) {
					rowItemWidth.add(getItemWidth(textViews.get(indexs.get(j))) + space);
				}
				indexs.clear();
				indexs.add(i);
			} else {
				rowitemCount++;
				indexs.add(i);
			}
			currentX += itemWidth;
		}
		// Flushes the last row; indexs cannot be empty here because textViews is non-empty, so the
		// division below is safe from zero.
		rowItemCount.add(rowitemCount);
		{
			int allWidth = 0;
			for (int j = 0; j < indexs.size(); j++) {
				allWidth += getItemWidth(textViews.get(indexs.get(j)));
			}
			int space = (width - allWidth) / indexs.size();
			for (int j = 0; j < indexs.size(); j++) {
				rowItemWidth.add(getItemWidth(textViews.get(indexs.get(j))) + space);
			}
		}
		// The total height is the number of rows times bitmapHeight.
		return rowItemCount.size() * bitmapHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int index = 0; index < getChildCount(); index++) {
			final View child = getChildAt(index);
			// A 0 spec is UNSPECIFIED with size 0, so each label reports its natural size, which
			// drives the row packing.
			child.measure(0, 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		// Replaces the height set by super with the packed row height.
		setMeasuredDimension(widthSpecSize, getAllItemHegiht(widthSpecSize));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int width = r - l;
		int height = b - t;
		int currentx = 0;
		int currenty = 0;
		int itemindex = 0;
		// itemindex runs across all rows, matching the order in which getAllItemHegiht appended
		// rowItemWidth.
		for (int i = 0; i < rowItemCount.size(); i++) {
			for (int j = 0; j < rowItemCount.get(i); j++) {
				int itemWidth = rowItemWidth.get(itemindex);
				ImageView imageView = imageViews.get(itemindex);
				int right = currentx + itemWidth;
				// The last item of a row stretches to the right edge
				if (j == rowItemCount.get(i) - 1) {
					right = width;
				}
				int bottom = currenty + bitmapHeight;
				imageView.layout(currentx, currenty, right, bottom);

				TextView view = textViews.get(itemindex);
				int w = view.getMeasuredWidth();
				int h = view.getMeasuredHeight();
				// Centres the label in its tile; a tile from 0 to 185 with a 60px label gives left
				// 62.
				int left = currentx + (right - currentx - w) / 2;
				int top = currenty + (bottom - currenty - h) / 2;
				r = left + w;
				b = top + h;
				view.layout(left, top, r, b);
				currentx += itemWidth;
				itemindex++;
			}
			currentx = 0;
			// Each row is exactly bitmapHeight tall.
			currenty += bitmapHeight;
		}
	}
}
