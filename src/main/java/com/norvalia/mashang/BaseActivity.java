package com.norvalia.mashang;

import android.app.Activity;

/**
 * 所有页面的基类（子类自己 requestWindowFeature / setContentView）
 */
public class BaseActivity extends Activity {
}
