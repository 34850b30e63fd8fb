/*
 * Binds app wall rows the way SimpleAdapter does. The one difference is that each image value is a
 * URL handed to ImageDownloadTask, not a resource id or a URI.
 */
package pocket.xdf.more;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import pocket.xdf.utility.ImageDownloadTask;

/**
 * SimpleAdapter whose image views show the picture at the URL bound to them.
 */
public class AppWallAdapter extends SimpleAdapter {

	public AppWallAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		ImageDownloadTask.LoadImage(value, v);
	}
}
