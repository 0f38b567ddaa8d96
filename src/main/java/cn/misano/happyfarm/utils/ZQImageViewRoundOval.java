/*
 * Clips the normal ImageView drawing to a path rebuilt in each onDraw from the current width and
 * height, so a size change needs no extra handling. setType switches the shape and invalidates the
 * view so the next draw uses the new shape.
 */
package cn.misano.happyfarm.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角或椭圆的图片：setType(TYPE_ROUND) 为圆角，其它为椭圆
 */
public class ZQImageViewRoundOval extends ImageView {

    public static final int TYPE_ROUND = 1;
    private int type = TYPE_ROUND;
    private final Path path = new Path();

    public ZQImageViewRoundOval(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        path.reset();
        if (type == TYPE_ROUND) {
            // The corner radius is 8dp converted to pixels; on a screen with density 3 it is 24px.
            float radius = 8 * getResources().getDisplayMetrics().density;
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        } else {
            path.addOval(rect, Path.Direction.CW);
        }
        // save and restore bracket the clip, so it does not affect later drawing on the same
        // canvas.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
