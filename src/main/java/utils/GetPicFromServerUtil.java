/*
 * Downloads an image with a plain HTTP GET and decodes it to a Bitmap. It returns null when the
 * status is not 200, when an IOException occurs or when the bytes don't decode. The connection is
 * disconnected in finally on every path.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从服务器下载图片（耗时，要在子线程调用）
 */
public class GetPicFromServerUtil {

	public static Bitmap getBitmapFromServer(String path) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			// Waits up to 5 s to connect and 10 s between reads.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} else {
				Log.d("--下载图片失败", path + " " + conn.getResponseCode());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}
}
