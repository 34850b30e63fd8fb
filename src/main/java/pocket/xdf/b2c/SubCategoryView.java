/*
 * Lays out a category's children as tappable cells in wrapped rows; each cell adds a background
 * image, a label and an icon. init must run once before layout, and it adds one expandable
 * SubSubCategoryView panel and a full-size cover image last. onMeasure measures every child
 * unconstrained, then getAllItemHegiht splits the labels into rows and fills rowItemCount and
 * rowItemWidth, which onLayout reads to place the cells. Tapping a cell highlights it and opens
 * the panel with that cell's children just below the row holding it.
 */
package pocket.xdf.b2c;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pocket.xdf.utility.Utils;

public class SubCategoryView extends ViewGroup {

	Utils.ClassCategory   mClassCategory;
	/**
	 * Index of the selected cell, or -1 for none; it drives the highlight, the panel height and
	 * where the panel goes.
	 */
	int select = -1;
	/**
	 * Panel height from the last measure pass, read by onLayout.
	 */
	int subHeight = 0;
	
	/**
	 * Rebuilt on every measure: the cell count of each row, then every cell's stretched width in
	 * item order.
	 */
	ArrayList<Integer> rowItemCount = new ArrayList<Integer>();
	ArrayList<Integer> rowItemWidth = new ArrayList<Integer>();
	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	ArrayList<TextView> textViews = new ArrayList<TextView>();
	ArrayList<ImageView> icons = new ArrayList<ImageView>();
	ImageView  imageViewCover;
	
	SubSubCategoryView subSubCategoryView;
	
	/**
	 * Cell height, padding and icon width in pixels; they start at 0 and nothing in this class
	 * changes them.
	 */
	int   bitmapHeight = 0;
	int   spaceWidth = 0;
	int   iconWidth = 0;
	
