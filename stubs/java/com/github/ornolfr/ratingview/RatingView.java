// Small stand-in for the ornolfr RatingView library (package com.github.ornolfr.ratingview), which is
// not served by any registry here. Only the members the app calls, written from its callers.
package com.github.ornolfr.ratingview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyterix.android.R;

/**
 * Five stars drawn as solid polygons, filled up to the rating. Touch sets a whole-star rating
 * unless the view is an indicator (app:is_indicator="true"), which then acts as a plain view.
 */
public class RatingView extends View {

    private static final int STARS = 5;
    private static final int FILLED_COLOR = 0xFFFFB300;
    private static final int EMPTY_COLOR = 0xFFBDBDBD;

    public interface OnRatingChangedListener {
        void onRatingChange(float oldRating, float newRating);
    }

    private float rating;
    private boolean isIndicator;
    private OnRatingChangedListener listener;
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float gap;

    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only is_indicator is read here. The library also takes the rating, the star count and
        // the star drawables from XML; this stub ignores all of these and always draws five
        // polygon stars in fixed colours.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingView, defStyleAttr, 0);
        isIndicator = a.getBoolean(R.styleable.RatingView_is_indicator, false);
        a.recycle();
        filledPaint.setColor(FILLED_COLOR);
        emptyPaint.setColor(EMPTY_COLOR);
        gap = 4 * getResources().getDisplayMetrics().density;
    }

    /**
     * Like the library, this also tells the listener.
     */
    public void setRating(float rating) {
        float old = this.rating;
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
        if (listener != null) {
            listener.onRatingChange(old, this.rating);
        }
    }

    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float defaultSize = 24 * getResources().getDisplayMetrics().density;
        int height = resolveSize((int) defaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        float starSize = height - getPaddingTop() - getPaddingBottom();
        int width = resolveSize((int) (STARS * starSize + (STARS - 1) * gap) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float starSize() {
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (STARS - 1) * gap) / STARS;
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(byWidth, byHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            buildStar(left, top, size);
            canvas.drawPath(star, emptyPaint);
            // A fraction of a star is drawn by clipping the filled star.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(star, filledPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2, cy = top + size / 2;
        float outer = size / 2, inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (p == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isIndicator) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float size = starSize();
            float x = event.getX() - getPaddingLeft();
            // The star under the finger and all before it are filled.
            int touched = (int) Math.ceil(x / (size + gap));
            float newRating = Math.max(1, Math.min(STARS, touched));
            if (newRating != rating) {
                setRating(newRating);
            }
        }
        return true;
    }
}
