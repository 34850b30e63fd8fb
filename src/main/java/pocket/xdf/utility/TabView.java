/*
 * Builds a tab cell: a centered ImageView that fills the layout and switches between two drawable
 * resources as the tab's selected state changes.
 */
package pocket.xdf.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

@SuppressLint("ViewConstructor")
public class TabView extends LinearLayout
{
	ImageView imageView;

	public TabView(Context context, int iNormal, int iSelect)
	{
		super(context);

		imageView = new ImageView(context);

		// States are matched in the order they are added, so the selected image must come first; a
		// selected tab is also enabled and would otherwise show the normal image.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(SELECTED_STATE_SET, getResources().getDrawable(iSelect));
		drawable.addState(ENABLED_STATE_SET, getResources().getDrawable(iNormal));

		LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(imageParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageDrawable(drawable);
		imageView.setBackgroundColor(Color.TRANSPARENT);

		this.setGravity(Gravity.CENTER);
		this.addView(imageView);
	}
}
