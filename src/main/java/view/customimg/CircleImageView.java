/*
 * Declares only a constructor, so it behaves exactly like BaseImageView under another name.
 */
package view.customimg;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像，圆形裁剪的绘制在BaseImageView里
 */
public class CircleImageView extends BaseImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
