/*
 * Two static, app-wide lists of selected photos shared by every screen. The constructor only
 * stores an Activity.
 */
package utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选照片的临时存放：tempSelectBitmap（身份证/资质/任务图片），tempSelectBitmap2（技能证书）
 */
public class BitmapUtil {
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
	public static List<ImageItem> tempSelectBitmap2 = new ArrayList<ImageItem>();

	Activity activity;

	public BitmapUtil(Activity activity) {
		this.activity = activity;
	}
}
