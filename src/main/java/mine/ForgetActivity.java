/*
 * Lets a user reset a password by phone number. One tap on the code text asks the server to send a
 * verification code, and a tap on submit posts the code, the phone number and the new password.
 * onCreate sets up the custom title window, looks up the views, fills the title and then wires
 * both click listeners; the listeners read the views, so the views must be found first. Both
 * requests use the same FinalHttp client and the same params object. Each reply is parsed with
 * Gson into a YzmBean: its type field decides the outcome, and its first ds entry carries the
 * server message.
 */
package mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bean.YzmBean;

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.LoginActivity;
import com.norvalia.mashang.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.TimeCount;

public class ForgetActivity extends BaseActivity {

    private TextView mTitle;
    private ImageButton back;
    private EditText telEd;
    private EditText yzmEd;
    private EditText newEd;
    private EditText newaginEd;
    private TextView yzmTv;
    private Button submitBtn;
    /**
     * One parameter set serves both requests and nothing ever removes a key, so loginname and abcd
     * from a code request are still present when the reset request posts.
     */
    AjaxParams params = new AjaxParams();
    FinalHttp finalHttp = new FinalHttp();
    private Gson mGson = new Gson();
    /**
     * Overwritten by each reply, so it only ever holds the most recently parsed response.
     */
    private YzmBean bean = new YzmBean();
    Intent mIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and the title layout
        // can only be applied with setFeatureInt after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_forget);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        iniView();
        iniData();
        iniEvent();

    }

    private void iniView() {
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        back = (ImageButton) findViewById(R.id.title_back_btn);
        telEd = (EditText) findViewById(R.id.for_tel_ed);
        yzmEd = (EditText) findViewById(R.id.for_yzm_ed);
        newEd = (EditText) findViewById(R.id.for_new_ed);
        newaginEd = (EditText) findViewById(R.id.for_newagin_ed);
        yzmTv = (TextView) findViewById(R.id.for_getyzm_tv);
        submitBtn = (Button) findViewById(R.id.for_submit_btn);
    }

    private void iniEvent() {

        yzmTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(telEd.getText().toString())) {
                    // Only the length is checked, not the characters: any entry of exactly 11
                    // characters passes, while 10 or 12 characters get the invalid-number toast.
                    if (telEd.getText().toString().length() == 11) {
                        // The 60000 ms TimeCount with 1000 ms steps is bound to yzmTv and started
                        // before the request goes out, so it runs whether or not the request
                        // succeeds.
                        TimeCount timeCount = new TimeCount(60000, 1000, ForgetActivity.this,yzmTv);
                        timeCount.start();
                        requestYzm();

                    }else {
                        Toast.makeText(ForgetActivity.this,"请输入合法的手机号",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(ForgetActivity.this,"手机号不能为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All four fields must be non-empty before the length or match checks run;
                // otherwise one generic toast asks the user to fill in everything.
                if (!TextUtils.isEmpty(telEd.getText())
                        &&!TextUtils.isEmpty(yzmEd.getText())
                        &&!TextUtils.isEmpty(newEd.getText())
                        &&!TextUtils.isEmpty(newaginEd.getText())) {
                    // The accepted password length is 6 to 16 inclusive. For example, 5 or 17
                    // characters are rejected, and 6 or 16 are accepted.
                    if (!(newEd.getText().toString().length()>16 || newEd.getText().toString().length()<6)) {
                        // The confirmation must equal the new password exactly, character for
                        // character.
                        if (newEd.getText().toString().equals(newaginEd.getText().toString())) {
                            requestForgetPwd();
                        }else {
                            Toast.makeText(ForgetActivity.this,"密码不一致",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(ForgetActivity.this,"密码长度为6-16",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(ForgetActivity.this,"请将信息填写完整",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the code, login name and new password. A completed result closes the screen, and the
     * two login-state results close it and open LoginActivity.
     */
    private void requestForgetPwd() {
        params.put("code",yzmEd.getText().toString());
        params.put("loginname",telEd.getText().toString());
        params.put("pwd",newEd.getText().toString());
        Log.d("----loginname",telEd.getText().toString());
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=resetpwd&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--忘记密码返回s",s);
                bean = mGson.fromJson(s,YzmBean.class);
                String result = bean.getType();
                // The message is taken from the first ds entry before the type is examined, so the
                // reply is expected to hold at least one ds entry.
                String msg = bean.getDs().get(0).getMsg();
                if (result.equals("completed")) {
                    finish();
                }else {
                    // Any type other than completed, other_login or non_login changes nothing here
                    // and only leads to the server message toast below.
                    switch (result){
                        case "other_login":
                            Toast.makeText(ForgetActivity.this,"其他设备登录",Toast.LENGTH_SHORT).show();
                            mIntent = new Intent(ForgetActivity.this,LoginActivity.class);
                            finish();
                            startActivity(mIntent);
                            break;
                        case "non_login":
                            Toast.makeText(ForgetActivity.this,"登录失效",Toast.LENGTH_SHORT).show();
                            mIntent = new Intent(ForgetActivity.this,LoginActivity.class);
                            finish();
                            startActivity(mIntent);
                            break;
                        default:
                            break;
                    }
                }
                // Runs for every result type, so the server message is shown after success as well
                // as after the login-state redirects.
                Toast.makeText(ForgetActivity.this,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * Sends the phone number, plus the fixed abcd value, to the code-sending endpoint. It is
     * called only after the 11-character check has passed.
     */
    private void requestYzm() {
        params.put("loginname",telEd.getText().toString());
        params.put("abcd","2");
        finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=sendyzm&ve=ad&no=10", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d("--验证码返回s",s);
                bean = mGson.fromJson(s,YzmBean.class);
                String result = bean.getType();
                String msg = bean.getDs().get(0).getMsg();
                // On success a fixed prompt replaces the server message; for any other type the
                // server message is shown.
                if (result.equals("completed")) {
                    Toast.makeText(ForgetActivity.this,"请注意查看验证码",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ForgetActivity.this,msg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The failure toast shows the throwable's string form.
                Toast.makeText(ForgetActivity.this,""+t,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void iniData() {
        back.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText("找回密码");
    }


    /**
     * Public with a single View argument, the form a layout's android:onClick attribute needs; it
     * closes the screen.
     */
    public void doBack(View v) {
        finish();
    }
}
