/*
 * Shape drawable filled with its paint and outlined with a black border of the given width.
 * WIDTH is the border of a selected element.
 */
package fr.elvilor.android.calendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class CustomBorderDrawable extends ShapeDrawable {

    public static final int WIDTH = 4;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomBorderDrawable(Shape shape, int strokeWidth) {
        super(shape);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        shape.draw(canvas, paint);
        if (borderPaint.getStrokeWidth() > 0) {
            shape.draw(canvas, borderPaint);
        }
    }
}
