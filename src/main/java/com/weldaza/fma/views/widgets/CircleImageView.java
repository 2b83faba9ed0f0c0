/*
 * Draws a Volley NetworkImageView inside a circle. It paints a filled disc at the inner radius,
 * draws the image clipped to the same circle, then strokes a ring on top. Both paints start
 * transparent, so only the clipped image shows until the colour setters are called. Each setter
 * resolves a colour resource and invalidates the view.
 */
package com.weldaza.fma.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image cut to a circle, on a filled disc and inside a ring.
 */
public class CircleImageView extends NetworkImageView {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final float borderWidth;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This converts 2dp to pixels as a float, for example 4px at a density of 2.0.
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        fillPaint.setColor(Color.TRANSPARENT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.TRANSPARENT);
    }

    public void setFillColorResource(@ColorRes int colorRes) {
        fillPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setBorderColorResource(@ColorRes int colorRes) {
        borderPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the smaller side. With a 100x80 view and a 4px border, the radius is 40
        // and the inner radius is 36.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float inner = radius - borderWidth;

        canvas.drawCircle(cx, cy, inner, fillPaint);
        // Saving and restoring limits the clip to the image, so the ring drawn afterwards can
        // reach past the inner circle.
        int saved = canvas.save();
        clip.reset();
        clip.addCircle(cx, cy, inner, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
        // A stroke is centred on its path, so a ring at radius 38 with a width of 4 covers 36 to
        // 40, from the inner edge to the view's edge.
        canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
    }
}
