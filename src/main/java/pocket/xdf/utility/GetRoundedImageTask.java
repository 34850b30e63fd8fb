/*
 * Loads images from a URL into an ImageView with rounded corners and keeps the results in one
 * process-wide LRU cache keyed by URL. LoadImage shows a cached bitmap at once or starts a task.
 * The task fetches the bytes, decodes a downsampled bitmap, rounds it and caches it in the
 * background. onPostExecute sets the image only if the view's tag still names the same URL.
 */
package pocket.xdf.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import pocket.xdf.R;

public class GetRoundedImageTask extends AsyncTask<Object, Object, Object> {
	public ImageView view;
	public String url;
	public int cornerRadius;
	/**
	 * Set on the background thread and read in onPostExecute; stays null when decoding fails or no
	 * radius could be worked out.
	 */
	Bitmap rounded;

	public static void ClearCacheImage() {
		if (sm_bitmaps != null)
			sm_bitmaps.evictAll();
	}

	static final int tag_image_download = R.string.unique;
	private static LruCache<String, Bitmap> sm_bitmaps = null;

	/**
	 * pixel is the corner radius in view pixels; 0 asks for a radius of half the bitmap width.
	 */
	public static void LoadImage(String url,ImageView imageView,int pixel)
	{
		imageView.setTag(tag_image_download, url);
		if (sm_bitmaps == null) {
			// sizeOf counts each bitmap in KB, so this limit is in KB: a 64 MB heap gives
			// 65536 KB / 32 = 2048 KB.
			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

			// Use 1/32nd of the available memory for this memory cache.
			int cacheSize = maxMemory / 32;
			// Capped at 4 * 1024 * 1024 KB.
			if (cacheSize > 1024 * 1024 * 4)
				cacheSize = 1024 * 1024 * 4;

			sm_bitmaps = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
		}
		
		if (sm_bitmaps.get(url) != null) {
			// The plain tag is what onPostExecute compares, so a view reused for another URL
			// ignores late results for this one.
			imageView.setTag(url);
			imageView.setImageBitmap(sm_bitmaps.get(url));
		} else {
			imageView.setImageBitmap(null);
			GetRoundedImageTask task = new GetRoundedImageTask();
			imageView.setImageBitmap(null);
			imageView.setTag(url);
			task.url = url;
			task.view = imageView;
			task.cornerRadius = pixel;
			task.execute();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		Log.i("Url", url);
		Log.i("Avater width", String.valueOf(view.getWidth()));
		
		InputStream i;
		byte[] byte1 = Utils.GetUrlByte(url);
		if (byte1 != null && byte1.length > 0) {
			i = new ByteArrayInputStream(byte1);
			int inSampleSize = 1;
			// Target size of about 100 by 100, passed to Utils.calculateInSampleSize together with
			// the bounds read below.
			int reqWidth = 100;
			int reqHeight = 100;

			// First pass only reads the bounds to pick a sample size
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(i, null, options);

			inSampleSize = Utils.calculateInSampleSize(options, reqWidth, reqHeight);

			try {
				i.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A fresh stream is needed because the bounds pass consumed the first one.
			i = new ByteArrayInputStream(byte1);

			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = inSampleSize;
			
			Bitmap bitmap = BitmapFactory.decodeStream(i, null, options2);
			
			try {
				i.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmap != null){
				if (cornerRadius == 0)
				{
					// e.g. a 200 px wide bitmap gets radius 100.
					int cornerRad = bitmap.getWidth()/2;
					rounded = Utils.getRoundedBitmap(bitmap, cornerRad);
				}
				else if(view.getWidth() !=0 )
				{		
					int originWidth = bitmap.getWidth();
					int viewWidth = view.getWidth();
					// Converts the radius from view pixels to bitmap pixels: radius 10, bitmap 200,
					// view 100 gives 20. If the view width is 0, rounded stays null and nothing is
					// cached.
					int newBitmapCornerRadius = cornerRadius * originWidth / viewWidth;
					rounded = Utils.getRoundedBitmap(bitmap, newBitmapCornerRadius);
				}
				if (rounded != null)
					sm_bitmaps.put(url, rounded);
			}
				
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (view.getTag().equals(this.url) && rounded != null) {
			view.setImageBitmap(rounded);
		}
	}

}
