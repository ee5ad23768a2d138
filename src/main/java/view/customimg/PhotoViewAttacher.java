/*
 * Adds zoom and pan gestures to an ImageView by switching it to matrix scaling and taking over its
 * touches. The matrix shown is built from two parts: mBaseMatrix fits the drawable centered in the
 * view, and mSuppMatrix holds the pinch, drag and double-tap changes on top of it. Each gesture
 * edits mSuppMatrix and then calls checkAndDisplayMatrix, which shifts it so the picture stays
 * centered or edge to edge, combines both into mDrawMatrix and applies it. A change in view size
 * rebuilds the base matrix; update must be called after the drawable changes.
 */
package view.customimg;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上看大图的手势：双指缩放、放大后拖动、双击放大/还原，
 * 单击图片回调OnPhotoTapListener(点击位置占图片宽高的比例)，图片位置变化回调OnMatrixChangedListener
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Zoom is capped at three times the fitted size; the lower bound is 1, the fitted size itself.
     */
    private static final float MAX_SCALE = 3.0f;
    /**
     * Double-tapping at fitted size zooms to twice that size around the tapped point.
     */
    private static final float DOUBLE_TAP_SCALE = 2.0f;

    private ImageView mImageView;
    // 图片居中显示的矩阵
    private Matrix mBaseMatrix = new Matrix();
    // 手势缩放、拖动的矩阵
    private Matrix mSuppMatrix = new Matrix();
    /**
     * Product of base then supplementary matrix, rebuilt by each getDisplayRect call; this
     * instance is the one passed to setImageMatrix.
     */
    private Matrix mDrawMatrix = new Matrix();
    /**
     * Reused buffer for reading mSuppMatrix values, so getScale allocates nothing per touch event.
     */
    private final float[] mMatrixValues = new float[9];

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OnPhotoTapListener mPhotoTapListener;
    private OnMatrixChangedListener mMatrixChangeListener;

    public interface OnPhotoTapListener {
        /**
         * @param x 点击位置在图片宽度上的比例 0~1
         * @param y 点击位置在图片高度上的比例 0~1
         */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnMatrixChangedListener {
        /**
         * @param rect 图片当前显示的区域
         */
        void onMatrixChanged(RectF rect);
    }

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // With MATRIX scale type the view draws using the image matrix set here instead of fitting
        // the picture itself.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);

        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // 缩放范围 1 ~ MAX_SCALE
                        if (scale * factor > MAX_SCALE) {
                            // The factor is clamped so the product stays in range: at scale 2.5 a
                            // factor of 1.5 would give 3.75, so it becomes 3 / 2.5 = 1.2; at scale
                            // 1.2 a factor of 0.5 becomes 1 / 1.2.
                            factor = MAX_SCALE / scale;
                        } else if (scale * factor < 1.0f) {
                            factor = 1.0f / scale;
                        }
                        // Scaling around the pinch focus keeps the point between the fingers in
                        // place on screen.
                        mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        checkAndDisplayMatrix();
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // At fitted size a drag moves nothing but is still reported as handled.
                        // distanceX is the previous position minus the current one, so it is
                        // negated to move the picture with the finger.
                        if (getScale() > 1.0f) {
                            mSuppMatrix.postTranslate(-distanceX, -distanceY);
                            checkAndDisplayMatrix();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Toggles: any zoom above 1 resets to fitted size, otherwise the picture
                        // zooms to DOUBLE_TAP_SCALE around the tap.
                        if (getScale() > 1.0f) {
                            mSuppMatrix.reset();
                        } else {
                            mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                        }
                        checkAndDisplayMatrix();
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        // Taps outside the shown picture are ignored; inside, the point is given
                        // as a fraction of the shown size, e.g. a tap 150 px right of the left
                        // edge of a 600 px wide picture gives x = 0.25.
                        if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                        }
                        return true;
                    }
                });
        // If the view has no size yet, the base matrix stays identity until onLayoutChange
        // rebuilds it.
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixChangeListener = listener;
    }

    /**
     * 图片换了以后调用，还原为居中显示
     */
    public void update() {
        // Zoom is cleared before the base is rebuilt, so a new picture starts at fitted size and
        // centered.
        mSuppMatrix.reset();
        updateBaseMatrix();
        checkAndDisplayMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the touch is not consumed, so other handlers can take it.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        // 放大后拖动时不让外层(ViewPager)抢走事件
        if (v.getParent() != null) {
            // Set again on every event, so once zoom is back to 1 the parent may take swipes
            // again.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.0f);
        }
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this listener.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height rebuilds the base; a plain move keeps the matrices, and
        // the user's zoom is kept either way.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix();
            checkAndDisplayMatrix();
        }
    }

    /**
     * Reads only the x scale of the supplementary matrix, i.e. the zoom relative to fitted size,
     * where 1 means fitted; both axes are scaled by the same factor in every gesture here.
     */
    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    // 按图片和控件大小算出居中完整显示(fitCenter)的矩阵
    private void updateBaseMatrix() {
        Drawable d = mImageView.getDrawable();
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        mBaseMatrix.reset();
        // With no drawable, a zero-sized view or a drawable without intrinsic size, the base stays
        // identity.
        if (d == null || viewWidth == 0 || viewHeight == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER scales evenly to fit inside and centers: a 1000×500 picture in a 500×800 view
        // scales by 0.5 to 500×250 and is moved down (800 - 250) / 2 = 275 px.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The drawable's own bounds are mapped through base then supplementary matrix, giving
        // where the picture sits in view coordinates.
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    // 图片比控件小时居中，比控件大时不留空边
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = mImageView.getWidth();
        int viewHeight = mImageView.getHeight();
        float dx = 0;
        float dy = 0;
        // Example: a 400 px wide picture with left 30 in a 500 px view gets dx = 50 - 30 = 20,
        // centering it; a 900 px wide picture with left 40 gets dx = -40, closing the gap at the
        // left.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);
        // Computed again after the shift, which also rebuilds mDrawMatrix with the shift included
        // before it is applied and reported.
        rect = getDisplayRect();
        mImageView.setImageMatrix(mDrawMatrix);
        if (mMatrixChangeListener != null) {
            mMatrixChangeListener.onMatrixChanged(rect);
        }
    }
}
