/*
 * ImageView that, after drawing its image, paints a red rounded badge with centred white text in
 * its top-right corner, sized from the width of the text. setText stores the text and requests a
 * redraw. Null or empty text draws nothing extra.
 */
package com.lorvotia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 右上角带数量角标的图片（红底白字），setText 为空时不显示角标
 */
public class HintImageView extends ImageView {

    private String text;
    private Paint bgPaint;
    private Paint textPaint;
    private RectF rect = new RectF();

    public HintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.RED);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // The 10dp text size is scaled by density, so the badge text has the same physical size on
        // every screen.
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置角标文字，如 "5"、"99+"；null 或空串隐藏角标
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float height = 16 * density;
        // The badge is 16dp tall and at least as wide as it is tall, so short text gives a circle.
        // At density 2 the height is 32px; text 12px wide gives 12 + 16 = 28, so the width stays
        // 32.
        float width = Math.max(height, textPaint.measureText(text) + 8 * density);
        rect.set(getWidth() - width, 0, getWidth(), height);
        // A corner radius of half the height turns both ends into semicircles.
        canvas.drawRoundRect(rect, height / 2, height / 2, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moving the baseline by half of ascent plus descent centres the glyphs vertically in the
        // rect.
        float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, rect.centerX(), baseline, textPaint);
    }
}
