/*
 * A Drawable that paints one string centred in its bounds, resizing the text at each draw so its
 * height follows the bounds.
 */
package drawing;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A numbered image: the text drawn in the middle of its bounds, as large as the bounds allow.
 */
public final class Label extends Drawable {

    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Label(String text, int color) {
        this.text = text;
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Only the height counts: bounds 50 px high give 40 px text, whatever the width.
        paint.setTextSize(bounds.height() * 0.8f);
        // Ascent is negative, so this moves the baseline below the centre. With ascent -30 and
        // descent 10 it lies 10 px under centreY, which centres the glyphs.
        float baseline = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2.0f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
