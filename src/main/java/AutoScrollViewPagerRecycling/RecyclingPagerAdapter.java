/*
 * Reuses ViewPager page views instead of inflating one per page. destroyItem detaches a page's
 * view and pushes it onto a stack. instantiateItem pops the most recent view and passes it to the
 * subclass's getView as convertView, then attaches the result. The page object is the view itself,
 * which isViewFromObject relies on.
 */
package AutoScrollViewPagerRecycling;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 复用页面View的PagerAdapter：移出的页面View放进回收列表，
 * 新页面把回收的View作为convertView交给getView()，用法同BaseAdapter
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private List<View> recycledViews = new ArrayList<View>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = null;
        if (!recycledViews.isEmpty()) {
            // Taking from the end of the ArrayList is cheap. When the stack is empty, convertView
            // stays null and getView must create a new view.
            convertView = recycledViews.remove(recycledViews.size() - 1);
        }
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 同BaseAdapter.getView，convertView可能是回收的页面View
     */
    public abstract View getView(int position, View convertView, ViewGroup container);
}
