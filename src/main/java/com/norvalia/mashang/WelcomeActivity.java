/*
 * Shows a splash layout and, after a two-second delay posted on a Handler, opens MainActivity and
 * finishes itself, so Back does not return to it; onDestroy drops the pending runnable.
 */
package com.norvalia.mashang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

/**
 * <br>功能简述:欢迎页（非第一次运行），停留2秒后进入主界面
 */
public class WelcomeActivity extends BaseActivity {
	/**
	 * Created while the activity is constructed on the main thread, so the delayed runnable also
	 * runs there.
	 */
	private Handler mHandler = new Handler();
	protected int screen = R.layout.activity_welcome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(screen);
		// The delay is 2000 ms; finish() after startActivity takes the splash off the back stack.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mIntent = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(mIntent);
				finish();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null); // left before the two seconds: no main screen after it
		super.onDestroy();
	}
}
