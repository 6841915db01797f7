package unnamed;

import android.view.View;

/**
 * Something done to a view.
 */
interface ViewCallback {
    void accept(View view);
}
