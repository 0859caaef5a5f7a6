/*
 * Draws a thin full circle with a thicker arc on top that shows a progress value from 0 to 100,
 * starting at the top and running clockwise. In init, stroke widths, colours and the starting
 * progress are read from the CircleProgressView styleable attributes, and init also builds the two
 * paints that onDraw and the setters share. onMeasure forces a square, and onDraw sizes the circle
 * and arc from the width and padding. Each setter updates its field or paint and calls invalidate
 * to redraw.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixnevel.chateaudeversaille.activity.R;

/**
 * Circle progress
 */
public class CircleProgressView extends View {

    // ---------------------------------------------
    // Attributes
    // ---------------------------------------------

    private static final int MAX_ANGLE = 360;
    /**
     * MAX_ANGLE divided by MAX_PROGRESS gives 3.6 degrees per progress point.
     */
    private static final float MAX_PROGRESS = 100f;
    private static final int DEFAULT_STROKE_COLOR = R.color.white;
    private static final int DEFAULT_STROKE_PROGRESS_COLOR = R.color.white;
    /**
     * These defaults are passed straight to getDimension, so they are in pixels.
     */
    private static final float DEFAULT_STROKE_WIDTH_SIZE = 1f;
    private static final float DEFAULT_STROKE_PROGRESS_WIDTH_SIZE = 4f;
    private static final int DEFAULT_STROKE_PROGRESS = 0;

    private Paint mStrokePaint;
    private Paint mStrokeProgressPaint;

    private int mStrokeColor;
    private int mStrokeProgressColor;

    private float mStrokeWidth;
    private float mStrokeProgressWidth;

    /**
     * Kept as a float but only ever set from integers: the progress attribute, setProgress, or the
     * reset to 0.
     */
    private float mProgress;

    // ---------------------------------------------
    // Initialization
    // ---------------------------------------------

    public CircleProgressView(Context context) {
        super(context);
        // In layout preview init is skipped, so no attributes are read and neither paint is
        // created.
        if (!isInEditMode()) {
            init(context, null);
        }
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attrs) {

        // With no attributes, as from the one-argument constructor, the widths, colours and
        // progress keep their Java defaults of 0, and the paints below are built from those zeros.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
            mStrokeWidth = a.getDimension(R.styleable.CircleProgressView_cpv_strokeWidth, DEFAULT_STROKE_WIDTH_SIZE);
            mStrokeProgressWidth = a.getDimension(R.styleable.CircleProgressView_cpv_progressStrokeWidth, DEFAULT_STROKE_PROGRESS_WIDTH_SIZE);
            mStrokeColor = a.getColor(R.styleable.CircleProgressView_cpv_color, ContextCompat.getColor(context, DEFAULT_STROKE_COLOR));
            mStrokeProgressColor = a.getColor(R.styleable.CircleProgressView_cpv_progressColor, ContextCompat.getColor(context, DEFAULT_STROKE_PROGRESS_COLOR));
            mProgress = a.getInteger(R.styleable.CircleProgressView_cpv_progress, DEFAULT_STROKE_PROGRESS);
            // The TypedArray is recycled only after every value has been read from it.
            a.recycle();
        }

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        mStrokePaint.setColor(mStrokeColor);

        mStrokeProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokeProgressPaint.setStyle(Paint.Style.STROKE);
        mStrokeProgressPaint.setStrokeWidth(mStrokeProgressWidth);
        mStrokeProgressPaint.setColor(mStrokeProgressColor);
    }

    // ---------------------------------------------
    // Drawing
    // ---------------------------------------------

    private void drawProgress(Canvas canvas, RectF oval) {
        // For example, progress 25 gives a sweep of 90 degrees. A start angle of -90 puts the
        // start of the arc at twelve o'clock.
        float sweepAngle = (MAX_ANGLE / MAX_PROGRESS) * mProgress;
        canvas.drawArc(oval, -90, sweepAngle, false, mStrokeProgressPaint);

        //Reset when progress is max
        if (mProgress == MAX_PROGRESS) {
            // Only an exact 100 resets the field. The full ring is drawn once, and the next redraw
            // shows no arc unless setProgress is called again.
            mProgress = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int canvasWidth = getWidth();
        // A width of 0, before layout, skips all drawing.
        if (canvasWidth != 0) {
            // Example: width 100 with 10px padding each side and stroke 1 gives circleWidth 80,
            // centre 50 and radius 39.5.
            int circleWidth = canvasWidth - getPaddingLeft() - getPaddingRight();
            // The arc's square is inset by the base stroke width on each side. With the same
            // numbers as above, it measures 100 - 2 - 20 = 78.
            int squareLength = (int) (canvasWidth - (mStrokeWidth * 2) - getPaddingLeft() - getPaddingRight());

            // The circle is centred on both axes from its width
            int cX = getPaddingLeft() + circleWidth / 2;
            int cY = getPaddingTop() + circleWidth / 2;

            canvas.drawCircle(cX, cY, (circleWidth - mStrokeWidth) / 2, mStrokePaint);

            // Saving and restoring the canvas keeps the translation below from moving any later
            // drawing on it.
            canvas.save();

            RectF oval = new RectF(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + squareLength, getPaddingTop() + squareLength);
            // Shifting by the stroke width puts the oval at 11 to 89 in that example, which is
            // centred on 50 like the base circle.
            canvas.translate(mStrokeWidth, mStrokeWidth);

            drawProgress(canvas, oval);

            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure the width and height
        int widthSizeSpecification = MeasureSpec.getSize(widthMeasureSpec);
        int heightSizeSpecification = MeasureSpec.getSize(heightMeasureSpec);

        // If either axis reports a size of 0, the given specs are passed through unchanged.
        if (widthSizeSpecification != 0 && heightSizeSpecification != 0) {
            // Finding the smallest axis
            int newSize = Math.min(widthSizeSpecification, heightSizeSpecification);

            // Fixing Aspect Ratio
            int newMeasureSpec = MeasureSpec.makeMeasureSpec(newSize, MeasureSpec.EXACTLY);

            // For example, 300 by 200 available becomes exactly 200 by 200.
            super.onMeasure(newMeasureSpec, newMeasureSpec);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // ---------------------------------------------
    // Setters and getters
    // ---------------------------------------------

    public void setProgress(int progress) {
        // Values above 100 throw. Anything else, negatives included, is stored as given and
        // redrawn.
        if (progress > 100) {
            throw new IllegalArgumentException("progress must be between 0 and 100");
        } else {
            mProgress = progress;
            invalidate();
        }
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
        mStrokePaint.setColor(mStrokeColor);
        invalidate();
    }

    public void setStrokeProgressColor(int strokeProgressColor) {
        mStrokeProgressColor = strokeProgressColor;
        mStrokeProgressPaint.setColor(mStrokeProgressColor);
        invalidate();
    }

    public void setStrokeProgressWidth(float strokeProgressWidth) {
        mStrokeProgressWidth = strokeProgressWidth;
        mStrokeProgressPaint.setStrokeWidth(mStrokeProgressWidth);
        invalidate();
    }

    /**
     * The base stroke width also sets the arc's inset and size in onDraw, so changing it moves the
     * progress arc too.
     */
    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        invalidate();
    }
}
