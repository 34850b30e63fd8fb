package pocket.xdf.widget;

/**
 * 滚轮滚动的监听器
 * @see #onScrollingStarted(WheelView)
 * @see #onScrollingFinished(WheelView)
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时调用的函数
     * @param wheel  the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动结束时调用的函数
     * @param wheel  the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
