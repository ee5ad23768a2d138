/*
 * Runs the parent page's flow, but with the guide layout set.
 */
package com.norvalia.mashang;

/**
 * <br>功能简述:第一次运行时的引导页，停留片刻后自行进入主界面
 */
public class GuideActivity extends WelcomeActivity {
	{
		screen = R.layout.activity_guide;
	}
}
