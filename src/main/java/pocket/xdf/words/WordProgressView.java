/*
 * Draws a horizontal progress bar of count slots, one per answer. Slot i shows right or wrong when
 * results holds an entry at i, and unfinished otherwise. The nine bitmaps are decoded once when
 * the view is built and are read by every onDraw. End slots first try a nine-patch drawable and
 * fall back to those bitmaps if the cast fails.
 */
package pocket.xdf.words;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import pocket.xdf.R;

public class WordProgressView extends View {
	/**
	 * Number of slots; onDraw divides the width by it, so it must be positive.
	 */
	public int count = 20;
	/**
	 * Entry i decides slot i: true is right and false is wrong; entries at or beyond count are not
	 * drawn.
	 */
	public ArrayList<Boolean> results = new ArrayList<Boolean>();
	
	/**
	 * Holds three groups of left, centre and right pieces: indices 0 to 2 for unfinished, 3 to 5
	 * for wrong and 6 to 8 for right.
	 */
	ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	public WordProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public WordProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	public WordProgressView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * Counts the true entries; [true, false, true] gives 2.
	 */
	public int GetRightCount(){
		int count = 0;
		for(int i=0; i<results.size(); i++){
			if(results.get(i))
				++count;
		}
		return count;
	}
	
	// 初始化，只要初始化一个地方就行，这里在构造函数里面
	void initView(){
		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.a_momemo_processl)); // 未完成最左边
		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.a_momemo_processc)); // 未完成中间
		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.a_momemo_processr)); // 未完成最右边
		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.a_momemo_processerrorl)); // 完成错最左边
		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.a_momemo_processerror)); // 完成错中间
		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.a_momemo_processerrorr)); // 完成错最右边
		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.a_momemo_processrightl)); // 完成对最左边
		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.a_momemo_processright)); // 完成对中间
		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.a_momemo_processrightr)); // 完成对最右边
	}
	
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The step is a float, so the slots fill the whole width. For example, width 310 and count
		// 20 give 15.5.
		float step = (float) getWidth() / count;
		float h = getHeight();
		// This one source rectangle, taken from bitmap 0, is used for every bitmap drawn.
		Rect resRect = new Rect(0, 0, bitmaps.get(0).getWidth(), bitmaps.get(0).getHeight());
		
		for(int i=0; i<count; i++){
			// Each slot but the last reaches 15% of a step into the next and is painted over by
			// it, leaving no gaps; with step 15.5, slot 0 spans 0 to 17.825.
			float offset = 0.15f;
			if(i == count-1)
				offset = 0;
			
			RectF desRect = new RectF(i*step, 0, (i+1)*step + step * offset, h); 
			if(i < results.size()){
				// 有结果的已经完成
				if(i == 0){
					if(results.get(i)){
		                // If the resource is not a NinePatchDrawable the cast throws and the catch
		                // draws bitmaps instead.
		                try {  
		                	NinePatchDrawable npd = (NinePatchDrawable) getResources().getDrawable(R.drawable.a_momemo_processrightl);
		                	npd.draw(canvas);
		                } catch (Exception e) {  
		            		// A slot no wider than the bitmap gets the left cap stretched into it;
		            		// otherwise the cap keeps its own width and the centre piece fills the
		            		// rest, so a 10-wide cap in a 17.825-wide slot spans 0 to 10 and the
		            		// centre spans 10 to 17.825.
		            		if(resRect.width() >= desRect.width())
		            			canvas.drawBitmap(bitmaps.get(6), resRect, desRect, null);
		    				else{
		    					RectF desRect2 = new RectF(desRect.left, desRect.top, desRect.left + resRect.width(), desRect.bottom); 
		    					canvas.drawBitmap(bitmaps.get(6), resRect, desRect2, null);
		    					
		    					desRect2 = new RectF(desRect.left + resRect.width(), desRect.top, desRect.right, desRect.bottom); 
		    					canvas.drawBitmap(bitmaps.get(7), resRect, desRect2, null);
		    				} 
		                }  
					}else{
		                try {  
		                	NinePatchDrawable npd = (NinePatchDrawable) getResources().getDrawable(R.drawable.a_momemo_processerrorl);
		                	npd.draw(canvas);
		                } catch (Exception e) {  
		            		if(resRect.width() >= desRect.width())
		            			canvas.drawBitmap(bitmaps.get(3), resRect, desRect, null);
		    				else{
		    					RectF desRect2 = new RectF(desRect.left, desRect.top, desRect.left + resRect.width(), desRect.bottom); 
		    					canvas.drawBitmap(bitmaps.get(3), resRect, desRect2, null);
		    					
		    					desRect2 = new RectF(desRect.left + resRect.width(), desRect.top, desRect.right, desRect.bottom); 
		    					canvas.drawBitmap(bitmaps.get(4), resRect, desRect2, null);
		    				} 
		                }  
					}
				}else{
					// Reached only for i above 0, so when count is 1 the single slot gets the
					// left-end images.
					if(i == count-1){
						if(results.get(i)){
			                try {  
			                	NinePatchDrawable npd = (NinePatchDrawable) getResources().getDrawable(R.drawable.a_momemo_processrightr);
			                	npd.draw(canvas);
			                } catch (Exception e) {  
			        			if(resRect.width() >= desRect.width())
			        				canvas.drawBitmap(bitmaps.get(8), resRect, desRect, null);
			    				else{
			    					// For the right end the centre piece runs to half a bitmap
			    					// width short of the edge and the cap covers the last full
			    					// width, overlapping by half; in a slot from 294.5 to 310 with
			    					// a 10-wide bitmap, the centre spans 294.5 to 305 and the cap
			    					// spans 300 to 310.
			    					RectF desRect2 = new RectF(desRect.left, desRect.top, desRect.right - resRect.width() / 2, desRect.bottom);
			    					canvas.drawBitmap(bitmaps.get(7), resRect, desRect2, null);
			    					desRect2 = new RectF(desRect.right - resRect.width(), desRect.top, desRect.right, desRect.bottom); 
			    					canvas.drawBitmap(bitmaps.get(8), resRect, desRect2, null);
			    				}
			                }  
						}else{
			                try {  
			                	NinePatchDrawable npd = (NinePatchDrawable) getResources().getDrawable(R.drawable.a_momemo_processerrorr);
			                	npd.draw(canvas);
			                } catch (Exception e) {  
			        			if(resRect.width() >= desRect.width())
			        				canvas.drawBitmap(bitmaps.get(5), resRect, desRect, null);
			    				else{
			    					RectF desRect2 = new RectF(desRect.left, desRect.top, desRect.right - resRect.width() / 2, desRect.bottom);
			    					canvas.drawBitmap(bitmaps.get(4), resRect, desRect2, null);
			    					desRect2 = new RectF(desRect.right - resRect.width(), desRect.top, desRect.right, desRect.bottom); 
			    					canvas.drawBitmap(bitmaps.get(5), resRect, desRect2, null);
			    				}
			                }  
						}
					}else{
						// Middle slots with a result stretch one centre bitmap across the whole
						// slot, with no end caps.
						if(results.get(i))
							canvas.drawBitmap(bitmaps.get(7), resRect, desRect, null);
						else
							canvas.drawBitmap(bitmaps.get(4), resRect, desRect, null);
					}
				}
			}else{
				// 无结果的当作未完成
				if(i == 0){
	                try {  
	                	NinePatchDrawable npd = (NinePatchDrawable) getResources().getDrawable(R.drawable.a_momemo_processl);
	                	npd.draw(canvas);
	                } catch (Exception e) {  
	            		if(resRect.width() >= desRect.width())
	            			canvas.drawBitmap(bitmaps.get(0), resRect, desRect, null);
	    				else{
	    					RectF desRect2 = new RectF(desRect.left, desRect.top, desRect.left + resRect.width(), desRect.bottom); 
	    					canvas.drawBitmap(bitmaps.get(0), resRect, desRect2, null);
	    					
	    					desRect2 = new RectF(desRect.left + resRect.width(), desRect.top, desRect.right, desRect.bottom); 
	    					canvas.drawBitmap(bitmaps.get(1), resRect, desRect2, null);
	    				} 
	                }  
				}else{
					if(i == count-1){
		                try {  
		                	NinePatchDrawable npd = (NinePatchDrawable) getResources().getDrawable(R.drawable.a_momemo_processr);
		                	npd.draw(canvas);
		                } catch (Exception e) {  
		        			if(resRect.width() >= desRect.width())
		        				canvas.drawBitmap(bitmaps.get(2), resRect, desRect, null);
		    				else{
		    					RectF desRect2 = new RectF(desRect.left, desRect.top, desRect.right - resRect.width() / 2, desRect.bottom);
		    					canvas.drawBitmap(bitmaps.get(1), resRect, desRect2, null);
		    					desRect2 = new RectF(desRect.right - resRect.width(), desRect.top, desRect.right, desRect.bottom); 
		    					canvas.drawBitmap(bitmaps.get(2), resRect, desRect2, null);
		    				}
		                }  
					}else{
						// Middle unfinished slots likewise stretch the plain centre bitmap.
						canvas.drawBitmap(bitmaps.get(1), resRect, desRect, null);
					}
				}
			}
		}
	}
}
