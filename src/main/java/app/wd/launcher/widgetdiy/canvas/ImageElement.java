/*
 * Loads the src drawable once and sizes itself from the drawable's intrinsic size plus padding. On
 * layout it fits the drawable into the padded area in element-local coordinates, because
 * BaseElement.draw has already translated the canvas.
 */
package app.wd.launcher.widgetdiy.canvas;

import android.graphics.Canvas;

import unnamed.ElementBackground;
import unnamed.UIElementHost;

/**
 * Draws the drawable of its src attribute (an image or a drawable XML file), at the drawable's
 * own size unless layout_width/layout_height say otherwise.
 */
public class ImageElement extends BaseElement {
  private ElementBackground image;

  public ImageElement(UIElementHost host, UIAttributeSet attributeSet) {
    super(host, attributeSet);
    for (int i = 0; i < attributeSet.getCount(); i++) {
      if (attributeSet.getName(i).equals("src")) {
        // If src appears more than once, the last one wins.
        image = host.loadElement(attributeSet.getValue(i));
        if (image != null) {
          image.setCallback(host);
        }
      }
    }
  }

  @Override
  public boolean swapHost(UIElementHost h) {
    if (image != null) {
      // The base only rebinds the background, so the image's callback is rebound here.
      image.setCallback(h);
    }
    return super.swapHost(h);
  }

  public void setImageLevel(int level) {
    // setLevel returns true only when the drawable changed, so an unchanged level causes no
    // redraw.
    if (image != null && image.setLevel(level)) {
      host.invalidate();
    }
  }

  @Override
  protected int getContentWidth() {
    // Drawables without an intrinsic size report -1, which is clamped here to 0.
    return image == null ? 0 : Math.max(image.getIntrinsicWidth(), 0);
  }

  @Override
  protected int getContentHeight() {
    return image == null ? 0 : Math.max(image.getIntrinsicHeight(), 0);
  }

  @Override
  protected void onLayout(int l, int t, int r, int b) {
    if (image != null) {
      image.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (image != null) {
      image.draw(canvas);
    }
  }
}
