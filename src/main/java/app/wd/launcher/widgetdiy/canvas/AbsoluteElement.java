/*
 * Lays out child elements at fixed pixel offsets inside the padded area. Offsets come from the
 * "layout_x" and "layout_y" attributes, which are read into AbsoluteLayout.LayoutParams by
 * generateLayoutParams. onMeasure then sizes the group to the bounding box of its visible children
 * plus padding. onLayout places each child at its offset using the size found during measuring, so
 * measuring must run before layout.
 */
package app.wd.launcher.widgetdiy.canvas;

import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import unnamed.DimenUtils2;
import unnamed.UIElement;
import unnamed.UIElementHost;

public class AbsoluteElement extends UIElementGroup {

  public AbsoluteElement(UIElementHost mParent) {
    super(mParent);
  }

  public AbsoluteElement(UIElementHost mParent, AttributeSet attrs) {
    super(mParent, attrs);
  }

  public AbsoluteElement(UIElementHost mParent, UIAttributeSet attributeSet) {
    super(mParent, attributeSet);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int count = getChildCount();
    // Children must be measured first, because the loop below reads their measured sizes.
    measureChildren(widthMeasureSpec, heightMeasureSpec);

    int maxHeight = 0;
    int maxWidth = 0;

    for (int i = 0; i < count; i++) {
      UIElement child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) child.getLayoutParams();

        // For example, a child at x=10 that measures 50 wide ends at 60, and the largest such edge
        // across visible children becomes the content width.
        int childRight = lp.x + child.getMeasuredWidth();
        int childBottom = lp.y + child.getMeasuredHeight();

        maxWidth = Math.max(maxWidth, childRight);
        maxHeight = Math.max(maxHeight, childBottom);
      }
    }

    // Padding is added once, after the maximum is found, to match the padding offset that onLayout
    // applies to every child.
    maxWidth += getPaddingLeft() + getPaddingRight();
    maxHeight += getPaddingTop() + getPaddingBottom();
    // resolveSizeAndState fits the wanted size to the parent's measure spec, and the child state
    // passed in is 0.
    maxHeight = resolveSizeAndState(maxHeight, heightMeasureSpec, 0);

    maxWidth = resolveSizeAndState(maxWidth, widthMeasureSpec, 0);

    setMeasuredDimension(maxWidth, maxHeight);
  }

  @Override
  protected void onLayout(int l, int t, int r, int b) {
    int count = getChildCount();

    for (int i = 0; i < count; i++) {
      UIElement child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) child.getLayoutParams();
        // Offsets count from the padded content edge, not from the group's own edge.
        int childLeft = getPaddingLeft() + lp.x;
        int childTop = getPaddingTop() + lp.y;
        child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                     childTop + child.getMeasuredHeight());
      }
    }
  }

  @Override
  public AbsoluteLayout.LayoutParams generateLayoutParams(UIAttributeSet attributeSet) {
    // Width and height are kept from the base params; only attributes that are present replace x
    // or y, converted to pixels with the display metrics.
    AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(super.generateLayoutParams(attributeSet));
    int count = attributeSet.getCount();
    for (int i = 0; i < count; i++) {
      String name = attributeSet.getName(i);
      String value = attributeSet.getValue(i);
      if (name.equals("layout_x")) {
        lp.x = DimenUtils2.toPixels(value, getResources().getDisplayMetrics());
      } else if (name.equals("layout_y")) {
        lp.y = DimenUtils2.toPixels(value, getResources().getDisplayMetrics());
      }
    }

    return lp;
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    // Only AbsoluteLayout params are accepted, since onMeasure and onLayout cast each child's
    // params to that type.
    return p instanceof AbsoluteLayout.LayoutParams;
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    // Wraps foreign params so that their width and height carry over, while x and y take the
    // constructor's defaults.
    return new AbsoluteLayout.LayoutParams(p);
  }
}
