/*
 * Lets a signed-in user change their password. The submit handler first checks that all three
 * fields are filled and that the two new entries match, and only then calls requestModifyPwd. That
 * method posts the stored token with the old and new password. The JSON reply is parsed into
 * YzmBean, and its type decides whether this screen closes and LoginActivity opens. The first
 * message in the reply's ds list is then toasted.
 */
package mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

import utils.SpUtil;

/**
 * 密码修改页面
 */
public class ModifyPwdActivity extends BaseActivity{
	private ImageButton back;
	private Button  submitBtn;
	private TextView mTitle;
	private EditText pwdEd,newEd,newAginEd;
	Intent mIntent;
	/**
	 * Kept as a field, so every submit puts its keys into the same parameter set rather than a
	 * fresh one.
	 */
	AjaxParams params = new AjaxParams();
	FinalHttp finalHttp = new FinalHttp();
	YzmBean yzmBean = new YzmBean();
	Gson mGson = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView, and setFeatureInt only
		// works after it; together they swap in the shared title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_modifypwd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// iniView must run first, because iniData and iniEvent dereference the views it looks up.
		iniView();
		iniData();
		iniEvent();
	}
	private void iniEvent() {
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty check wins over the mismatch check. For example, a blank old password
				// with differing new entries shows only the empty-fields toast.
				if (!TextUtils.isEmpty(pwdEd.getText().toString()) && !TextUtils.isEmpty(newEd.getText().toString()) && !TextUtils.isEmpty(newAginEd.getText().toString())) {
					// Only the two new entries are compared. The old password is sent exactly as
					// typed.
					if (newEd.getText().toString().equals(newAginEd.getText().toString())) {
							requestModifyPwd();
					}else{
						Toast.makeText(ModifyPwdActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ModifyPwdActivity.this, "所填信息不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	private void requestModifyPwd() {
		params.put("token",SpUtil.getUserMsg(this,"tokenId"));
		// pwd carries the current password and pwd1 the new one. The confirmation entry is not
		// sent, since it already equals pwd1.
		params.put("pwd",pwdEd.getText().toString());
		params.put("pwd1",newEd.getText().toString());
		finalHttp.post("https://203.0.113.10/Inter/inter.ashx?type=changepwd&ve=ad&no=10", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				Log.d("--修改密码返回s",s);
				// The reply's type field drives everything below. The parse replaces the yzmBean
				// field each time.
				yzmBean = mGson.fromJson(s, YzmBean.class);
				String re = yzmBean.getType();
				// A completed change closes this screen and opens the login screen, where the new
				// password is used.
				if (re.equals("completed")) {
					mIntent = new Intent(ModifyPwdActivity.this,LoginActivity.class);
					finish();
					startActivity(mIntent);
				}else{
					switch (re) {
					case "other_login":
						Toast.makeText(ModifyPwdActivity.this,"其他设备登录",Toast.LENGTH_SHORT).show();
						mIntent = new Intent(ModifyPwdActivity.this,LoginActivity.class);
						finish();
						startActivity(mIntent);
						break;
					case "non_login":
						Toast.makeText(ModifyPwdActivity.this,"登录失效",Toast.LENGTH_SHORT).show();
						mIntent = new Intent(ModifyPwdActivity.this,LoginActivity.class);
						finish();
						startActivity(mIntent);
						break;
					// Any other type leaves the form open, and only the toast below reports the
					// outcome.
					default:
						break;
					}
				}
				// Runs after every branch, including those that already called finish, so the
				// reply's message is shown on both success and error.
				Toast.makeText(ModifyPwdActivity.this,yzmBean.getDs().get(0).getMsg(),Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Network failures are only logged. No toast appears and the form keeps its input.
				Log.d("--修改密码请求失败", t+"");
			}
		});
	}
	private void iniData() {
		// Makes the back button and title text of the shared title layout visible, then labels the
		// bar for this screen.
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("修改密码");
		
	}
	/**
	 * Public, with a single View parameter: the shape a layout android:onClick attribute needs. It
	 * just closes the screen.
	 */
	public void doBack(View view){
		finish();
	}
	private void iniView() {
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		submitBtn = (Button) findViewById(R.id.mopwd_submit_btn);
		pwdEd = (EditText) findViewById(R.id.mopwd_pwd_ed);
		newEd = (EditText) findViewById(R.id.mopwd_new_ed);
		newAginEd = (EditText) findViewById(R.id.mopwd_newagin_ed);
		
	}

}
