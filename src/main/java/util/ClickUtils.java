/*
 * Debounces clicks globally: one static timestamp is shared by every caller, so any tap within
 * 1000 ms of the last accepted tap is rejected.
 */
package util;

/**
 * 点击事件工具类
 *
 */
public class ClickUtils {

    private static final int CLICK_INTERVAL = 1000;
    private static long lastClickTime = 0;

    /**
     * 判断点击是否为快速连续点击事件
     *
     * @return true表示忽略当前点击事件（判定为快速连续点击），否则不考虑。
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean isFastClick = (currentTime - lastClickTime) < CLICK_INTERVAL;
        // Rejected clicks leave the timestamp unchanged, so fast taps cannot extend the window.
        if (!isFastClick) {
            lastClickTime = currentTime;
        }
        return isFastClick;
    }
}
