package utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照/相册选图的工具
 */
public class TakePhotoUtil {

	/** 拍照照片的保存路径（拍照前后取到的是同一个路径） */
	public String getPhotopath() {
		String pathUrl = Environment.getExternalStorageDirectory() + "/mashang/";
		String imageName = "takephoto.jpg";
		File file = new File(pathUrl);
		// Creates the folder before anything writes into it; the result is ignored, so an existing
		// folder is fine.
		file.mkdirs();
		return pathUrl + imageName;
	}

	/**
	 * 按指定宽高读取图片：竖图缩放到 width x height 以内，横图缩放到 height x width 以内，保持比例
	 */
	public Bitmap getBitmapFromUrl(String url, double width, double height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, options);
		int outW = options.outWidth;
		int outH = options.outHeight;
		// The box follows the image's orientation: for a landscape file the two limits are
		// swapped.
		double maxW = outW <= outH ? width : height;
		double maxH = outW <= outH ? height : width;
		// 先按2的倍数采样，避免大图内存溢出
		int sample = 1;
		// Example: a 4000x3000 file with width 720 and height 1280 gets limits 1280x720. Halving
		// once (2000x1500) still covers both, but halving twice gives 1000, which is under 1280,
		// so sample stays 2.
		while (outW / (sample * 2) >= maxW && outH / (sample * 2) >= maxH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(url, options);
		if (bitmap == null) {
			Log.d("--读取照片失败", url);
			return null;
		}
		int mWidth = bitmap.getWidth();
		int mHeight = bitmap.getHeight();
		// Continuing the example, min(1280/2000, 720/1500) = 0.48, giving about 960x720; a scale
		// of 1 or more returns the decoded bitmap unscaled.
		float scale = (float) Math.min(maxW / mWidth, maxH / mHeight);
		if (scale >= 1) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight, matrix, true);
		// The source is recycled only when createBitmap really made a copy; otherwise the returned
		// bitmap itself would be recycled.
		if (newBitmap != bitmap) {
			bitmap.recycle();
		}
		return newBitmap;
	}

	/** 把缩放后的照片覆盖保存到拍照路径 */
	public void saveScalePhoto(Bitmap bitmap) {
		FileOutputStream fos = null;
		File f = new File(getPhotopath());
		try {
			fos = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 相册返回的uri：有些手机返回 file:// 的uri，查媒体库换成 content:// 的uri，方便后面用cursor取路径和大小
	 */
	public Uri geturi(Intent intent, Activity activity) {
		Uri uri = intent.getData();
		String type = intent.getType();
		if (uri != null && "file".equals(uri.getScheme()) && (type == null || type.contains("image/"))) {
			String path = uri.getEncodedPath();
			if (path != null) {
				path = Uri.decode(path);
				ContentResolver cr = activity.getContentResolver();
				Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.ImageColumns._ID},
						MediaStore.Images.ImageColumns.DATA + "=?", new String[]{path}, null);
				int index = 0;
				if (cur != null) {
					// If several media rows match, the last id wins. index stays 0 when none
					// match, and the original uri is then returned.
					for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
						index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
					}
					cur.close();
				}
				if (index != 0) {
					uri = Uri.parse("content://media/external/images/media/" + index);
				}
			}
		}
		return uri;
	}
}
