/*
 * A ViewCallback whose accept ignores the view it receives.
 */
package unnamed;

import android.view.View;

class EmptyViewListener implements ViewCallback {

    @Override
    public void accept(View view) {
    }
}
