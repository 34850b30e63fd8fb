/*
 * Downloads images into ImageViews through a shared in-memory LRU cache keyed by URL, without
 * rounding. LoadImage serves a cache hit at once or starts a task that decodes the stream in the
 * background and caches the result. onPostExecute applies the bitmap only if the view's keyed tag
 * still holds that URL. Views tagged with tag_imageview_height also get a minimum height that
 * keeps the bitmap's aspect ratio at the view's width.
 */
package pocket.xdf.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;

import pocket.xdf.R;

public class ImageDownloadTask extends AsyncTask<Object, Object, Bitmap>
{

	public static void ClearCacheImage()
	{
		if(sm_bitmaps != null) sm_bitmaps.evictAll();
	}
	
	static final int tag_image_download = R.string.unique;
	private static LruCache<String, Bitmap> sm_bitmaps = null;
	private String url;
	private ImageView imageView = null;

	public static void LoadImage(String url, ImageView imageView)
	{
		if (url == null)
		{
			return;
		}
		if (imageView == null)
		{
			return;
		}

		imageView.setTag(tag_image_download, url);
		if (sm_bitmaps == null)
		{
			int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

			// Use 1/32nd of the available memory for this memory cache.
			int cacheSize = maxMemory / 32;
			if (cacheSize > 1024 * 1024 * 4)
				cacheSize = 1024 * 1024 * 4;

			// No sizeOf override, so each bitmap counts as one and the limit is a number of
			// entries.
			sm_bitmaps = new LruCache<String, Bitmap>(cacheSize);
		}

		if (sm_bitmaps.get(url) != null)
		{
			Bitmap bitmap = sm_bitmaps.get(url);
			imageView.setImageBitmap(bitmap);
			if (imageView.getTag(R.id.tag_imageview_height) != null)
			{
				int imageViewWidth = imageView.getWidth();
				int bmWidth = bitmap.getWidth();
				int bmHeight = bitmap.getHeight();

				int w = imageViewWidth;
				// Scales the height to the view width, e.g. a 400x300 bitmap in a 200 px wide view
				// gives 150.
				int h = bmHeight * w / bmWidth;

				imageView.setMinimumHeight(h);
			}
		} else
		{
			imageView.setImageBitmap(null);
			new ImageDownloadTask().execute(url, imageView);
		}
	}

	@Override
	protected Bitmap doInBackground(Object... params)
	{
		Bitmap bitmap = null;
		this.url = (String) params[0];
		if (this.url == null)
		{
			return bitmap;
		}
		this.imageView = (ImageView) params[1];
		InputStream i = Utils.GetUrlStream((String) params[0]);
		bitmap = BitmapFactory.decodeStream(i);
		if (bitmap != null)
		{
			// Evicts down to five entries before adding, so at most six stay cached after the put.
			sm_bitmaps.trimToSize(5);
			sm_bitmaps.put((String) params[0], bitmap);
		} else
		{
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		if (result != null && this.imageView != null && this.url.equals(imageView.getTag(tag_image_download)))
		{
			imageView.setImageBitmap(result);

			if (imageView.getTag(R.id.tag_imageview_height) != null)
			{
				int imageViewWidth = imageView.getWidth();

				int bmWidth = result.getWidth();
				int bmHeight = result.getHeight();

				int w = imageViewWidth;
				int h = bmHeight * w / bmWidth;

				imageView.setMinimumHeight(h);
			}
		}
	}
}
