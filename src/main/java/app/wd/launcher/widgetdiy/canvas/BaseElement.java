/*
 * Parses the shared tag attributes once in the constructor and then follows the View cycle. A
 * parent calls measure, which asks onMeasure for the content size plus padding and stores the
 * resolved size with its state bits. layout then stores the box relative to the parent and sizes
 * the background before onLayout runs. draw translates to that box, rotates, paints the background
 * and then calls onDraw. The host receives invalidate and requestLayout, supplies resources and
 * loads drawables, and swapHost rebinds it.
 */
package app.wd.launcher.widgetdiy.canvas;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.ColorBackground;
import unnamed.DimenUtils2;
import unnamed.ElementBackground;
import unnamed.UIElement;
import unnamed.UIElementHost;
import unnamed.WidgetElementType;

/**
 * What every element of the widget canvas shares: the attributes type, data, background,
 * padding, paddingLeft/Top/Right/Bottom, visibility, pivotX/pivotY; measuring and layout like
 * android.view.View; drawing of the background, the content and the rotation.
 */
public abstract class BaseElement implements UIElement {
  public static final int VISIBLE = View.VISIBLE;
  public static final int INVISIBLE = View.INVISIBLE;
  public static final int GONE = View.GONE;

  protected UIElementHost host;
  private WidgetElementType type = WidgetElementType.UNKNOWN;
  private String data = "{}";
  private ElementBackground background;
  private int visibility = VISIBLE;
  private int paddingLeft, paddingTop, paddingRight, paddingBottom;
  private ViewGroup.LayoutParams layoutParams;
  private int measuredWidth, measuredHeight;
  /**
   * Box in the parent's coordinates, set by layout; getWidth and getHeight derive from it, so both
   * are 0 before the first layout.
   */
  protected int left, top, right, bottom;
  private float rotation, rotationX, rotationY;
  /**
   * Null until a pivot attribute appears; a coordinate left at -1 falls back to the centre in
   * getRotationPivot.
   */
  private PointF pivot;

  public BaseElement(UIElementHost host, UIAttributeSet attributeSet) {
    this.host = host;
    // A null attribute set, as passed by TextElement(host), gives an element with all defaults.
    int count = attributeSet == null ? 0 : attributeSet.getCount();
    for (int i = 0; i < count; i++) {
      String name = attributeSet.getName(i);
      String value = attributeSet.getValue(i);
      if (name.equals("type")) {
        try {
          // Locale.ROOT keeps the upper-casing independent of the device language, so the enum
          // lookup gives the same result everywhere; a value matching no constant falls to UNKNOWN
          // below.
          type = WidgetElementType.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
          type = WidgetElementType.UNKNOWN;
        }
      } else if (name.equals("data")) {
        data = value;
      } else if (name.equals("background")) {
        setBackground(loadBackground(value));
      } else if (name.equals("visibility")) {
        // Only "gone" and "invisible" are recognised; any other value, including a misspelling,
        // means visible.
        visibility = value.equals("gone") ? GONE : value.equals("invisible") ? INVISIBLE : VISIBLE;
      } else if (name.equals("padding")) {
        // The shorthand sets all four sides, but attributes are applied in tag order, so whichever
        // of padding and a side-specific attribute comes later wins for that side.
        paddingLeft = paddingTop = paddingRight = paddingBottom = toPixels(value);
      } else if (name.equals("paddingLeft")) {
        paddingLeft = toPixels(value);
      } else if (name.equals("paddingTop")) {
        paddingTop = toPixels(value);
      } else if (name.equals("paddingRight")) {
        paddingRight = toPixels(value);
      } else if (name.equals("paddingBottom")) {
        paddingBottom = toPixels(value);
      } else if (name.equals("pivotX") || name.equals("pivotY")) {
        if (pivot == null) {
          // -1 marks a coordinate as unset, so giving only pivotX keeps the vertical pivot at the
          // centre.
          pivot = new PointF(-1, -1);
        }
        if (name.equals("pivotX")) {
          pivot.x = toPixels(value);
        } else {
          pivot.y = toPixels(value);
        }
      }
    }
  }

  /**
   * "#colour" gives a solid colour, anything else a drawable file loaded by the host.
   */
  protected ElementBackground loadBackground(String value) {
    // For example "#ff0000" becomes opaque red; an unparsable colour makes Color.parseColor throw
    // IllegalArgumentException, which is not caught here.
    if (value.startsWith("#")) {
      ColorBackground colorBackground = new ColorBackground();
      colorBackground.setColor(Color.parseColor(value));
      return colorBackground;
    }
    return host.loadElement(value);
  }

  protected int toPixels(String value) {
    // Dimension strings such as "14sp" are converted with the host's display metrics, so the host
    // must already be set when attributes are parsed.
    return DimenUtils2.toPixels(value, getResources().getDisplayMetrics());
  }

  public Resources getResources() {
    return host.getResources();
  }

  @Override
  public Set<UIElement> findElementByType(WidgetElementType type) {
    // Insertion order is kept, so groups that merge these sets list the parent before its matching
    // children.
    Set<UIElement> result = new LinkedHashSet<>();
    if (getType() == type) {
      result.add(this);
    }
    return result;
  }

  @Override
  public WidgetElementType getType() {
    return type;
  }

  @Override
  public String getData() {
    return data;
  }

