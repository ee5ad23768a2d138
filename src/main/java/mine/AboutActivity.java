/*
 * Shows a title bar with a back button and the app's version name, read from the package manager.
 */
package mine;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvalia.mashang.BaseActivity;
import com.norvalia.mashang.R;

/**
 * <br>功能简述:关于界面，显示应用名和版本号
 */
public class AboutActivity extends BaseActivity {
	private TextView mTitle;
	private ImageButton back;
	private TextView versionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView, and setFeatureInt must
		// follow it, or the title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		iniView();
		iniData();
	}

	private void iniView() {
		mTitle = (TextView) findViewById(R.id.title_name_tv);
		back = (ImageButton) findViewById(R.id.title_back_btn);
		versionTv = (TextView) findViewById(R.id.about_version_tv);
	}

	private void iniData() {
		back.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("关于");
		try {
			// Reads versionName for this app's own package. On NameNotFoundException the version
			// text keeps whatever the layout gave it.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionTv.setText("版本号：" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The public (View) signature is the form Android needs for a method named in a layout onClick
	 * attribute.
	 */
	public void doBack(View view) {
		finish();
	}
}
