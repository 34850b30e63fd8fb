package pocket.xdf.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {

	/**
	 * 获取Adapter里元素的个数
	 */
    int getItemsCount();
    
    /**
     * 获取指定位置的View
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * 获取一个可以在WheelView里使用的空的View
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
