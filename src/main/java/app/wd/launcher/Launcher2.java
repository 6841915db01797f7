/*
 * Finishes as soon as it is created, so it shows nothing.
 */
package app.wd.launcher;

import android.app.Activity;
import android.os.Bundle;

public class Launcher2 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
