/*
 * Drives paging with a self-reposting Handler message: each delivery advances one page and
 * schedules the next after interval ms. At most one message is pending, because every send first
 * removes the old one. Touch down cancels it, touch up or cancel reschedules it, and detaching
 * from the window cancels it.
 */
package view.customimg.AutoScrollViewPager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的ViewPager：startAutoScroll()后每隔interval毫秒翻到下一页，到最后一页回到第一页；
 * 手指按住时暂停，松开后继续
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int SCROLL_WHAT = 0;

    private long interval = 1500;
    private boolean isAutoScroll = false;
    private boolean isStopByTouch = false;
    private Handler handler;

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The no-arg Handler binds to the Looper of the thread that builds the view, normally the
        // main thread, so scrolling runs on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SCROLL_WHAT) {
                    scrollOnce();
                    sendScrollMessage(interval);
                }
            }
        };
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage(interval);
    }

    /**
     * 翻页间隔，毫秒
     */
    public void setInterval(long interval) {
        // Takes effect for the next scheduled message; a message already pending keeps its old
        // delay.
        this.interval = interval;
    }

    private void sendScrollMessage(long delayTimeInMills) {
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or a single page nothing moves, but handleMessage still reposts, so the
        // loop keeps ticking.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int nextItem = getCurrentItem() + 1;
        if (nextItem >= adapter.getCount()) {
            setCurrentItem(0, true);
        } else {
            setCurrentItem(nextItem, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // ACTION_MASK drops the pointer-index bits, so multi-touch actions compare correctly.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            // 按下时暂停轮播
            isStopByTouch = true;
            handler.removeMessages(SCROLL_WHAT);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
            isStopByTouch = false;
            sendScrollMessage(interval);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // 页面销毁后不再翻页
        handler.removeMessages(SCROLL_WHAT);
        super.onDetachedFromWindow();
    }
}
