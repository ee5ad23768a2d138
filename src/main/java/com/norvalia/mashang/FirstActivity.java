/*
 * Launch screen that starts JPush, stores a message timer value, and sends the user to
 * GuideActivity on the first run or WelcomeActivity afterwards. It counts launches in preferences
 * under "start_num".
 */
package com.norvalia.mashang;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;

public class FirstActivity extends BaseActivity {
    private final String TAG = "FirstActivity";
    private Intent mIntent;
    /**
     * Launch count read from "start_num"; 0 means the app has not been started before.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        count = SpUtil.getIntMsg(this, "start_num");
        Log.d("====m", "======");

        requestMsgTime();
        Log.d(TAG, "运行次数" + count);
        // A first run also seeds MSGNUM with "0" and ADDR with "全国".
        if (count == 0) {
            mIntent = new Intent(this, GuideActivity.class);
            SpUtil.saveUserMsg(this, "MSGNUM","0");
            SpUtil.saveUserMsg(this, "ADDR","全国");
        } else {
            mIntent = new Intent(this, WelcomeActivity.class);
        }
        startActivity(mIntent);
        finish();
        // Saved after the intent is chosen, so the first launch stores 1 and the next one goes to
        // WelcomeActivity.
        SpUtil.saveIntMsg(this, "start_num", ++count);
        Log.d(TAG, "次数==" + SpUtil.getIntMsg(this, "start_num"));
    }

    /**
     * 消息计时时间获取
     */
    private void requestMsgTime() {
        // The default "10000" is stored before the request, so a value exists if the request fails
        // or has not returned. A "completed" reply then replaces it with the server's msg.
        SpUtil.saveUserMsg(this, "time", "10000");
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getmsgtimer&ve=ad&no=10", new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("====msg time", s);
                try {
                    JSONObject js = new JSONObject(s);
                    String re = js.getString("type");
                    JSONArray array = js.getJSONArray("ds");
                    String msg = array.getJSONObject(0).getString("msg");
                    if (re.equals("completed")) {
                        SpUtil.saveUserMsg(FirstActivity.this, "time", msg);
                    } else {
                        SpUtil.saveUserMsg(FirstActivity.this, "time", "10000");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
