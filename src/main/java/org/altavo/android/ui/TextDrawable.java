package org.altavo.android.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Draws one line of text with the host TextView's paint. It is meant to sit as a compound drawable
 * beside that view's text.
 */
public class TextDrawable extends Drawable {
   private final String text;
   private final Paint paint;
   private final float baseline;

   public TextDrawable(String text, TextView hostView) {
      this.text = text;
      // Uses the host's Paint instance, so the settings below and setAlpha/setColorFilter change
      // that same object.
      paint = hostView.getPaint();
      Rect drawableRect = new Rect();
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      // With the empty Rect this reduces to -(top + bottom) / 2, which centres the text's extent
      // on y = 0. For example, top -20 and bottom 5 give 7.5.
      baseline = (drawableRect.top + (drawableRect.bottom - drawableRect.top
              - fontMetrics.bottom + fontMetrics.top) / 2) - fontMetrics.top;

      paint.setAntiAlias(true);
      paint.setTextSize(hostView.getTextSize());
      paint.setTypeface(hostView.getTypeface());
      paint.setColor(hostView.getTextColors().getDefaultColor());
      paint.setTextAlign(Paint.Align.LEFT);
   }

   @Override
   public void draw(Canvas canvas) {
      canvas.drawText(text, 0, baseline, paint);
   }

   @Override
   public void setAlpha(int alpha) {
      paint.setAlpha(alpha);
   }

   @Override
   public void setColorFilter(ColorFilter cf) {
      paint.setColorFilter(cf);
   }

   @Override
   public int getOpacity() {
      // Only glyph pixels are painted, so the rest stays transparent.
      return PixelFormat.TRANSLUCENT;
   }

   /**
    * @return the width of the text drawn by this drawable.
    */
   public int getTextWidth() {
      return Math.round(paint.measureText(text));
   }

   /**
    * Update the compound drawables of the given {@code TextView} to include a text drawable.
    *
    * @param tv                         the {@code TextView} to update.
    * @param text                       the text to draw.
    * @param padding                    the actual starting padding add to the text width or just the amount of padding to place between the text and any text compound drawable.
    * @param includeCompoundDrawableText whether to set the compound drawable padding to include the text width.
    */
   public static void setCompoundText(TextView tv, String text, int padding, boolean includeCompoundDrawableText) {
      TextDrawable drawable = new TextDrawable(text, tv);
      tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
              null, null);
      // Adds the measured text width so the view's own text starts after the drawn text. For
      // example, padding 8 and width 40 give 48.
      tv.setCompoundDrawablePadding(includeCompoundDrawableText ? padding + (drawable.getTextWidth()) : padding);
   }

}
