/*
 * A horizontally scrollable tab bar for a ViewPager. setViewPager builds one equal-width TextView
 * per adapter page inside a TabStrip, named through the adapter's TabItemName, and sets a page
 * listener. A tab click selects the page with the same child index; page scrolling moves the
 * underline in TabStrip between tabs, and page selection recolors the tabs and scrolls the bar to
 * center the chosen one. The adapter must be set on the pager before setViewPager and must
 * implement TabItemName.
 */
package view.customimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏：每页一个标签(名字取自adapter实现的TabItemName)，
 * 选中的标签橙色加下划线，点击标签切换页面，标签平分宽度
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * ARGB values, both fully opaque; SELECTED_COLOR is used for the chosen tab's text and the
     * underline.
     */
    private static final int SELECTED_COLOR = 0xFFFF7A00;
    private static final int NORMAL_COLOR = 0xFF333333;

    /**
     * PagerAdapter实现此接口提供标签名
     */
    public interface TabItemName {
        String getTabName(int position);
    }

    private ViewPager mViewPager;
    private TabStrip mTabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the bar's width, so a few weighted tabs
        // share the full width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared first, so calling this again rebuilds the bar; with no adapter the
        // bar stays empty and no page listener is set.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // setOnPageChangeListener replaces any single listener already set on the pager.
        viewPager.setOnPageChangeListener(new InternalViewPagerListener());
        // 12 dp converted to pixels for this screen, e.g. 24 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setText(((TabItemName) adapter).getTabName(i));
            tabView.setOnClickListener(new TabClickListener());
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Colors the tabs for the page already showing, since no selection event fires for it.
        mTabStrip.onPageSelected(viewPager.getCurrentItem());
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The click's index is found by comparing with the strip's children; it equals the
            // page position because tabs were added in page order.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Position and fraction are passed on so the underline follows a swipe.
            mTabStrip.onPageScrolled(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            mTabStrip.onPageSelected(position);
            View selectedTab = mTabStrip.getChildAt(position);
            if (selectedTab != null) {
                // Centers the selected tab: tab left 600, width 150 and bar width 450 give 600 -
                // (450 - 150) / 2 = 450; HorizontalScrollView clamps values past its ends.
                smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    // 放标签的横向LinearLayout，底部画选中标签的下划线
    private static class TabStrip extends LinearLayout {
        private Paint mIndicatorPaint = new Paint();
        private int mIndicatorHeight;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so drawing is turned on for the underline.
            setWillNotDraw(false);
            setOrientation(LinearLayout.HORIZONTAL);
            mIndicatorPaint.setColor(SELECTED_COLOR);
            // Underline thickness, 2 dp in pixels.
            mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    getResources().getDisplayMetrics());
        }

        void onPageScrolled(int position, float positionOffset) {
            // During a swipe position is the page on the left and the offset the fraction toward
            // the next one, from 0 up to below 1.
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        void onPageSelected(int position) {
            for (int i = 0; i < getChildCount(); i++) {
                ((TextView) getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
            }
            mSelectedPosition = position;
            // Offset reset so the underline sits fully under the selected tab.
            mSelectionOffset = 0;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View selectedTab = getChildAt(mSelectedPosition);
            // Nothing is drawn before tabs exist or when the position is past the last tab.
            if (selectedTab == null) {
                return;
            }
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            View nextTab = getChildAt(mSelectedPosition + 1);
            if (mSelectionOffset > 0f && nextTab != null) {
                // 滑动过程中下划线跟着移动
                left = (int) (mSelectionOffset * nextTab.getLeft() + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight() + (1.0f - mSelectionOffset) * right);
            }
            int height = getHeight();
            // The bar runs along the bottom of the strip, mIndicatorHeight tall.
            canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
        }
    }
}
