/*
 * Signs a user in with phone number, password and a captcha, then loads the user's profile and
 * caches it. The captcha is a bitmap drawn by the Code singleton, and a tap on the image draws a
 * new one. The login button checks that the fields are filled, that the phone number has 11
 * characters and that the captcha matches. requestLogin then posts the credentials with the push
 * registration id. On a "completed" reply it saves the token and the phone number and calls
 * requestUserInfo, which stores the profile fields and finishes with RESULT_OK. One AjaxParams
 * instance is shared by both requests, so the profile request also carries the login fields.
 */
package com.norvalia.mashang;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.YzmBean;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;

import mine.ForgetActivity;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Code;
import utils.SpUtil;

import view.customimg.CustomPrograssDialog;

/**
 * Login screen.
 */
public class LoginActivity extends BaseActivity {
    private ImageButton back;
    private TextView mTitle;
    private EditText telEd;
    private EditText pwdEd;
    private Button loginBtn;
    private TextView registerTv;
    private TextView forgetTv;

    /**
     * Reused for the navigation intents and for the empty result intent.
     */
    private Intent mIntent;
    private EditText   yzmEd;
    private Button  yzmBtn;
    ImageView yzmIv;
    FinalBitmap yzmPic;
    /**
     * Replaced by each parsed login response.
     */
    private YzmBean bean=new YzmBean();
    private Gson mGson=new Gson();
    /**
     * Shared by requestLogin and requestUserInfo. Nothing clears it, so the entries from one post
     * are still present for the next one.
     */
    AjaxParams params=new AjaxParams();
    FinalHttp finalHttp=new FinalHttp();
    /**
     * Assigned only in requestYZM.
     */
    String yzmPath="";
    /**
     * The expected captcha answer. It is set in iniData and on each tap on the captcha image, and
     * overwritten by requestYZM.
     */
    String yzmCode="";

