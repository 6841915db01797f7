package unnamed;

import android.graphics.Canvas;
import android.view.ViewGroup;

import java.util.Set;

/**
 * Measure, layout, draw and layout-param methods follow the names and arguments of
 * android.view.View. The size arguments of measure are MeasureSpec-packed ints, and the AndState
 * getters carry the measured-state bits.
 */
public interface UIElement {

    /**
     * Called to find the graphic or layout element by a specific type
     *
     * @param type The type.
     * @return The set of elements with given type or containing such a child element.
     */
    public Set<UIElement> findElementByType(WidgetElementType type);

    public WidgetElementType getType();

    public String getData();

    /**
     * @param h The UIElementHost of this element.
     * @return Whether the hosting of this element is changed.
     */
    public boolean swapHost(UIElementHost h);

    public void onFinishInflate();

    public void drawableStateChanged();

    public void draw(Canvas canvas);

    public int getMeasuredWidth();

    public int getMeasuredWidthAndState();

    public int getMeasuredHeight();

    public int getMeasuredHeightAndState();

    public int getMeasuredState();

    public void measure(int widthMeasureSpec, int heightMeasureSpec);

    public void layout(int l, int t, int r, int b);

    public ViewGroup.LayoutParams getLayoutParams();

    public void setLayoutParams(ViewGroup.LayoutParams params);

    public int getVisibility();

}
