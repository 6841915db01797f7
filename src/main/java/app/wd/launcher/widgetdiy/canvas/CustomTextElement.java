/*
 * Shows one string split across a row of text children and highlights one of them. The
 * UIAttributeSet constructor reads the colours, backgrounds, type and optional segment lengths.
 * setText then splits the text either by those lengths or evenly by child count. setSelected gives
 * every child the unselected style, then gives the chosen one the selected colour and background.
 * A malformed number or colour in the attributes makes the constructor throw, because the parse
 * exceptions are not caught.
 */
package app.wd.launcher.widgetdiy.canvas;

import android.graphics.Color;
import android.util.AttributeSet;

import java.util.Locale;

import unnamed.ColorBackground;
import unnamed.ElementBackground;
import unnamed.UIElementHost;
import unnamed.WidgetElementType;

public class CustomTextElement extends LinearElement {
  private static final String TAG = CustomTextElement.class.getSimpleName();
  /**
   * Stays UNKNOWN when no "type" attribute is given, or when it names no constant.
   */
  private WidgetElementType mType = WidgetElementType.UNKNOWN;
  private int mUnselectColor;
  private int mSelectedColor;
  private int mSelectIndex;
  private ElementBackground mUnselectBackground;
  private ElementBackground mSelectedBackground;
  /**
   * Character count for each child in order; null means the text is split evenly.
   */
  private int[] mTextElementsLength;

  public CustomTextElement(UIElementHost mParent, AttributeSet attrs) {
    super(mParent, attrs);
  }

  public CustomTextElement(UIElementHost mParent, UIAttributeSet attributeSet) {
    super(mParent, attributeSet);
    int count = attributeSet.getCount();
    for (int i = 0; i < count; i++) {
      String name = attributeSet.getName(i);
      String value = attributeSet.getValue(i);
      if (name.equals("selectedColor")) {
        mSelectedColor = Color.parseColor(value);
      } else if (name.equals("unSelectColor")) {
        mUnselectColor = Color.parseColor(value);
      } else if (name.equals("selectIndex")) {
        mSelectIndex = Integer.parseInt(value);
      } else if (name.equals("type")) {
        try {
          // Upper-casing with Locale.ROOT keeps the match independent of the device locale.
          mType = WidgetElementType.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
          mType = WidgetElementType.UNKNOWN;
        }
      } else if (name.equals("selectedBackground")) {
        // A value starting with "#" is parsed as a colour; any other value is passed to the host's
        // loadElement.
        if (value.startsWith("#")) {
          mSelectedBackground = new ColorBackground();
          ((ColorBackground) mSelectedBackground).setColor(Color.parseColor(value));
        } else {
          mSelectedBackground = mParent.loadElement(value);
        }
      } else if (name.equals("unSelectBackground")) {
        if (value.startsWith("#")) {
          mUnselectBackground = new ColorBackground();
          ((ColorBackground) mUnselectBackground).setColor(Color.parseColor(value));
        } else {
          mUnselectBackground = mParent.loadElement(value);
        }
      } else if (name.equals("textElementsLength")) {
        // "4" becomes "4|", and split drops the trailing empty piece, so it parses as [4], while
        // "2|3" gives [2, 3].
        if (!value.contains("|")) {
          value += '|';
        }
        String[] strs = value.split("\\|");
        mTextElementsLength = new int[strs.length];
        for (int j = 0; j < strs.length; j++) {
          mTextElementsLength[j] = Integer.parseInt(strs[j]);
        }
      }
    }
  }

  public CustomTextElement(UIElementHost mParent) {
    this(mParent, (AttributeSet) null);
  }

  @Override
  public WidgetElementType getType() {
    return mType;
  }

  public boolean setUnSelecteChild(int index) {
    if ((index > (getChildCount() - 1)) || (index < 0)) {
      return false;
    }
    TextElement child = (TextElement) getChildAt(index);
    child.setTextColor(mUnselectColor);
    // The background is touched only if some background is configured, so children keep their own
    // background otherwise; the unselected one is applied even when it is null.
    if (mUnselectBackground != null || mSelectedBackground != null) {
      child.setBackground(mUnselectBackground);
    }
    return true;
  }

  public void setText(String text) {
    if (mTextElementsLength != null) {
      // The extra slot holds any text beyond the fixed lengths. With lengths [2,3] and "abcdefg",
      // the pieces are "ab", "cde" and "fg". A text shorter than the total, such as "abcd",
      // returns early and changes no child.
      String[] strs = new String[mTextElementsLength.length + 1];
      int step = 0;
      for (int i = 0; i < mTextElementsLength.length; i++) {
        if (step + mTextElementsLength[i] > text.length()) {
          return;
        }
        strs[i] = text.substring(step, step + mTextElementsLength[i]);
        step += mTextElementsLength[i];
      }
      // When the text ends exactly at the last length, the extra slot stays null.
      if (step < text.length()) {
        strs[strs.length - 1] = text.substring(step);
      }
      setChildText(strs);
    } else {
      setChildText(text);
    }
  }

  private void setChildText(String[] strs) {
    int count = getChildCount();
    // Stops at whichever runs out first, so extra pieces are dropped and extra children keep their
    // old text.
    for (int i = 0; i < count && i < strs.length; i++) {
      TextElement child = (TextElement) getChildAt(i);
      child.setText(strs[i]);
    }
  }

  private void setChildText(String text) {
    int childCount = getChildCount();
    // For example, "abcdefg" over 3 children gives a length of 2 and the pieces "ab", "cd", "efg",
    // because the last child takes the remainder. A text shorter than the child count gets length
    // 1, so "ab" over 3 children leaves the third child unchanged.
    int perLength = text.length() / childCount;
    if (perLength == 0) {
      perLength += 1;
    }
    for (int i = 0; i < childCount; i++) {
      TextElement child = (TextElement) getChildAt(i);
      if ((i + 1) * perLength > text.length()) {
        break;
      }
      int start = i * perLength;
      int end = (i == childCount - 1) ? text.length() : (i + 1) * perLength;
      child.setText(text.substring(start, end));
    }
  }

  public void setSelected(int index) {
    if ((index > (getChildCount() - 1)) || (index < 0)) {
      return;
    }
    // Resetting every child first means that only the chosen index ends up highlighted.
    for (int i = 0; i < getChildCount(); i++) {
      setUnSelecteChild(i);
    }

    TextElement child = (TextElement) getChildAt(index);
    child.setTextColor(mSelectedColor);
    // Without a selected background, the child keeps the unselected background that the reset just
    // applied.
    if (mSelectedBackground != null) {
      child.setBackground(mSelectedBackground);
    }
    mSelectIndex = index;
  }
}
