/*
 * Serves two two-tab forms from one screen. The "from" extra picks the set: "recruit" labels the
 * tabs 招聘/求职, and any other value gives 个人认证/企业认证. Each tab change builds a new fragment of the
 * matching type and replaces the content container with it.
 */
package mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvalia.mashang.R;

/**
 * <br>功能简述:申请认证（from=info：个人认证/企业认证）和发布招聘求职（from=recruit：招聘/求职）
 */
public class ApplyAuthActivity extends FragmentActivity {
	private TextView mTitle;
	private ImageButton back;
	private RadioGroup rg;
	private RadioButton leftRb, rightRb;
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_apply_auth);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		iniView();
		iniData();
		iniEvent();
	}

	private void iniView() {
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		rg = (RadioGroup) findViewById(R.id.apply_rg);
		leftRb = (RadioButton) findViewById(R.id.apply_left_rb);
		rightRb = (RadioButton) findViewById(R.id.apply_right_rb);
		// Read here because iniData and showFragment both branch on it.
		from = getIntent().getStringExtra("from");
	}

	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		if (from.equals("recruit")) {
			mTitle.setText("招聘求职");
			leftRb.setText("招聘");
			rightRb.setText("求职");
		} else {
			mTitle.setText("申请认证");
			leftRb.setText("个人认证");
			rightRb.setText("企业认证");
		}
		// The change listener is not attached until iniEvent, so this check fires no callback, and
		// the first fragment is shown by the explicit call below.
		leftRb.setChecked(true);
		showFragment(true);
	}

	private void iniEvent() {
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// True only for the left button, so any other checked id shows the right-hand
				// form.
				showFragment(checkedId == R.id.apply_left_rb);
			}
		});
	}

	/**
	 * 切换表单，left为true显示左边的（个人认证/招聘），否则右边的（企业认证/求职）
	 */
	private void showFragment(boolean left) {
		Fragment fragment;
		if (from.equals("recruit")) {
			// For "recruit", left gives RecruitFragement and right gives WantedFragment. Otherwise
			// left is PersonFragment and right is CompanyFragment.
			fragment = left ? new RecruitFragement() : new WantedFragment();
		} else {
			fragment = left ? new PersonFragment() : new CompanyFragment();
		}
		// replace drops whatever fragment is in apply_content_fl. Switching tabs back and forth
		// makes a fresh fragment each time, so input on the previous tab is not kept.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.apply_content_fl, fragment);
		ft.commit();
	}

	public void doBack(View view) {
		finish();
	}
}
