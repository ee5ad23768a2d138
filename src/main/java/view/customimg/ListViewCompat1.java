/*
 * Adds nothing to ListViewCompat; its rows get the same touch forwarding for sliding.
 */
package view.customimg;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 我的招聘列表：行也是SlideView，左滑删除同 {@link ListViewCompat}
 */
public class ListViewCompat1 extends ListViewCompat {

    public ListViewCompat1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