    Bitmap bmp;
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_login);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        iniView();
        iniData();
        iniEvent();
    }
    // Fetches the user's profile with the stored token and saves it locally
    private void requestUserInfo(){
        // Reads the token that requestLogin saved just before calling this method.
        params.put("token", SpUtil.getUserMsg(this,"tokenId"));
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=getusinfo&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--\u83b7\u53d6\u4e2a\u4eba\u4fe1\u606fs", s);
                try {
                    JSONObject object=new JSONObject(s);
                    String   result=object.getString("type");
                    // On "completed", the first element of "ds" holds the profile, and each field
                    // is copied under its own key. A missing field throws JSONException, which is
                    // caught below; the keys saved before it stay saved and the dialog remains
                    // shown.
                    if (result.equals("completed")){
                        JSONObject jsonRootObject = object.getJSONArray("ds").getJSONObject(0);
                        SpUtil.saveUserMsg(LoginActivity.this, "userid", jsonRootObject.getString("Gid"));
                        SpUtil.saveUserMsg(LoginActivity.this, "user_type", jsonRootObject.getString("UserType"));
                        SpUtil.saveUserMsg(LoginActivity.this, "user_state", jsonRootObject.getString("status"));
                        SpUtil.saveUserMsg(LoginActivity.this, "user_nick", jsonRootObject.getString("nick_name"));
                        SpUtil.saveUserMsg(LoginActivity.this, "user_header", jsonRootObject.getString("avatar"));
                        SpUtil.saveUserMsg(LoginActivity.this, "user_wallet", jsonRootObject.getString("HasWallet"));
                        SpUtil.saveUserMsg(LoginActivity.this, "user_amount", jsonRootObject.getString("amount"));
                        SpUtil.saveUserMsg(LoginActivity.this, "user_pay", jsonRootObject.getString("IsPay"));
                        dialog.dismiss();
                        mIntent=new Intent();
                        setResult(RESULT_OK,mIntent);
                        finish();
                    }else if (result.contains("_login")){
                        JSONObject jsonObject = object.getJSONArray("ds").getJSONObject(0);
                        String msg=jsonObject.getString("msg");
                        Toast.makeText(LoginActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("--","catch");
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("--\u83b7\u53d6\u4e2a\u4eba\u4fe1\u606ft", t+"");
                Toast.makeText(LoginActivity.this,"\u7f51\u7edc\u8fde\u63a5\u4e2d\u65ad",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void iniData(){
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("\u767b\u5f55");
        // Show a locally generated captcha image
        yzmIv.setImageBitmap(Code.getInstance().createBitmap());
        yzmCode=Code.getInstance().getCode();
        Log.d("----realcode1", yzmCode);
    }

    public void doBack(View view) {
        finish();
    }

    private void iniEvent(){
        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is finished before the register screen starts, so it is not on the
                // back stack under it.
                mIntent=new Intent(LoginActivity.this, RegisterActivity.class);
                finish();
                startActivity(mIntent);
            }
        });
        forgetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIntent=new Intent(LoginActivity.this, ForgetActivity.class);
                startActivity(mIntent);
            }
        });
        // Tap the captcha to generate a new one
        yzmIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yzmIv.setImageBitmap(Code.getInstance().createBitmap());
                yzmCode=Code.getInstance().getCode();
                Log.d("----realcode", yzmCode);
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone, password or captcha field gives one combined prompt.
                if (TextUtils.isEmpty(telEd.getText().toString())||TextUtils.isEmpty(pwdEd.getText().toString())||TextUtils.isEmpty(yzmEd.getText().toString())){
                    Toast.makeText(LoginActivity.this,"\u8bf7\u5c06\u4fe1\u606f\u586b\u5199\u5b8c\u6574",Toast.LENGTH_SHORT).show();
                }else {
                    // Only the length is checked, and it must be exactly 11 characters. The
                    // content is not checked for digits.
                    if (telEd.getText().toString().length()==11){
                        // The dialog is shown before the captcha check and dismissed on a
                        // mismatch. On a match it stays shown until the login reply arrives.
                        dialog.show();
                        // Exact, case-sensitive comparison with the stored code.
                        if (yzmEd.getText().toString().equals(yzmCode)){
                            requestLogin();
                        }else {
                            dialog.dismiss();
                            Toast.makeText(LoginActivity.this,"\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(LoginActivity.this,"\u8bf7\u586b\u5199\u5408\u6cd5\u7684\u624b\u673a\u53f7",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void requestYZM(){
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=vcode1&ve=ad&no=10", new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("----yzm s", s);
                try {
                    JSONObject object=new JSONObject(s);
                    String  re=object.getString("type");
                    JSONArray array=object.getJSONArray("ds");
                    if (re.equals("completed")){
                        // Builds the image URL from the Url and Code of the first "ds" entry and
                        // stores that Code as the expected answer.
                        yzmPath="https://203.0.113.10/inter"+array.getJSONObject(0).getString("Url")+"?code="+array.getJSONObject(0).getString("Code");
                        yzmCode=array.getJSONObject(0).getString("Code");
                        Log.d("----yzm path",yzmPath);
                    }else {
                        Toast.makeText(LoginActivity.this,array.getJSONObject(0).getString("msg"),Toast.LENGTH_SHORT).show();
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

    public void requestLogin() {
        // put replaces these keys on repeated taps because params is shared.
        params.put("loginname", telEd.getText().toString());
        params.put("password", pwdEd.getText().toString());
        Log.d("---registationid",JPushInterface.getRegistrationID(getApplicationContext()));
        params.put("registrationid", JPushInterface.getRegistrationID(getApplicationContext()));
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=login&ve=ad&no=10", params,
                new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        Log.d("--\u767b\u5f55", "response received");

                            // msg is read from the first "ds" entry before the type is checked,
                            // because both branches use it.
                            bean=mGson.fromJson(s,YzmBean.class);
                            String   result=bean.getType();
                            String msg=bean.getDs().get(0).getMsg();
                            if (result.equals("completed")){
                                // On success the message carries the session token
                                SpUtil.saveUserMsg(LoginActivity.this, "tokenId", msg);
                                SpUtil.saveUserMsg(LoginActivity.this, "user_tel", telEd.getText().toString());
                                // Must come after the token is saved, since requestUserInfo reads
                                // tokenId from SpUtil.
                                requestUserInfo();
                            }else {
                                // The dialog is closed here only on error. On success it stays
                                // shown until requestUserInfo finishes.
                                dialog.dismiss();
                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        dialog.dismiss();
                        Toast.makeText(LoginActivity.this,  t+"\u7f51\u7edc\u8fde\u63a5\u4e2d\u65ad", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void iniView(){
        mTitle= (TextView) findViewById(R.id.title_name_tv);
        back= (ImageButton) findViewById(R.id.title_back_btn);
        registerTv= (TextView) findViewById(R.id.login_register_tv);
        loginBtn= (Button) findViewById(R.id.login_btn);
        forgetTv= (TextView) findViewById(R.id.login_forget_tv);
        telEd= (EditText) findViewById(R.id.login_tel_ed);
        yzmEd= (EditText) findViewById(R.id.login_yzm_ed);
        pwdEd= (EditText) findViewById(R.id.login_pwd_ed);
        yzmIv= (ImageView) findViewById(R.id.login_yzm_iv);
        // Created here so the dialog exists before any click handler calls show or dismiss.
        dialog=CustomPrograssDialog.createLoadingDialog(this, "\u767b\u5f55\u4e2d\uff0c\u8bf7\u7a0d\u540e");
    }
}
