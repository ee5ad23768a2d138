/*
 * Shows the settings screen under a custom title bar, with a logout row and an about row. Logout
 * asks for confirmation; confirming overwrites the stored user values, returns result code 121 and
 * finishes, while the about row opens AboutActivity.
 */
package mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

import utils.SpUtil;

import view.customimg.CustomDialog;

/**
 * <br>功能简述:设置界面
 */
public class SettingActivity extends BaseActivity {
	private TextView mTitle;
	private ImageButton back;
	
	private TextView exitTv;
	RelativeLayout aboutRl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws;
		// setFeatureInt afterwards places R.layout.title in the title area.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mine_setting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		iniView();
		iniData();
		iniEvent();
	}

	/**
	 * <br>功能简述:监听退出，进入关于界面
	 */
	private void iniEvent() {
		
		//响应退出按钮
		exitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(SettingActivity.this, SettingActivity.this);
				dialog.setContent("您确定要退出这个账户吗？");
				dialog.setNegativeBtn("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setPositiveBtn("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Keys are overwritten with empty strings rather than removed, so later
						// readers get "" for token, type and names, "0" messages and the default
						// address "全国".
						SpUtil.saveUserMsg(SettingActivity.this, "tokenId", "");//清除登录信息
						SpUtil.saveUserMsg(SettingActivity.this, "user_type", "");//清除用户的类型
						SpUtil.saveUserMsg(SettingActivity.this, "user_name", "");//用户的名字
						SpUtil.saveUserMsg(SettingActivity.this, "com_name", "");//用户的公司名
						SpUtil.saveUserMsg(SettingActivity.this, "MSGNUM", "0");//清零消息数
						SpUtil.saveUserMsg(SettingActivity.this, "ADDR", "全国");//设置默认定位地址
						// Code 121 lets the caller's onActivityResult tell a logout apart from a
						// plain back press, which leaves RESULT_CANCELED.
						setResult(121);
						finish();
						dialog.dismiss();
					}
				});
			}
		});
		
		//响应点击事件，进入关于界面
		aboutRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,AboutActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * <br>功能简述:初始化UI
	 */
	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("我的设置");
		
	}

	/**
	 * The public (View) signature matches an XML onClick handler; nothing in this class calls it.
	 */
	public void doBack(View view) {
		finish();
	}
	
	/**
	 * <br>功能简述:初始化控件
	 */
	private void iniView() {
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		exitTv = (TextView) findViewById(R.id.setting_exit_tv);
		aboutRl = (RelativeLayout) findViewById(R.id.setting_about_rl);
	}
}
