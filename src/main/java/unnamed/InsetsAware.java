/*
 * Lets any implementer receive a rectangle of insets via setInsets.
 */
package unnamed;

import android.graphics.Rect;

public interface InsetsAware {
    void setInsets(Rect insets);
}
