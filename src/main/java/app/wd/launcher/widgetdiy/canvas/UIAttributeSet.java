package app.wd.launcher.widgetdiy.canvas;

import android.util.AttributeSet;

/**
 * A copy of the attributes of one tag (local names), taken before the parser moves on.
 */
public class UIAttributeSet {
  private final String[] names;
  private final String[] values;

  public UIAttributeSet(AttributeSet attrs) {
    int count = attrs == null ? 0 : attrs.getAttributeCount();
    names = new String[count];
    values = new String[count];
    for (int i = 0; i < count; i++) {
      names[i] = attrs.getAttributeName(i);
      values[i] = attrs.getAttributeValue(i);
    }
  }

  public int getCount() {
    return names.length;
  }

  public String getName(int index) {
    return names[index];
  }

  public String getValue(int index) {
    return values[index];
  }
}
