/*
 * Small static layout helpers: a fresh wrap-content LinearLayout params object, and the default
 * display's metrics for an Activity.
 */
package utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * 屏幕尺寸相关
 */
public class ScreenUtil {

	/** 每次返回一个新的LayoutParams，调用者自己设置宽高 */
	public static LinearLayout.LayoutParams getLinearParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/** 获取屏幕大小 */
	public static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Fills a new DisplayMetrics on each call, so callers may keep or change it.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
