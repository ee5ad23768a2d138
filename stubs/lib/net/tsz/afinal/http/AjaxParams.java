// Stand-in for the afinal library's AjaxParams: the form fields of one request, kept in the order they were put.
package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps non-null form fields in put order and joins them as UTF-8 URL-encoded key=value pairs
 * separated by &.
 */
public class AjaxParams {

    private LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();

    public AjaxParams() {
    }

    /**
     * 放入一个参数，同名的覆盖旧值；key或value为null时不放（和afinal一样）
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * 按application/x-www-form-urlencoded（UTF-8）拼成请求体
     */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
