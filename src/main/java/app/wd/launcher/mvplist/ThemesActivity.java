/*
 * Hosts the theme list: on first creation it adds a new ThemeContainerFragment to the container
 * through ThemeLoader.addFragment, and after recreation it keeps the fragment the fragment manager
 * restored, so the list is never added twice. Up navigation is routed to back.
 */
package app.wd.launcher.mvplist;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.wd.launcher.R;

import unnamed.ThemeContainerFragment;
import unnamed.ThemeLoader;

public class ThemesActivity  extends AppCompatActivity {

    ThemeContainerFragment themeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);

        themeList = (ThemeContainerFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (themeList == null) {
            themeList = ThemeContainerFragment.newInstance();
            ThemeLoader.addFragment(getSupportFragmentManager(), themeList, R.id.container);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up navigation as handled after back has run.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
