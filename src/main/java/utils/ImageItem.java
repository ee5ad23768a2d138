/*
 * Mutable holder for one chosen or captured photo's Bitmap, null until set.
 */
package utils;

import android.graphics.Bitmap;

/**
 * 选中/拍摄的一张照片
 */
public class ImageItem {
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
