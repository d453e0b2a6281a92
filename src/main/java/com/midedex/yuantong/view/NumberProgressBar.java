/*
 * Draws a horizontal progress bar with its percentage inside it. setProgress clamps the value and
 * invalidates the view. onMeasure makes the view as tall as the larger of the text and the bar,
 * plus padding. onDraw lays out, left to right, the reached bar, the text with a gap on each side,
 * and the unreached bar.
 */
package com.midedex.yuantong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A horizontal progress bar with its percentage drawn in the bar: the reached part on the left,
 * then the text "n%", then the unreached part. Progress runs from 0 to 100.
 */
public class NumberProgressBar extends View {

    private static final int REACHED_COLOR = Color.parseColor("#33B294");
    private static final int UNREACHED_COLOR = Color.parseColor("#CCCCCC");

    private int progress = 0;
    /**
     * Fixed at 100; it is the clamp bound in setProgress and the divisor in onDraw.
     */
    private int max = 100;

    private Paint reachedPaint;
    private Paint unreachedPaint;
    private Paint textPaint;
    private float barHeight;
    private float textOffset;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barHeight = dp(2);
        textOffset = dp(4);

        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setColor(REACHED_COLOR);
        unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unreachedPaint.setColor(UNREACHED_COLOR);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(REACHED_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whichever is larger, the font's ascent-to-descent span or the text size.
        int textHeight = (int) Math.max(textPaint.descent() - textPaint.ascent(), textPaint.getTextSize());
        int height = Math.max(textHeight, (int) barHeight) + getPaddingTop() + getPaddingBottom();
        // Width follows the parent's spec; resolveSize keeps the wanted height unless the spec is
        // exact or smaller.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The width left for both bars after the text and its two gaps. For example, width 300, no
        // padding, text 40 and gaps 8 give 244. At 50% the reached bar ends at 122, the text
        // starts at 130 and the unreached bar runs from 178 to 300.
        float usable = right - left - textWidth - textOffset * 2;

        float reachedEnd = left + usable * progress / max;
        if (reachedEnd > left) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }

        // At 0 there is no reached bar, so the text starts at the left edge with no leading gap.
        float textStart = progress == 0 ? left : reachedEnd + textOffset;
        // ascent is negative, so this puts the middle of the glyphs on centerY.
        float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, textStart, baseline, textPaint);

        float unreachedStart = textStart + textWidth + textOffset;
        // At 100, unreachedStart works out to exactly right, so no unreached bar is drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }
}
