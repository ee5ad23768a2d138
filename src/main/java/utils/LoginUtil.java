/*
 * Treats the user as logged in when SpUtil.getUserMsg gives a non-empty tokenId; otherwise it
 * starts LoginActivity and returns false.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.norvalia.mashang.LoginActivity;

/**
 * 判断是否登录，未登录跳到登录页
 */
public class LoginUtil {

	public boolean isLogin(Activity activity) {
		if (TextUtils.isEmpty(SpUtil.getUserMsg(activity, "tokenId"))) {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			return false;
		}
		return true;
	}
}
