// Stand-in for the afinal library's FinalBitmap: loads an image over HTTP (HttpURLConnection) on a background
// thread, decodes it with BitmapFactory and shows it on a view on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {

    private static final String TAG = "FinalBitmap";
    private static final int TIMEOUT = 10 * 1000;

    // 每个view最后一次要显示的地址；列表里view被复用时，旧地址的结果不再放上去
    private static final Map<View, String> lastUri = new WeakHashMap<View, String>();

    private Context mContext;

    private FinalBitmap(Context context) {
        mContext = context;
    }

    public static FinalBitmap create(Context ctx) {
        return new FinalBitmap(ctx);
    }

    /**
     * 显示图片：先放加载中的图，下载失败时放失败的图
     */
    public void display(View imageView, String uri, Bitmap loadingBitmap, Bitmap loadfailBitmap) {
        doDisplay(imageView, uri, loadingBitmap, loadfailBitmap, 0, 0);
    }

    /**
     * 显示图片，解码时缩小到不超过imageWidth x imageHeight
     */
    public void display(View imageView, String uri, int imageWidth, int imageHeight) {
        doDisplay(imageView, uri, null, null, imageWidth, imageHeight);
    }

    /**
     * Every call starts a new thread and downloads again, with no memory or disk cache, unlike
     * afinal's FinalBitmap, which keeps loaded bitmaps in a cache.
     */
    private void doDisplay(final View view, final String uri, Bitmap loadingBitmap, final Bitmap loadfailBitmap,
                           final int maxWidth, final int maxHeight) {
        synchronized (lastUri) {
            lastUri.put(view, uri);
        }
        if (isUsable(loadingBitmap)) {
            setBitmap(view, loadingBitmap);
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = decode(download(uri), maxWidth, maxHeight);
                } catch (Exception e) { // a picture that can't be had or decoded shows the fail image, as afinal does
                    Log.d(TAG, "load " + uri + " failed: " + e);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lastUri) {
                            if (!uri.equals(lastUri.get(view))) {
                                return;
                            }
                        }
                        if (result != null) {
                            setBitmap(view, result);
                        } else if (isUsable(loadfailBitmap)) {
                            setBitmap(view, loadfailBitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean isUsable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    private void setBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
        }
    }

    private static byte[] download(String uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            in.close();
            return bos.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private static Bitmap decode(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth > 0 && maxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