	public SubCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SubCategoryView(Context context) {
		super(context);
	}
	
	
	void init(Utils.ClassCategory classCategory) {
		mClassCategory = classCategory;
		
		for (int i = 0; i < mClassCategory.children.size(); i ++) {
			
			Utils.ClassCategory subClassCategory = mClassCategory.children.get(i);
			ImageView imageView = new ImageView(getContext()); 
			// The tag stores the item index, so the click handler finds the matching cell in
			// imageViews and children.
			imageView.setTag(Integer.valueOf(i));
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					// Tapping the selected item collapses the panel, and tapping another fills it
					// with that item's children. requestLayout re-measures, because the height
					// includes the panel. The item selected before loses its highlight.
					if(select >= 0)
						imageViews.get(select).setBackgroundColor(Color.TRANSPARENT);
					if(select == index) {
						select = -1;
						subSubCategoryView.setVisibility(View.GONE);
					}
					else 
					{
						subSubCategoryView.init(mClassCategory.children.get(index));
						subSubCategoryView.setVisibility(View.VISIBLE);
						select = index;
						imageViews.get(select).setBackgroundColor(Color.WHITE);
					}
					// The panel's height is part of this view's height, so a full re-measure is
					// needed, not just a redraw.
					requestLayout();
					invalidate();
					
				}
			});
			imageViews.add(imageView);
			addView(imageView);
			
			TextView textView = new TextView(getContext());
			textView.setText(subClassCategory.name);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
			textView.setTextColor(Color.rgb(103, 103, 103));
			textViews.add(textView);
			addView(textView);
			
			ImageView icon = new ImageView(getContext());
			icons.add(icon);
			addView(icon);
			
		}
		
		// Added after all cells, so the child order is the cell triples, then the panel, then the
		// cover, which is drawn on top.
		subSubCategoryView = new SubSubCategoryView(getContext());
		addView(subSubCategoryView);
		
		imageViewCover = new ImageView(getContext());
		addView(imageViewCover);
	}

	 /**
	  * Label width plus padding on both sides, plus icon and gap when there is an icon: a label of
	  * 80 with spaceWidth 10 gives 100, or 130 with a 20-pixel icon.
	  */
	 private int getItemWidth(TextView textView) {
		int width = textView.getMeasuredWidth();
		width += spaceWidth * 2;
		
		if (iconWidth > 0) {
			width += iconWidth;
			width += spaceWidth;
		}
		return width;
	 }
		
	/**
	 * Fills rows greedily, then spreads each row's leftover width evenly across its cells.
	 * Example: width 300 and cell widths 100, 120 and 90 give row one {100,120}, stretched by 40
	 * each to 140 and 160, and row two {90}, stretched to 300; the height is 2 × bitmapHeight + 10
	 * dp + subHeight. Returns 0 with no items or zero width.
	 */
	private int getAllItemHegiht(int width) {
		
		rowItemWidth.clear();
		rowItemCount.clear();
		
		if (textViews.size() == 0 || width == 0) {
			return 0;
		}
		

	
		int alllWidth = 0;
		int itemCount = 0;
		
		ArrayList<Integer> indexs = new ArrayList<Integer>();

		for (int i = 0; i < textViews.size(); i ++) {
			TextView textView = textViews.get(i);
			int itemWidth = getItemWidth(textView);
			
			// wrap to a new row, never leaving the current row empty
			if (alllWidth + itemWidth > width && !indexs.isEmpty()) {
				alllWidth  = 0;
				
				rowItemCount.add(itemCount);
				itemCount = 1;
				
				int tempWidth = 0;
				for (int j = 0; j < indexs.size(); j ++) {
					tempWidth += getItemWidth(textViews.get(indexs.get(j)));
				}
				// Integer division can leave a few pixels over; onLayout stretches the last cell
				// to the right edge to fill them.
				int space = (width - tempWidth) / indexs.size();
				for (int j = 0; j < indexs.size(); j ++) {
					rowItemWidth.add(getItemWidth(textViews.get(indexs.get(j))) + space);
				}
				indexs.clear();
				indexs.add(i);
			}
			
			else {
				indexs.add(i);
				itemCount ++;
			}
			
			alllWidth += itemWidth;
		}
		
		// Closes the last row, which the loop never ends because only overflow triggers a wrap.
		rowItemCount.add(itemCount);
		int tempWidth = 0;
		for (int j = 0; j < indexs.size(); j ++) {
			tempWidth += getItemWidth(textViews.get(indexs.get(j)));
		}
		int space = (width - tempWidth) / indexs.size();
		for (int j = 0; j < indexs.size(); j ++) {
			rowItemWidth.add(getItemWidth(textViews.get(indexs.get(j))) + space);
		}
		
		
		// height of the expanded sub-category panel
		if (select >= 0) {
			// Asks the panel to lay out its own rows for this width and report their height.
			subHeight = subSubCategoryView.getAllItemHegiht(width);
		}
		else
			subHeight = 0;
		
		
		// The 10 dp is split into a 5 dp top margin in onLayout and 5 dp left below the rows.
		int height = bitmapHeight * rowItemCount.size()
				+ Utils.dip2px(getContext(), 10) + subHeight;

		

		return height;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int index = 0; index < getChildCount(); index++) {
			final View child = getChildAt(index);
			
			// A spec of 0 is UNSPECIFIED with size 0, so each label reports its natural width for
			// the row calculation.
			child.measure(0, 0);
		}
		
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		
		// Takes the full spec width whatever its mode, and overrides the size set by
		// super.onMeasure.
		setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), getAllItemHegiht(View.MeasureSpec.getSize(widthMeasureSpec)));
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int parentLeft = 0;
		final int parentRight = r - l;

		final int parentTop = 0;
		final int parentBottom = b - t;

		int childLeft = parentLeft;
		int childTop = parentTop + Utils.dip2px(getContext(), 5);
		
		 
		
		boolean  bInsertSubView = false;
		int  itemIndex = 0;
		for (int i = 0; i < rowItemCount.size(); i ++) {
			
			// Together with the check after the row, this places the panel after the row whose
			// index range contains select: with rows of 2 and 3 cells and select 3, row one spans
			// 0–1 and fails, row two spans 2–4 and gets the panel.
			if (select >= itemIndex) 
				bInsertSubView = true;
			else
				bInsertSubView = false;
			
			for (int j = 0; j < rowItemCount.get(i); j ++) {
				
				
				int itemWidth = rowItemWidth.get(itemIndex);
				
				ImageView imageView = imageViews.get(itemIndex);
				int itemRight = childLeft + itemWidth;
				// The last cell in a row reaches the right edge, taking up any rounding remainder.
				if (j == rowItemCount.get(i) - 1) {
					itemRight = parentRight;
				}
				
				imageView.layout(childLeft, childTop, itemRight, childTop + bitmapHeight);
				
				
				TextView textView = textViews.get(itemIndex);
				int width = textView.getMeasuredWidth();
				int height = textView.getMeasuredHeight();
				
				// Centres the label and icon together across the cell, and the label vertically
				// within bitmapHeight.
				int left = childLeft + (itemRight - childLeft - width 
						- (iconWidth > 0 ? (spaceWidth + iconWidth) : 0) ) / 2;
				int top = childTop + (childTop + bitmapHeight - childTop - height) / 2;
				
				textView.layout(left, top, left + width, top + height);
				
				
				if (iconWidth > 0) {
					ImageView icon = icons.get(itemIndex);
					left = left + width + spaceWidth;
					top = childTop + (childTop + bitmapHeight - childTop - icon.getMeasuredHeight()) / 2;
					
					icon.layout(left, top, left + iconWidth, top + icon.getMeasuredHeight());
				}
				
				
				childLeft += itemWidth;
				
				itemIndex ++;
			}
			
			childLeft = parentLeft;
			childTop += bitmapHeight;
			
			if (bInsertSubView && select < itemIndex) {
				
				subSubCategoryView.layout(parentLeft, childTop, parentRight, childTop + subHeight);
				childTop += subHeight;
			}
		}
		
		// The cover spans the whole view, over the cells and the panel.
		imageViewCover.layout(0, 0, parentRight, parentBottom);

	}
	
	
}
