/*
 * Draws one dot per adapter page and fills the dot of mCurrentPage with the selected paint.
 * setViewPager registers this view as the pager's page-change listener, copies the current page
 * and triggers a new measure, since the dot count sets the width. Until a pager with an adapter is
 * set, the count is 0 and nothing is drawn.
 */
package view.customimg.AutoScrollViewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * ViewPager的圆点指示器：每页一个圆点，当前页的圆点为深色
 */
public class CirclePageIndicatorB extends View implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private int mCurrentPage;
    private float mRadius;
    private float mSpacing;
    private Paint mPaintDefault = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicatorB(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3dp in pixels, and the gaps between dots are three radii.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        mSpacing = mRadius * 3;
        mPaintDefault.setColor(0xFFDDDDDD);
        mPaintSelected.setColor(0xFF333333);
    }

    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // setOnPageChangeListener holds one listener, so this replaces any set earlier and is
        // replaced by any set later.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Example: 4 dots at a 6px radius give 4*12 + 3*18 + 1 = 103px plus padding; the +1
        // offsets the truncating int cast.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * mRadius * 2 + Math.max(count - 1, 0) * mSpacing + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + mRadius * 2 + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // 圆点整体居中
        float dotsWidth = count * mRadius * 2 + (count - 1) * mSpacing;
        // Centers the row of dots within the padded width.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - dotsWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + mRadius + i * (mRadius * 2 + mSpacing);
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintSelected : mPaintDefault);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        // Only a redraw is needed, because the count and size are unchanged.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
