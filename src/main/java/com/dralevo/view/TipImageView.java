/*
 * ImageView that paints a badge in its top-right corner after the image itself is drawn. A
 * positive badgeCount draws a number badge; otherwise showDot draws a plain dot. Both setters
 * store the value and request a redraw. Sizes come from the 12sp text size and the 2dp padding set
 * up during construction.
 */
package com.dralevo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dralevo.squaredance.util.ViewUtils;

public class TipImageView extends ImageView {

    int badgeCount = 0;
    int badgePadding;
    int badgeRadius;
    private final int badgeColor = 0xFFFF0000;

    boolean showDot = false;
    Paint paint;

    public TipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }


    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(ViewUtils.spToPx(context, 12.0F));
        badgePadding = ViewUtils.dpToPx(context, 2.0F);
        // The dot radius is twice the padding, so a 2dp padding gives a 4dp radius.
        badgeRadius = 2 * badgePadding;
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        postInvalidate();
    }

    public void setShowDot(boolean isShow) {
        showDot = isShow;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A count of zero or below counts as no number, so the dot is drawn only when the count is
        // not positive.
        if (badgeCount > 0 || showDot) {
            RectF badgeRect;
            if (badgeCount > 0) {
                // A single digit gets a circle whose diameter is the font's full bottom-to-top
                // height, inset by the padding from the top and right edges.
                if (badgeCount < 10) {
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    float textHeightHalf = (fm.bottom - fm.top) / 2;


                    badgeRect = new RectF();
                    badgeRect.left = getWidth() - badgePadding - 2 * textHeightHalf;
                    badgeRect.top = badgePadding;
                    badgeRect.right = getWidth() - badgePadding;
                    badgeRect.bottom = badgePadding + 2 * textHeightHalf;


                    //一个圆
                    paint.setColor(badgeColor);
                    canvas.drawCircle(badgeRect.centerX(), badgeRect.centerY(), (fm.bottom - fm.top) / 2, paint);

                    paint.setColor(0xFFFFFFFF);
                    paint.setTextAlign(Paint.Align.CENTER);
                    // Subtracting half of ascent plus descent shifts the baseline so that the
                    // glyphs sit vertically centred on the badge centre.
                    canvas.drawText(String.valueOf(badgeCount), badgeRect.centerX(), badgeRect.centerY() - (fm.ascent + fm.descent) / 2, paint);
                } else {
                    String countText;
                    if (badgeCount > 99) {
                        countText = "99+";
                    } else {
                        countText = String.valueOf(badgeCount);
                    }

                    // The width is always measured for the capped three-character text, so
                    // two-digit counts get the same badge width.
                    float textWidth = paint.measureText("99+");
                    Paint.FontMetrics fm = paint.getFontMetrics();

                    badgeRect = new RectF();
                    badgeRect.left = getWidth() - textWidth - 2 * badgePadding;
                    badgeRect.top = badgePadding;
                    badgeRect.right = getWidth() - badgePadding;
                    // The pill is one padding taller than the text height and one padding wider
                    // than textWidth. Corner radii of half the height round off both ends.
                    badgeRect.bottom = badgeRect.top + (fm.bottom - fm.top) + badgePadding;
                    //RoundRect
                    paint.setColor(badgeColor);
                    canvas.drawRoundRect(badgeRect, badgeRect.height() / 2, badgeRect.height() / 2, paint);

                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawText(countText, badgeRect.centerX(), badgeRect.centerY() - (fm.ascent + fm.descent) / 2, paint);
                }
            } else {
                paint.setColor(badgeColor);
                // The centre sits one padding plus one radius in from the top and right edges, so
                // the dot keeps a padding-wide gap from both.
                canvas.drawCircle(getWidth() - (badgePadding + badgeRadius), badgePadding + badgeRadius, badgeRadius, paint);
            }
        }
    }
}
