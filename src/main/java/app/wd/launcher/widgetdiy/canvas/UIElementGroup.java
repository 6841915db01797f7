/*
 * Holds children in insertion order and passes calls down to them. swapHost and findElementByType
 * recurse, and measureChildren turns each child's layout size into a spec that accounts for this
 * group's padding. onDraw draws the children in order, so later children paint over earlier ones.
 * Subclasses supply onMeasure and onLayout. addElement gives every child layout params and the
 * group's host, then asks the host to lay out again.
 */
package app.wd.launcher.widgetdiy.canvas;

import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Set;

import unnamed.UIElement;
import unnamed.UIElementHost;
import unnamed.WidgetElementType;

/**
 * An element holding child elements, like android.view.ViewGroup. Children take layout_width and
 * layout_height (match_parent, fill_parent, wrap_content or a dimension; wrap_content when absent).
 */
public abstract class UIElementGroup extends BaseElement {
  private final ArrayList<UIElement> children = new ArrayList<>();

  public UIElementGroup(UIElementHost host) {
    this(host, (UIAttributeSet) null);
  }

  public UIElementGroup(UIElementHost host, AttributeSet attrs) {
    this(host, new UIAttributeSet(attrs));
  }

  public UIElementGroup(UIElementHost host, UIAttributeSet attributeSet) {
    super(host, attributeSet);
  }

  @Override
  public WidgetElementType getType() {
    WidgetElementType type = super.getType();
    // A group with no usable type attribute reports LAYOUT_GROUP instead of UNKNOWN.
    return type == WidgetElementType.UNKNOWN ? WidgetElementType.LAYOUT_GROUP : type;
  }

  @Override
  public Set<UIElement> findElementByType(WidgetElementType type) {
    // Depth-first with this group first; the set drops an element reached twice.
    Set<UIElement> result = super.findElementByType(type);
    for (UIElement child : children) {
      result.addAll(child.findElementByType(type));
    }
    return result;
  }

  @Override
  public boolean swapHost(UIElementHost h) {
    // The result tells only whether this group's own host changed; children are rebound
    // regardless.
    boolean changed = super.swapHost(h);
    for (UIElement child : children) {
      child.swapHost(h);
    }
    return changed;
  }

  public int getChildCount() {
    return children.size();
  }

  public UIElement getChildAt(int index) {
    return children.get(index);
  }

  public void addElement(UIElement child) {
    // Reuses params the child already carries, for example ones set when it was inflated.
    addElement(child, child == null ? null : child.getLayoutParams());
  }

  /**
   * A null child (a tag the inflater could not create) is left out.
   */
  public void addElement(UIElement child, ViewGroup.LayoutParams params) {
    if (child == null) {
      return;
    }
    if (params == null) {
      // Missing params mean wrap_content in both directions, which measureChildren relies on since
      // it reads lp.width and lp.height.
      params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    // Subclasses can reject a params type and convert it; here any non-null params pass.
    if (!checkLayoutParams(params)) {
      params = generateLayoutParams(params);
    }
    child.setLayoutParams(params);
    // The child adopts this group's host so its invalidations reach the same target.
    child.swapHost(host);
    children.add(child);
    host.requestLayout();
    host.invalidate();
  }

  public void removeAllElement() {
    children.clear();
    host.requestLayout();
    host.invalidate();
  }

  protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
    for (UIElement child : children) {
      if (child.getVisibility() != GONE) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Example: with a parent spec of EXACTLY 200 and padding 10 on each side, match_parent
        // gives EXACTLY 180, wrap_content gives AT_MOST 180, and a fixed 50 gives EXACTLY 50.
        child.measure(ViewGroup.getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
            ViewGroup.getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
      }
    }
  }

  @Override
  protected abstract void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

  @Override
  protected abstract void onLayout(int l, int t, int r, int b);

  @Override
  protected void onDraw(Canvas canvas) {
    for (UIElement child : children) {
      child.draw(canvas);
    }
  }

  public ViewGroup.LayoutParams generateLayoutParams(UIAttributeSet attributeSet) {
    int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    for (int i = 0; i < attributeSet.getCount(); i++) {
      if (attributeSet.getName(i).equals("layout_width")) {
        width = toSize(attributeSet.getValue(i));
      } else if (attributeSet.getName(i).equals("layout_height")) {
        height = toSize(attributeSet.getValue(i));
      }
    }
    return new ViewGroup.LayoutParams(width, height);
  }

  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return generateLayoutParams(new UIAttributeSet(attrs));
  }

  private int toSize(String value) {
    // Both names map to the same MATCH_PARENT constant; any value that is not a keyword is parsed
    // as a dimension.
    if (value.equals("match_parent") || value.equals("fill_parent")) {
      return ViewGroup.LayoutParams.MATCH_PARENT;
    } else if (value.equals("wrap_content")) {
      return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    return toPixels(value);
  }

  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    return p != null;
  }

  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return p;
  }
}
