/*
 * A horizontal row whose content fills the left and whose R.id.holder area sits past the right
 * edge; scrolling the row left by up to the holder's width reveals it. The row reads no touches
 * itself: a list passes each event to onRequireTouchEvent, which drags the scroll on mostly
 * sideways moves and, on lift or cancel, animates to fully open or closed. The animation is a
 * Scroller stepped by mScrollRunnable on each animation frame. Listeners hear when a touch starts
 * and whether the row ends open or closed.
 */
package view.customimg;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.norvalia.mashang.R;

/**
 * 可左滑删除的列表条目：左边是内容(setContentView)，右边是删除区域R.id.holder，
 * 向左滑动露出删除区域。触摸事件由ListViewCompat/ListViewCompat1转给onRequireTouchEvent。
 */
public class SlideView extends LinearLayout {

    private FrameLayout mViewContent;
    private ViewGroup mHolder;
    private Scroller mScroller;
    private OnSlideListener mOnSlideListener;

    /**
     * Taken from the holder's declared layout width, not a measured one; it is the farthest the
     * row may scroll.
     */
    private int mHolderWidth;
    /**
     * Coordinates of the previous event, updated after every event, so moves are measured step by
     * step.
     */
    private int mLastX = 0;
    private int mLastY = 0;
    // 本次手势是否横向拖动过
    private boolean mDragged = false;
    // 横向滑动距离要大于纵向的TAN倍才算滑动
    private static final int TAN = 2;

    public interface OnSlideListener {
        public static final int SLIDE_STATUS_OFF = 0;
        public static final int SLIDE_STATUS_START_SCROLL = 1;
        public static final int SLIDE_STATUS_ON = 2;

        /**
         * @param view   当前的SlideView
         * @param status 0 关闭, 1 开始滑动, 2 滑开
         */
        public void onSlide(View view, int status);
    }

    public SlideView(Context context) {
        super(context);
        mScroller = new Scroller(context);
        setOrientation(LinearLayout.HORIZONTAL);
        View.inflate(context, R.layout.slide_view_merge, this);
        mViewContent = (FrameLayout) findViewById(R.id.slide_content);
        mHolder = (ViewGroup) findViewById(R.id.holder);
        mHolderWidth = mHolder.getLayoutParams().width;
    }

    public void setContentView(View view) {
        mViewContent.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * 收起删除区域
     */
    public void shrink() {
        // Only animates when the row is scrolled; listeners are not told.
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture stops any running open or close animation where it is, so the drag
                // goes on from the current scroll.
                mDragged = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances since the previous event, not since the down.
                int deltaX = x - mLastX;
                int deltaY = y - mLastY;
                if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
                    break;
                }
                if (deltaX != 0) {
                    mDragged = true;
                    // A finger moving left gives a negative deltaX and so a larger scroll; the
                    // result is held between 0 and mHolderWidth, e.g. width 160, scroll 150,
                    // deltaX -20 clamps to 160.
                    int newScrollX = scrollX - deltaX;
                    if (newScrollX < 0) {
                        newScrollX = 0;
                    } else if (newScrollX > mHolderWidth) {
                        newScrollX = mHolderWidth;
                    }
                    scrollTo(newScrollX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int newScrollX = 0;
                // 拖过删除区域的3/4就滑开，没有拖动只是点了一下则收起
                if (mDragged && scrollX - mHolderWidth * 0.75 > 0) {
                    newScrollX = mHolderWidth;
                }
                smoothScrollTo(newScrollX);
                if (mOnSlideListener != null) {
                    // The status is reported from the target, before the animation finishes.
                    mOnSlideListener.onSlide(this, newScrollX == 0 ? OnSlideListener.SLIDE_STATUS_OFF
                            : OnSlideListener.SLIDE_STATUS_ON);
                }
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        // The duration is 3 ms per pixel to travel: closing from 160 takes 480 ms.
        mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        // Any pending frame is removed first, so only one runnable chain drives the scroll.
        removeCallbacks(mScrollRunnable);
        postOnAnimation(mScrollRunnable);
    }

    // 每一帧按Scroller的进度滚动，直到滚完
    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset returns false once the scroll is done, which ends the chain.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };
}
