/*
 * Measures every non-GONE child first, then sums their sizes along the main axis and takes the
 * largest size across it. Layout places the children back to back from the top-left padding corner
 * at their measured sizes, with no gravity or weights.
 */
package app.wd.launcher.widgetdiy.canvas;

import android.util.AttributeSet;

import unnamed.UIElement;
import unnamed.UIElementHost;

/**
 * Lays its children out one after another: in a row, or in a column with
 * orientation="vertical".
 */
public class LinearElement extends UIElementGroup {
  private boolean vertical;

  public LinearElement(UIElementHost mParent, AttributeSet attrs) {
    this(mParent, new UIAttributeSet(attrs));
  }

  public LinearElement(UIElementHost mParent, UIAttributeSet attributeSet) {
    super(mParent, attributeSet);
    for (int i = 0; i < attributeSet.getCount(); i++) {
      if (attributeSet.getName(i).equals("orientation")) {
        // Any value other than "vertical", or no orientation attribute, gives a row.
        vertical = attributeSet.getValue(i).equals("vertical");
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Children must be measured before their measured sizes are read below.
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    int length = 0;
    int thickness = 0;
    for (int i = 0; i < getChildCount(); i++) {
      UIElement child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        length += vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
        thickness = Math.max(thickness, vertical ? child.getMeasuredWidth() : child.getMeasuredHeight());
      }
    }
    // Example: a row with children 40x20 and 60x30 and padding 5 on all sides gives width 40+60+10
    // = 110 and height 30+10 = 40.
    int width = (vertical ? thickness : length) + getPaddingLeft() + getPaddingRight();
    int height = (vertical ? length : thickness) + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0), resolveSizeAndState(height, heightMeasureSpec, 0));
  }

  @Override
  protected void onLayout(int l, int t, int r, int b) {
    int x = getPaddingLeft();
    int y = getPaddingTop();
    for (int i = 0; i < getChildCount(); i++) {
      UIElement child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        // Positions are relative to this element, because draw translates the canvas to its own
        // box before drawing the children. INVISIBLE children still take space here.
        child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        if (vertical) {
          y += child.getMeasuredHeight();
        } else {
          x += child.getMeasuredWidth();
        }
      }
    }
  }
}
