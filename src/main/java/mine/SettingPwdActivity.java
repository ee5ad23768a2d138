/*
 * Lets the user set or reset a wallet password after confirming an SMS code. iniView reads the
 * "from" extra, and iniData uses it to choose the title and shows the stored phone number masked.
 * The code button starts a 60-second countdown and requests a code; a text watcher mirrors the
 * password length onto six dot images; submit posts token, code and password, and on "completed"
 * stores user_wallet as "true" and finishes. Both requests put into the one shared params object,
 * so entries added by one are still present when the other is sent.
 */
package mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.google.gson.Gson;
import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SpUtil;
import utils.TimeCount;

/**
 * <br>功能简述:设置密码
 */
public class SettingPwdActivity extends BaseActivity {
	private TextView mTitle;
	private ImageButton back;
	
	private Button submitBtn;
	private TextView yzmTv,telTv;
	private EditText yzmEd;
	EditText pwdEd;
	private ImageView pwdEd1,pwdEd2,pwdEd3,pwdEd4,pwdEd5,pwdEd6;
	
	AjaxParams params = new AjaxParams();
	FinalHttp finalHttp = new FinalHttp();
	YzmBean bean = new YzmBean();
	Gson mGson = new Gson();
	/**
	 * Set in iniView from the intent extra; iniData calls equals on it, so the extra must be
	 * present and iniView must run first.
	 */
	String from;
	int len = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_settingpwd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		iniView();
		iniData();
		iniEvent();
	}

	/**
	 * <br>功能简述:监听器
	 */
	private void iniEvent() {
		//响应验证码按钮
		yzmTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts down 60000 ms in 1000 ms ticks with yzmTv passed in; the countdown starts
				// before the request, whatever its outcome.
				TimeCount tc = new TimeCount(60000, 1000, SettingPwdActivity.this,yzmTv);
				tc.start();
				requestYzm();
			}
		});
		
		//响应添加密码
		pwdEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is only the number of characters just inserted, so the dots use the
				// field's full length instead.
				Log.d("-----text change", "count:"+count);		
				
				// Each case resets all dots and then blackens the first n: length 3 gives dots 1-3
				// black and 4-6 default; lengths above 6 hit default and leave the dots unchanged.
				switch (pwdEd.getText().toString().length()) {
				case 0:
					inipic();				//长度为0时不显示圆点
					break;
				case 1:
					inipic();									//添加黑色圆点
					pwdEd1.setImageResource(R.mipmap.ic_dot_selected_black);
					break;
				case 2:
					inipic();									//添加黑色圆点
					pwdEd1.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd2.setImageResource(R.mipmap.ic_dot_selected_black);
					break;
				case 3:
					inipic();									//添加黑色圆点
					pwdEd1.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd2.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd3.setImageResource(R.mipmap.ic_dot_selected_black);
					break;
				case 4:
					inipic();									//添加黑色圆点
					pwdEd1.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd2.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd3.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd4.setImageResource(R.mipmap.ic_dot_selected_black);
					break;
				case 5:
					inipic();									//添加黑色圆点
					pwdEd1.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd2.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd3.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd4.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd5.setImageResource(R.mipmap.ic_dot_selected_black);
					break;
				case 6:
					inipic();									//添加黑色圆点
					pwdEd1.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd2.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd3.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd4.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd5.setImageResource(R.mipmap.ic_dot_selected_black);
					pwdEd6.setImageResource(R.mipmap.ic_dot_selected_black);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//响应设置交易密码按钮
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(yzmEd.getText().toString()) 
						&& !TextUtils.isEmpty(pwdEd.getText().toString())) {
					requestSetpwd();
				}else {
					Toast.makeText(SettingPwdActivity.this, "请将信息填写完整！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//全部圆点恢复默认样式
	private void inipic() {
		pwdEd1.setImageResource(R.mipmap.ic_dot_default);
		pwdEd2.setImageResource(R.mipmap.ic_dot_default);
		pwdEd3.setImageResource(R.mipmap.ic_dot_default);
		pwdEd4.setImageResource(R.mipmap.ic_dot_default);
		pwdEd5.setImageResource(R.mipmap.ic_dot_default);
		pwdEd6.setImageResource(R.mipmap.ic_dot_default);
	}

	/**
	 * <br>功能简述:初始化UI
	 */
	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		// "false" selects the set-password title; any other value selects reset.
		if (from.equals("false")) {
			mTitle.setText("设置密码");
		} else {
			mTitle.setText("重置密码");
			
		}
		String tel = SpUtil.getUserMsg(SettingPwdActivity.this, "user_tel");
		// Only an 11-digit number is masked: "12345678901" shows as "1234****8901" (first four
		// plus the last four from index 7); anything else is shown as stored.
		if (!TextUtils.isEmpty(tel)&&tel.length()==11) {
			telTv.setText(tel.substring(0, 4)+"****"+tel.substring(7));		//获取手机号码的前四位和后四位
		}else {telTv.setText(SpUtil.getUserMsg(SettingPwdActivity.this, "user_tel"));}
	}

	private void iniView() {
		from = getIntent().getStringExtra("from");
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		
		submitBtn = (Button) findViewById(R.id.pwd_submit_btn);
		yzmTv = (TextView) findViewById(R.id.pwd_yzm_tv);
		telTv = (TextView) findViewById(R.id.pwd_tel_tv);
		yzmEd = (EditText) findViewById(R.id.pwd_yzm_ed);
		pwdEd = (EditText) findViewById(R.id.pwd_pwd_ed);
		pwdEd1 = (ImageView) findViewById(R.id.pwd_pwd_ed1);
		pwdEd2 = (ImageView) findViewById(R.id.pwd_pwd_ed2);
		pwdEd3 = (ImageView) findViewById(R.id.pwd_pwd_ed3);
		pwdEd4 = (ImageView) findViewById(R.id.pwd_pwd_ed4);
		pwdEd5 = (ImageView) findViewById(R.id.pwd_pwd_ed5);
		pwdEd6 = (ImageView) findViewById(R.id.pwd_pwd_ed6);
	}

	public void doBack(View view) {
		finish();
	}
	
	/**
	 * <br>功能简述:设置密码
	 */
	private void requestSetpwd() {
		params.put("token", SpUtil.getUserMsg(SettingPwdActivity.this, "tokenId"));		//获得身份验证
		params.put("yzm", yzmEd.getText().toString());									//输入验证码	
		// The password is sent under the key "key".
		params.put("key", pwdEd.getText().toString());									//输入密码
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=setwalletkey&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("--设置密码返回s", s);
				JSONObject object;
				try {
					object = new JSONObject(s);
					String re = object.getString("type");
					JSONArray array = object.getJSONArray("ds");
					String msg = array.getJSONObject(0).getString("msg");
					// Only "completed" marks the wallet password as set and closes the screen; the
					// server message is shown in both cases.
					if (re.equals("completed")) {
						SpUtil.saveUserMsg(SettingPwdActivity.this, "user_wallet", "true");
						finish();
					}
					// The toast still shows after finish because it is queued by the system, not
					// drawn in this activity's window.
					Toast.makeText(SettingPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					// A reply that is not the expected object is only logged, so the user sees no
					// message.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(SettingPwdActivity.this, ""+t, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * <br>功能简述:请求验证码
	 */
	private void requestYzm() {
		params.put("loginname", SpUtil.getUserMsg(SettingPwdActivity.this, "user_tel"));
		params.put("abcd", "3");										
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=sendyzm&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				// The reply is mapped by Gson onto YzmBean; ds must have at least one element for
				// the message to be read.
				bean = mGson.fromJson(s, YzmBean.class);
				String result = bean.getType();
				String msg = bean.getDs().get(0).getMsg();
				// Success is silent because the running countdown already shows that a code was
				// sent; only a failure message is toasted.
				if (!result.equals("completed")) {
					Toast.makeText(SettingPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The toast shows only the throwable's toString, with nothing added to it.
				Toast.makeText(SettingPwdActivity.this, ""+t, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
