/*
 * Draws the drawable as a circle filling the shorter side of the padded area. It uses a
 * BitmapShader on a paint, so only pixels inside drawCircle show. The shader is scaled to cover
 * the circle and centered on it, and it is rebuilt only when the drawable object or the content
 * size changes. super.onDraw is not called, so ImageView's own scaleType drawing does not happen.
 */
package view.customimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像用的ImageView：把图片居中裁剪后画成圆形
 */
public class BaseImageView extends ImageView {

    private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix mShaderMatrix = new Matrix();
    // 当前shader对应的图片和尺寸，图片或尺寸变了才重新生成
    private Drawable mShaderDrawable;
    private int mShaderWidth;
    private int mShaderHeight;

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        if (drawable != mShaderDrawable || width != mShaderWidth || height != mShaderHeight) {
            Bitmap bitmap = getBitmap(drawable, width, height);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // 居中裁剪：短边铺满圆的直径
            float scale = Math.max(radius * 2 / bitmap.getWidth(), radius * 2 / bitmap.getHeight());
            mShaderMatrix.setScale(scale, scale);
            // Shifts the scaled bitmap so its center lands on the circle's center.
            mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(mShaderMatrix);
            mBitmapPaint.setShader(shader);
            mShaderDrawable = drawable;
            mShaderWidth = width;
            mShaderHeight = height;
        }
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);
    }

    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, which report -1 or 0, are rendered at the view's
        // content size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
