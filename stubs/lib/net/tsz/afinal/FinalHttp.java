// Stand-in for the afinal library's FinalHttp: sends form-encoded POST requests through HttpURLConnection
// on a background thread and hands the reply to an AjaxCallBack on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    private static final String TAG = "FinalHttp";
    private static final int TIMEOUT = 10 * 1000;

    public FinalHttp() {
    }

    public void post(String url, AjaxCallBack<String> callBack) {
        post(url, null, callBack);
    }

    /**
     * Only onSuccess or onFailure reach the callback here, while afinal's FinalHttp also calls the
     * callback's onStart before the request is sent.
     */
    public void post(final String url, AjaxParams params, final AjaxCallBack<String> callBack) {
        // 请求体在调用时就拼好，调用者之后再往params里放的值不影响这次请求
        final String body = params == null ? "" : params.getParamString();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    byte[] data = body.getBytes("UTF-8");
                    conn.setFixedLengthStreamingMode(data.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();

                    final int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        final String msg = conn.getResponseMessage();
                        final IOException e = new IOException("HTTP " + code + " " + msg);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(e, code, msg);
                            }
                        });
                        return;
                    }
                    final String result = readAll(conn.getInputStream());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                } catch (final IOException e) {
                    Log.d(TAG, "post " + url + " failed: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, 0, e.getMessage());
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        in.close();
        return new String(bos.toByteArray(), "UTF-8");
    }
}
