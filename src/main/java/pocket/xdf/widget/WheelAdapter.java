package pocket.xdf.widget;

/**
 * 用于滚轮的适配器接口
 */
public interface WheelAdapter {
	
	
	/**
	 * 获取可滚动的元素的个数
	 */
	int getItemsCount();
	
	
	/**
	 * 获取可滚动的元素
	 */
	String getItem(int index);
	
	
	/**
	 * 获取最长的元素的长度
	 */
	int getMaximumLength();
}
