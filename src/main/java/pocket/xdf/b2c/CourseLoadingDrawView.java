/*
 * Draws a filled blue wedge from 0 degrees to endAngle on a black background, inside a circle
 * centred in the view whose diameter is the view width minus 20; raising endAngle and invalidating
 * grows the wedge.
 */
package pocket.xdf.b2c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CourseLoadingDrawView extends View {
	//绘制弧线从0到指定角度
	public int endAngle=0;
	public CourseLoadingDrawView(Context context) {
		super(context);
		init();
	}
	public CourseLoadingDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public CourseLoadingDrawView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	//初始化widget
	void init(){
		setBackgroundColor(Color.BLACK);
	}
	Paint paint = new Paint();
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Leaves 10 pixels on each side; the oval uses this width for both sides, so it is always
		// a circle centred vertically as well.
		int width=getWidth()-20;
		int height=getHeight();
		paint.setColor(Color.BLUE);
		// For a 100x100 view, width is 80 and the oval is (10,10,90,90).
		RectF oval=new RectF((getWidth()-width)/2,(height-width)/2,(getWidth()-width)/2+width,(height-width)/2+width);
		canvas.drawArc(oval, 0, endAngle, true, paint);
	}
}