  @Override
  public boolean swapHost(UIElementHost h) {
    // Reports whether the host actually changed; the background callback is rebound either way so
    // its redraw requests reach the new host.
    boolean changed = host != h;
    host = h;
    if (background != null) {
      background.setCallback(h);
    }
    return changed;
  }

  @Override
  public void onFinishInflate() {
  }

  @Override
  public void drawableStateChanged() {
  }

  public void setBackground(ElementBackground background) {
    this.background = background;
    if (background != null) {
      background.setCallback(host);
      // Bounds are local to the element; before the first layout they are 0 by 0, and layout
      // resizes the background later.
      background.setBounds(0, 0, getWidth(), getHeight());
    }
    host.invalidate();
  }

  public int getPaddingLeft() {
    return paddingLeft;
  }

  public int getPaddingTop() {
    return paddingTop;
  }

  public int getPaddingRight() {
    return paddingRight;
  }

  public int getPaddingBottom() {
    return paddingBottom;
  }

  public int getWidth() {
    return right - left;
  }

  public int getHeight() {
    return bottom - top;
  }

  /**
   * The pivotX/pivotY attributes, or the centre of the element.
   */
  public PointF getRotationPivot() {
    // A negative pivot coordinate counts as unset. Example: width 100, height 40, only pivotY=10
    // gives (50, 10).
    float x = pivot != null && pivot.x >= 0 ? pivot.x : getWidth() / 2f;
    float y = pivot != null && pivot.y >= 0 ? pivot.y : getHeight() / 2f;
    return new PointF(x, y);
  }

  public void setRotation(float degrees, float px, float py) {
    rotation = degrees;
    rotationX = px;
    rotationY = py;
    host.invalidate();
  }

  @Override
  public void draw(Canvas canvas) {
    // Both INVISIBLE and GONE skip drawing; only the measuring and layout of groups treat GONE
    // differently, by giving it no space.
    if (visibility != VISIBLE) {
      return;
    }
    // Saving and restoring to the count keeps this element's translate and rotate from leaking
    // into siblings drawn after it.
    int save = canvas.save();
    canvas.translate(left, top);
    // The rotation centre rotationX/rotationY is in the element's own coordinates because the
    // translate comes first; a rotation of 0 leaves the canvas unchanged.
    canvas.rotate(rotation, rotationX, rotationY);
    if (background != null) {
      background.draw(canvas);
    }
    onDraw(canvas);
    canvas.restoreToCount(save);
  }

  /**
   * Draws the content; the canvas origin is the element's top-left corner.
   */
  protected abstract void onDraw(Canvas canvas);

  @Override
  public void measure(int widthMeasureSpec, int heightMeasureSpec) {
    onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Measures the content size (without padding) given by getContentWidth/Height.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Padding is added around the content size; subclasses that keep the zero
    // getContentWidth/Height measure to their padding alone.
    int width = getContentWidth() + paddingLeft + paddingRight;
    int height = getContentHeight() + paddingTop + paddingBottom;
    // With an AT_MOST spec of 100 and a wanted width of 120, resolveSizeAndState yields 100 with
    // MEASURED_STATE_TOO_SMALL set; with EXACTLY it yields the spec size whatever was wanted.
    setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0), resolveSizeAndState(height, heightMeasureSpec, 0));
  }

  protected int getContentWidth() {
    return 0;
  }

  protected int getContentHeight() {
    return 0;
  }

  public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
    return View.resolveSizeAndState(size, measureSpec, childMeasuredState);
  }

  protected void setMeasuredDimension(int measuredWidth, int measuredHeight) {
    this.measuredWidth = measuredWidth;
    this.measuredHeight = measuredHeight;
  }

  @Override
  public int getMeasuredWidth() {
    // Masks off the state bits that resolveSizeAndState may have set, leaving the pixel size.
    return measuredWidth & View.MEASURED_SIZE_MASK;
  }

  @Override
  public int getMeasuredWidthAndState() {
    return measuredWidth;
  }

  @Override
  public int getMeasuredHeight() {
    return measuredHeight & View.MEASURED_SIZE_MASK;
  }

  @Override
  public int getMeasuredHeightAndState() {
    return measuredHeight;
  }

  @Override
  public int getMeasuredState() {
    // Packs both states as View does: the width state stays in the top byte, and the height state
    // is shifted down 16 bits into the next byte.
    return (measuredWidth & View.MEASURED_STATE_MASK)
        | ((measuredHeight >> View.MEASURED_HEIGHT_STATE_SHIFT) & (View.MEASURED_STATE_MASK >> View.MEASURED_HEIGHT_STATE_SHIFT));
  }

  @Override
  public void layout(int l, int t, int r, int b) {
    left = l;
    top = t;
    right = r;
    bottom = b;
    // Drawables get their bounds here, not while drawing: a bounds change may ask for a redraw.
    if (background != null) {
      background.setBounds(0, 0, getWidth(), getHeight());
    }
    // onLayout runs after the new box is stored, so getWidth and getHeight already return the new
    // size there.
    onLayout(l, t, r, b);
  }

  protected void onLayout(int l, int t, int r, int b) {
  }

  @Override
  public ViewGroup.LayoutParams getLayoutParams() {
    return layoutParams;
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params) {
    layoutParams = params;
  }

  @Override
  public int getVisibility() {
    return visibility;
  }
}
