/*
 * Writes a bitmap as a JPEG into a fixed folder on external storage, making the folder if needed
 * and replacing any file of the same name.
 */
package utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片保存到SD卡
 */
public class FileUtils {
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/mashang/photo/";

	/** 把bitmap保存为 SDPATH/picName.JPEG */
	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The ".JPEG" suffix is added here, so picName should not already include an
			// extension.
			File f = new File(SDPATH, picName + ".JPEG");
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			// Quality 90 out of 100. An IOException is only logged, and no file path is returned
			// to the caller.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			Log.d("--保存照片", f.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
