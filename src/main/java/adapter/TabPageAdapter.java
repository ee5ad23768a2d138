/*
 * Serves a list of fragments that the caller supplies, by position. FragmentPagerAdapter keeps the
 * fragments it has created in the FragmentManager, so getItem is asked only for pages it has not
 * made yet.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页四个tab的ViewPager适配器
 */
public class TabPageAdapter extends FragmentPagerAdapter {
	List<Fragment> fragments;

	public TabPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
