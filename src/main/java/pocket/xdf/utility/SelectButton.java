/*
 * Draws a drawable that depends on the pressed state behind the button text, swapping it as that
 * state changes.
 */
package pocket.xdf.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that paints the drawable normal under its text, or clicked while it is pressed
 * (drawable ids; 0 paints nothing).
 */
public class SelectButton extends Button {
	public int normal;
	public int clicked;

	public SelectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Without this redraw the drawable would not change until something else invalidated the
		// button.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int id = isPressed() ? clicked : normal;
		if (id != 0) {
			// The drawable is loaded on every draw and stretched over the whole view before super
			// draws the text on top.
			Drawable drawable = getResources().getDrawable(id);
			drawable.setBounds(0, 0, getWidth(), getHeight());
			drawable.draw(canvas);
		}
		super.onDraw(canvas);
	}
}
