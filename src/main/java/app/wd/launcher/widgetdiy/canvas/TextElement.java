/*
 * Keeps one Paint configured from the attributes. It measures the text's width as the content
 * width and ascent-to-descent as the content height, and draws the text on one baseline inside the
 * padding. setText asks for a new layout because the width depends on the text.
 */
package app.wd.launcher.widgetdiy.canvas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import unnamed.UIElementHost;

/**
 * One line of text. Attributes: text, textSize (a dimension, 14sp when absent), textColor,
 * font (serif, sans-serif, monospace or a font file), gravity (left, center or right).
 */
public class TextElement extends BaseElement {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private String text = "";
  private Paint.Align align = Paint.Align.LEFT;

  public TextElement(UIElementHost host) {
    this(host, null);
  }

  public TextElement(UIElementHost host, UIAttributeSet attributeSet) {
    super(host, attributeSet);
    // Defaults are set before the attribute loop so textColor and textSize attributes override
    // them.
    paint.setColor(Color.WHITE);
    paint.setTextSize(toPixels("14sp"));
    int count = attributeSet == null ? 0 : attributeSet.getCount();
    for (int i = 0; i < count; i++) {
      String name = attributeSet.getName(i);
      String value = attributeSet.getValue(i);
      if (name.equals("text")) {
        text = value;
      } else if (name.equals("textSize")) {
        paint.setTextSize(toPixels(value));
      } else if (name.equals("textColor")) {
        paint.setColor(Color.parseColor(value));
      } else if (name.equals("font")) {
        paint.setTypeface(host.loadTypeface(value));
      } else if (name.equals("gravity")) {
        align = value.equals("center") ? Paint.Align.CENTER : value.equals("right") ? Paint.Align.RIGHT : Paint.Align.LEFT;
      }
    }
    // Applied after the loop so the last gravity attribute is the one in effect.
    paint.setTextAlign(align);
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    if (text == null) {
      text = "";
    }
    // Equal text skips both the relayout and the redraw.
    if (!text.equals(this.text)) {
      this.text = text;
      host.requestLayout();
      host.invalidate();
    }
  }

  public void setTextColor(int color) {
    paint.setColor(color);
    // A colour change does not change the size, so only a redraw is requested.
    host.invalidate();
  }

  @Override
  protected int getContentWidth() {
    // Rounded up so a fractional width such as 42.3 becomes 43 and the last glyph is not cut off.
    return (int) Math.ceil(paint.measureText(text));
  }

  @Override
  protected int getContentHeight() {
    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
    // ascent is negative, so the difference is the full line height.
    return metrics.descent - metrics.ascent;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    // With Paint alignment, x is the anchor: the left edge, centre or right edge of the content
    // area. Example: width 100, padding 10 on each side, center gives 10 + 80/2 = 50.
    float x = getPaddingLeft() + (align == Paint.Align.CENTER ? contentWidth / 2f : align == Paint.Align.RIGHT ? contentWidth : 0);
    // Placing the baseline at paddingTop minus the negative ascent puts the top of the text at the
    // top padding.
    canvas.drawText(text, x, getPaddingTop() - paint.getFontMetricsInt().ascent, paint);
  }
}
