/*
 * Static helpers that read and write single string or int values in private SharedPreferences.
 * saveUserMsg, getUserMsg, getIntMsg and saveIntMsg use the key both as the preference file name
 * and as the entry key, so a value is stored only under its own file.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
	private static SharedPreferences sp;

	// 如果保存成功，则返回true
	public static boolean saveUserMessage(Context context,
			String saveFileName, String key, String value) {
		// commit writes synchronously and returns whether the write succeeded, which is passed
		// back to the caller.
		sp = context.getSharedPreferences(saveFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		return edit.commit();

	}

	// 如果保存成功，则返回true
	public static boolean saveUserMessageToSp(Context context,
			String saveFileName, String key, int value) {
		sp = context.getSharedPreferences(saveFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, value);
		return edit.commit();

	}

	/** 保存到用户信息到sp */
	public static void saveUserMsg(Context context, String key, String value) {
		sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	/** 从sp中获取当前用户的信息 */
	public static String getUserMsg(Context context, String key) {
		sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		// A missing entry gives "" here and 0 in getIntMsg.
		return sp.getString(key, "");
	}
	
	/** 从sp中获取int */
	public static int getIntMsg(Context context, String key) {
		sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}
	/** 保存int到sp */
	public static void saveIntMsg(Context context, String key,int value) {
		sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		sp.edit().putInt(key, value).commit();
	}

}
