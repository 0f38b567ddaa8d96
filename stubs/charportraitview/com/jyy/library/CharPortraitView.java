/*
 * Stand-in for the CharPortraitView library view (not served by any registry here): a round
 * portrait of a name, drawn as a coloured circle with the name's first character (setHead(true))
 * or the whole name in it.
 */
package com.jyy.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CharPortraitView extends View {

    private static final int[] COLORS = {0xFF43A047, 0xFF1E88E5, 0xFFFB8C00, 0xFF8E24AA, 0xFFE53935};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String content = "";
    private boolean head;

    public CharPortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharPortraitView setContent(String content) {
        this.content = content == null ? "" : content;
        invalidate();
        return this;
    }

    public CharPortraitView setHead(boolean head) {
        this.head = head;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (content.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setColor(COLORS[Math.abs(content.hashCode() % COLORS.length)]);
        canvas.drawCircle(cx, cy, radius, paint);
        String text = head ? content.substring(0, 1) : content;
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(head ? radius : radius * 2 / Math.max(text.length(), 1));
        canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
