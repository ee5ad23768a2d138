/*
 * Hands each touch on the list to the SlideView row the finger went down on, so that row can slide
 * while the list keeps its own scrolling and item clicks. The row is chosen on ACTION_DOWN and
 * kept in mFocusedItemView until the next down. On ACTION_UP over a row that is still scrolled,
 * the list gets a cancel instead of the up, so lifting after a slide isn't taken as an item click.
 */
package view.customimg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 行是SlideView的列表(我的好友)：把触摸事件转给按下的那一行的SlideView，实现左滑删除
 */
public class ListViewCompat extends ListView {

    /**
     * Null when the down landed outside any row or on a row that isn't a SlideView; then events
     * reach only the list.
     */
    private SlideView mFocusedItemView;

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION) {
                    // getChildAt counts from the first visible row, so the adapter position is
                    // shifted: position 12 with first visible 10 is child 2.
                    View row = getChildAt(position - getFirstVisiblePosition());
                    mFocusedItemView = row instanceof SlideView ? (SlideView) row : null;
                } else {
                    mFocusedItemView = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mFocusedItemView != null && mFocusedItemView.getScrollX() != 0) {
                    // 这一行被滑动过，抬起时不当作条目点击
                    mFocusedItemView.onRequireTouchEvent(event);
                    // The copy keeps the coordinates but becomes ACTION_CANCEL, so the list drops
                    // its pressed state without firing a click; it is recycled because obtain took
                    // it from the event pool.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        if (mFocusedItemView != null) {
            mFocusedItemView.onRequireTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
