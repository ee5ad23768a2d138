/*
 * Runs the sign-up screen: it collects a phone number, a yzm code and a password typed twice, plus
 * an agreement checkbox. Tapping getyzmTv checks the phone number, starts a countdown on that view
 * and posts a sendyzm request. Tapping registerBtn checks the inputs in order, shows a loading
 * dialog and calls requestLogin. requestLogin posts a register request and, when that reply is
 * "completed", saves the phone and password and posts a login request; a "completed" login stores
 * the returned message as tokenId and opens MainActivity. Every response is parsed into the shared
 * bean field.
 */
package com.norvalia.mashang;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bean.YzmBean;

import com.google.gson.Gson;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import utils.SpUtil;
import utils.TimeCount;

import view.customimg.CustomPrograssDialog;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity{

	private EditText telEd,yzmEd,pwdEd,aginpwdEd;
	private TextView getyzmTv;
	private Button registerBtn;
	private Intent mIntent;
	private TextView mTitle,xieyiTv;
	private ImageButton back;
	/**
	 * Holds the first Ds message of a "completed" sendyzm reply.
	 */
	private String yzmCode;
	/**
	 * The same params and finalHttp objects serve both requestYzm and requestLogin.
	 */
	AjaxParams params=new AjaxParams();
	FinalHttp finalHttp=new FinalHttp();
	private Gson mGson = new Gson();
	private YzmBean bean = new YzmBean();
	private List<YzmBean.Ds> resultList;
	/**
	 * Created only in the registerBtn handler just before requestLogin, and dismissed in the
	 * register and login callbacks, so those callbacks need it to be set.
	 */
	Dialog dialog;
	CheckBox regCb;
	/**
	 * Mirrors regCb; it starts false, so registration is refused until the box is checked.
	 */
	boolean cbstate=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView; the custom title layout is
		// applied only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_register);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// iniView must run first because iniData and iniEvent dereference the views it looks up.
		iniView();
		iniData();
		iniEvent();
	}



	private void iniEvent() {
		regCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					cbstate=true;
				}else {
					cbstate=false;
				}
			}
		});
		getyzmTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only emptiness and a length of exactly 11 characters are checked: a 10-character
				// entry shows the toast and sends nothing.
				if (!TextUtils.isEmpty(telEd.getText())&&telEd.getText().toString().length()==11) {
					// Counts down 30000 ms in 1000 ms ticks on getyzmTv; the countdown starts
					// before the request and whatever its outcome.
					TimeCount timeCount = new TimeCount(30000, 1000, RegisterActivity.this, getyzmTv);
					timeCount.start();//开始计时
					requestYzm();
				}else{
					Toast.makeText(RegisterActivity.this, "请输入合法的手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and only the first failure is reported: agreement, then all
				// four fields filled, then a password length of 6 to 16 inclusive, then a match.
				// For example, "abc12" typed twice fails the length check with 5 characters.
				if (cbstate){
					if (!TextUtils.isEmpty(telEd.getText())&&!TextUtils.isEmpty(yzmEd.getText())&&!TextUtils.isEmpty(pwdEd.getText())&&!TextUtils.isEmpty(aginpwdEd.getText())){
						if (pwdEd.getText().toString().length()<=16&&pwdEd.getText().toString().length()>=6){
							if (pwdEd.getText().toString().equals(aginpwdEd.getText().toString())){
								// The dialog is shown before the request; each callback branch
								// that follows dismisses it.
								dialog = CustomPrograssDialog.createLoadingDialog(RegisterActivity.this, "请稍后...");
								dialog.show();
								requestLogin();
							}else{
								Toast.makeText(RegisterActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(RegisterActivity.this, "密码长度为6-16", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(RegisterActivity.this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(RegisterActivity.this, "请阅读并勾选《示例在线协议》，否则无法继续操作", Toast.LENGTH_SHORT).show();
				}
			}
		});
		xieyiTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIntent = new Intent(RegisterActivity.this,XieyiActivity.class);
				startActivity(mIntent);
			}
		});
		
	}

	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("注册");		
	}
	
	public void doBack(View view) {
		finish();
	}

	private void iniView() {
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) this.findViewById(R.id.title_back_btn);
		telEd=(EditText) findViewById(R.id.register_phone_ed);
		yzmEd=(EditText) findViewById(R.id.register_yzm_ed);
		pwdEd=(EditText) findViewById(R.id.register_pwd_ed);
		aginpwdEd=(EditText) findViewById(R.id.register_agin_pwd_ed);
		getyzmTv=(TextView) findViewById(R.id.register_getyzm_tv);
		registerBtn=(Button) findViewById(R.id.register_btn);
		xieyiTv=(TextView) findViewById(R.id.register_xieyi_tv);
		regCb=(CheckBox) findViewById(R.id.reg_cb);
	}
	

	private void requestYzm() {
		params.put("loginname",telEd.getText().toString());
		params.put("abcd", "1");
		finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=sendyzm&ve=ad&no=10",params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				// The reply's type decides the branch; the first Ds entry's msg is either the
				// stored code or the text shown to the user, so the list must not be empty.
				bean = mGson.fromJson(s, YzmBean.class);
				String result=bean.getType();
				String msg = bean.getDs().get(0).getMsg();
				if (result.equals("completed")){
					yzmCode=msg;
				}else{
					Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Shows the throwable's string form.
				Toast.makeText(RegisterActivity.this, "" + t, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Registers the account and, on success, logs in with the same phone and password.
	 */
	private void requestLogin() {
		params.put("loginname",telEd.getText().toString());
		params.put("password", pwdEd.getText().toString());
		// Sends the code as typed in yzmEd.
		params.put("code", yzmEd.getText().toString());
		finalHttp.post("https://203.0.113.1/Inter/inter.ashx?type=register&ve=ad&no=10",params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				bean = mGson.fromJson(s, YzmBean.class);
				String result=bean.getType();
				String msg = bean.getDs().get(0).getMsg();
				if (result.equals("completed")){
					Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
					// Phone and password are saved as soon as registration completes, before the
					// login result is known.
					SpUtil.saveUserMsg(RegisterActivity.this, "user_tel", telEd.getText().toString());
					SpUtil.saveUserMsg(RegisterActivity.this, "user_pwd", pwdEd.getText().toString());

					///login
					AjaxParams par=new AjaxParams();
					FinalHttp fh=new FinalHttp();
					par.put("loginname", telEd.getText().toString());
					par.put("password", pwdEd.getText().toString());
					fh.post("https://203.0.113.1/Inter/inter.ashx?type=login&ve=ad&no=10", par, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String s) {
							super.onSuccess(s);
							bean = mGson.fromJson(s, YzmBean.class);
							String result=bean.getType();
							String msg = bean.getDs().get(0).getMsg();
							if (result.equals("completed")){
								dialog.dismiss();
								// On a completed login the returned msg is the value stored as
								// tokenId.
								SpUtil.saveUserMsg(RegisterActivity.this, "tokenId", msg);
								mIntent = new Intent(RegisterActivity.this, MainActivity.class);
								// finish() and startActivity() both take effect after this
								// callback returns, so MainActivity still opens.
								finish();
								startActivity(mIntent);
							}else{
								dialog.dismiss();
								Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							dialog.dismiss();
							Toast.makeText(RegisterActivity.this, t+"网络连接中断", Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					dialog.dismiss();
					Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed register request only closes the dialog and shows no message.
				super.onFailure(t, errorNo, strMsg);
				dialog.dismiss();
			}
		});
	}

}
